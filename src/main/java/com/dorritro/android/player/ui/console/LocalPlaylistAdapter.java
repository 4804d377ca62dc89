/*
 * Lists the playlist items by file name and marks the playing row through its activated state. A
 * tap posts message 108 with the row's position in arg1, the same message LastClickListener sends,
 * and the handler plays that item. getName is the one hook a subclass overrides to name rows
 * another way.
 */
package com.dorritro.android.player.ui.console;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;

import java.util.List;

/**
 * The rows of the playlist popup: each item's name, the playing one marked; a tap plays that
 * index through the handler (message 108).
 */
public class LocalPlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * A raw list: getName casts each entry to VideoItem, so another element type fails there
	 * unless a subclass overrides getName.
	 */
	private final List items;
	private final Handler handler;
	/**
	 * The row to mark; every getView compares its position with this index.
	 */
	private int playingIndex = 0;

	public LocalPlaylistAdapter(LayoutInflater inflater, List items, Handler handler) {
		this.inflater = inflater;
		this.items = items;
		this.handler = handler;
	}

	String getName(int position) {
		return ((VideoItem) items.get(position)).getFileName();
	}

	public void setPlayingIndex(int index) {
		playingIndex = index;
		// Redraws the list so the mark moves to the new row.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row comes back as convertView, so its text, activated state and click
		// listener are all set again and nothing from its old position remains.
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.playlist_item, parent, false));
		row.setText(getName(position));
		row.setActivated(position == playingIndex);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was last bound.
				handler.obtainMessage(108, position, 0).sendToTarget();
			}
		});
		return row;
	}
}
