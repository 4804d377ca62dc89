/*
 * Callback for buffering progress, given as a percentage.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnBufferingUpdateListener {
	void onBufferingUpdate(int percent);
}
