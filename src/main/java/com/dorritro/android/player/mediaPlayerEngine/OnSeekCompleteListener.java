/*
 * Callback for when a seek has finished, on either engine.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnSeekCompleteListener {
	void onSeekComplete();
}
