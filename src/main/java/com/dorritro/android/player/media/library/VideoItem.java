/*
 * Holds what the scan learned about one video: its folder, name, size, duration in ms and frame
 * size. Only the file name can change after construction. getKey is built from the name, so
 * renaming an item changes its key and its place in key order.
 */
package com.dorritro.android.player.media.library;

/**
 * One video file found by the scan. The key is the file's full path.
 */
public class VideoItem {
	private String folderPath;
	private String fileName;
	private long size;
	private long duration; // ms
	private int videoWidth;
	private int videoHeight;

	public VideoItem(String folderPath, String fileName, long size, long duration, int videoWidth, int videoHeight) {
		this.folderPath = folderPath;
		this.fileName = fileName;
		this.size = size;
		this.duration = duration;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	/**
	 * Plain concatenation: folder "/sdcard/Movies" and file "a.mp4" give "/sdcard/Movies/a.mp4",
	 * and the scan's sort compares these strings.
	 */
	public String getKey() {
		return folderPath + "/" + fileName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
}
