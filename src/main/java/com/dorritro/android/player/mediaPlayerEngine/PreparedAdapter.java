/*
 * Forwards MediaPlayer's prepared event to the engine's prepared listener, reading the field on
 * each call and doing nothing while it is null.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's prepared callback to the engine's listener.
 */
public class PreparedAdapter implements MediaPlayer.OnPreparedListener {
	private MediaPlayerEngine mEngine;

	public PreparedAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mEngine.mOnPreparedListener != null)
			mEngine.mOnPreparedListener.onPlaybackPrepared();
	}
}
