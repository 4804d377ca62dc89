/*
 * Turns the native event code in msg.what into a call on one of the engine's listener fields, with
 * arg1 and arg2 carrying the event data. The fields are read when each message is delivered, so
 * listeners set after construction still get events, and unknown codes are dropped. Both the
 * completion path and the error path end with stayAwake(false).
 */
package com.dorritro.android.player.mediaPlayerEngine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the events posted by the native engine (postEventFromNative) to the engine's
 * listeners on the looper it was built with.
 */
public class EventHandler extends Handler {
	private MediaPlayerEngine mMediaPlayer;

	public EventHandler(MediaPlayerEngine mp, Looper looper) {
		super(looper);
		mMediaPlayer = mp;
	}

	@Override
	public void handleMessage(Message msg) {
		MediaPlayerEngine mp = mMediaPlayer;
		switch (msg.what) {
		case 1: // MEDIA_PREPARED
			if (mp.mOnPreparedListener != null)
				mp.mOnPreparedListener.onPlaybackPrepared();
			return;
		case 2: // MEDIA_PLAYBACK_COMPLETE
			if (mp.mOnCompletionListener != null)
				mp.mOnCompletionListener.onPlaybackCompletion();
			mp.stayAwake(false);
			return;
		case 3: // MEDIA_BUFFERING_UPDATE
			if (mp.mOnBufferingUpdateListener != null)
				mp.mOnBufferingUpdateListener.onBufferingUpdate(msg.arg1);
			return;
		case 4: // MEDIA_SEEK_COMPLETE
			if (mp.mOnSeekCompleteListener != null)
				mp.mOnSeekCompleteListener.onSeekComplete();
			return;
		case 5: // MEDIA_SET_VIDEO_SIZE
			if (mp.mOnVideoSizeChangedListener != null)
				mp.mOnVideoSizeChangedListener.onVideoSizeChanged();
			return;
		case 100: // MEDIA_ERROR: an error no listener handles ends the playback
			boolean handled = false;
			if (mp.mOnErrorListener != null)
				handled = mp.mOnErrorListener.onPlaybackError(msg.arg1, msg.arg2);
			if (mp.mOnCompletionListener != null && !handled)
				mp.mOnCompletionListener.onPlaybackCompletion();
			// Runs whether or not a listener handled the error.
			mp.stayAwake(false);
			return;
		case 200: // MEDIA_INFO
			if (mp.mOnInfoListener != null)
				mp.mOnInfoListener.onPlaybackInfo(msg.arg1, msg.arg2);
			return;
		default:
			return;
		}
	}
}
