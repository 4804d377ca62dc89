/*
 * Bridges android.media.MediaPlayer buffering progress to the engine's own listener and drops the
 * MediaPlayer argument; the listener field is read on every callback, so a listener set later is
 * still reached.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's buffering update callback to the engine's listener.
 */
public class BufferingUpdateAdapter implements MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayerEngine mEngine;

	public BufferingUpdateAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mEngine.mOnBufferingUpdateListener != null)
			mEngine.mOnBufferingUpdateListener.onBufferingUpdate(percent);
	}
}
