/*
 * Callback for information events; on the Android engine its result goes back to MediaPlayer.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnInfoListener {
	boolean onPlaybackInfo(int what, int extra);
}
