/*
 * Passes MediaPlayer errors, with their what and extra codes, to the engine's error listener.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's error callback to the engine's listener; false when no listener handles
 * it, and MediaPlayer then reports a completion.
 */
public class ErrorAdapter implements MediaPlayer.OnErrorListener {
	private MediaPlayerEngine mEngine;

	public ErrorAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The listener's return value is passed back to MediaPlayer unchanged as its handled flag.
		if (mEngine.mOnErrorListener != null)
			return mEngine.mOnErrorListener.onPlaybackError(what, extra);
		return false;
	}
}
