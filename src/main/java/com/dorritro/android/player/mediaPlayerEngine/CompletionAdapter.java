/*
 * Bridges MediaPlayer's end of playback to the engine's completion listener, then calls
 * stayAwake(false) on the engine.
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.media.MediaPlayer;

/**
 * Hands MediaPlayer's completion callback to the engine's listener.
 */
public class CompletionAdapter implements MediaPlayer.OnCompletionListener {
	private MediaPlayerEngine mEngine;

	public CompletionAdapter(MediaPlayerEngine engine) {
		mEngine = engine;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mEngine.mOnCompletionListener != null)
			mEngine.mOnCompletionListener.onPlaybackCompletion();
		// Runs whether or not a listener is set, just as the native completion path in
		// EventHandler does.
		mEngine.stayAwake(false);
	}
}
