/*
 * An AsyncTask that builds an FFmpeg retriever in the background, decodes one frame into a bitmap
 * of the fixed size and hands it to the main thread as message 107, which UiHandler puts into the
 * snapshot overlay.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.dorritro.android.player.mediaRetrieverEngine.MediaRetrieverEngine;

/**
 * Takes the frame at a position of the address given to execute, and posts it to the handler
 * (message 107).
 */
public class SnapshotTask extends AsyncTask<String, Void, Bitmap> {
	private final Handler handler;
	private final int width;
	private final int height;
	private final int position;

	/**
	 * A size the engine does not know (0) is taken as the surfaces' 800x480.
	 */
	public SnapshotTask(Handler handler, int videoWidth, int videoHeight, int positionMs) {
		this.handler = handler;
		width = (videoWidth > 0) ? videoWidth : 800;
		height = (videoHeight > 0) ? videoHeight : 480;
		position = positionMs;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		MediaRetrieverEngine retriever = new MediaRetrieverEngine(MediaRetrieverEngine.FFMPEG_RETRIEVER);
		retriever.setDataSource(urls[0]);
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Only the first address is used; the position is in milliseconds and is multiplied by
		// 1000, so 2500 ms asks for 2500000 µs.
		retriever.getFrameAtTime(frame, position * 1000L);
		retriever.release();
		return frame;
	}

	@Override
	protected void onPostExecute(Bitmap frame) {
		handler.obtainMessage(107, frame).sendToTarget();
	}
}
