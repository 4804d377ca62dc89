/*
 * Forwards MediaPlayer info events to the engine's info listener and returns its result, or false
 * when no listener is set.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's info callback to the engine's listener.
 */
public class InfoAdapter implements MediaPlayer.OnInfoListener {
	private MediaPlayerEngine mEngine;

	public InfoAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mEngine.mOnInfoListener != null)
			return mEngine.mOnInfoListener.onPlaybackInfo(what, extra);
		return false;
	}
}
