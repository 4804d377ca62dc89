/*
 * Forwards MediaPlayer's seek completion to the engine's listener, reading the field on each call
 * and doing nothing while it is null.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's seek complete callback to the engine's listener.
 */
public class SeekCompleteAdapter implements MediaPlayer.OnSeekCompleteListener {
	private MediaPlayerEngine mEngine;

	public SeekCompleteAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mEngine.mOnSeekCompleteListener != null)
			mEngine.mOnSeekCompleteListener.onSeekComplete();
	}
}
