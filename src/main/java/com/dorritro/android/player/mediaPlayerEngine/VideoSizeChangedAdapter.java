/*
 * Forwards MediaPlayer's size change to the engine's listener; width and height are dropped,
 * because the engine's listener takes no arguments.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's video size callback to the engine's listener.
 */
public class VideoSizeChangedAdapter implements MediaPlayer.OnVideoSizeChangedListener {
	private MediaPlayerEngine mEngine;

	public VideoSizeChangedAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mEngine.mOnVideoSizeChangedListener != null)
			mEngine.mOnVideoSizeChangedListener.onVideoSizeChanged();
	}
}
