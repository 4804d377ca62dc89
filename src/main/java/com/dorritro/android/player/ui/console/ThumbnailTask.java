/*
 * A background thread that opens the source once with the chosen retriever and then loops until
 * quit. Each pass takes the frame at the current time, posts it as message 109, steps one second
 * ahead and sleeps for a second. setSource must be called before start, and quit both clears the
 * loop flag and interrupts the sleep, so the thread ends promptly.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.dorritro.android.player.mediaRetrieverEngine.MediaRetrieverEngine;
import com.dorritro.android.player.util.Logger;

/**
 * Takes a frame of the source each second, from the start round to the end and again, and posts
 * each to the handler (message 109) until quit.
 */
public class ThumbnailTask extends Thread {
	static String logTag = "<ThumbnailTask>";
	private final Handler handler;
	private final int engineType;
	private String url;
	private int width;
	private int height;
	private volatile boolean running = true;

	/**
	 * engineType picks the retriever: 1 the Android one, 2 FFmpeg.
	 */
	public ThumbnailTask(Handler handler, int engineType) {
		this.handler = handler;
		this.engineType = engineType;
	}

	public void setSource(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public void quit() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		MediaRetrieverEngine retriever = null;
		try {
			retriever = new MediaRetrieverEngine(engineType);
			retriever.setDataSource(url);
			String duration = retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_DURATION);
			// A missing duration gives 0, so time stays at 0 and the first frame repeats; a
			// duration that is not a number throws and is logged below.
			long durationMs = (duration == null) ? 0 : Long.parseLong(duration);
			long time = 0;
			while (running) {
				Bitmap frame;
				if (engineType == MediaRetrieverEngine.ANDROID_RETRIEVER) {
					frame = retriever.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					if (frame != null)
						frame = Bitmap.createScaledBitmap(frame, width, height, true);
				} else {
					frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					retriever.getFrameAtTime(frame, time * 1000L);
				}
				if (frame != null)
					handler.obtainMessage(109, frame).sendToTarget();
				// Example: a duration of 3500 walks through 0, 1000, 2000 and 3000, then back to
				// 0, since 4000 is not below 3500.
				time = (time + 1000 < durationMs) ? time + 1000 : 0;
				sleep(1000L);
			}
		} catch (InterruptedException e) {
		} catch (RuntimeException e) {
			Logger.error(logTag, "thumbnail: " + e.getMessage());
		} finally {
			if (retriever != null)
				retriever.release();
		}
	}
}
