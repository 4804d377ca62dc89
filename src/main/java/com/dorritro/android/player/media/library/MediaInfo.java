/*
 * A plain bag of fields that PlayHistory.getMediaInfo fills and caches; a numeric field stays 0
 * when the retriever gives no parsable value.
 */
package com.dorritro.android.player.media.library;

/**
 * The metadata the retriever reports for one file; duration is in ms.
 */
public class MediaInfo {
	public long duration;
	public int frameRate;
	public int bitRate;
	public int width;
	public int height;
	public String videoCodec;
	public int audioChannels;
	public int sampleRate;
	public String audioCodec;
}
