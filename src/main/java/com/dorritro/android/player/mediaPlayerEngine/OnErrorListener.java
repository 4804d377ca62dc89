/*
 * Callback for playback errors; returning true marks an error handled and suppresses the
 * completion call.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnErrorListener {
	boolean onPlaybackError(int what, int extra);
}
