/*
 * A mutable holder for one online entry; name, address, media type and icon are all set after
 * construction, through the setters or the public icon field.
 */
package com.dorritro.android.player.data.model;

import android.graphics.Bitmap;

/**
 * One online address. An entry of the main screen's list carries only its index in the store,
 * which holds the name, address, media type and icon.
 */
public class OnlineVideoItem {
	/**
	 * -1 marks an item built with the no-argument constructor; the field is package-private, so
	 * only classes in this package can read or change it.
	 */
	int index = -1;
	private String name;
	private String path;
	private int mediaType;
	/**
	 * Public and set by neither constructor, so it stays null until a caller assigns it.
	 */
	public Bitmap icon;

	public OnlineVideoItem() {
	}

	public OnlineVideoItem(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
}
