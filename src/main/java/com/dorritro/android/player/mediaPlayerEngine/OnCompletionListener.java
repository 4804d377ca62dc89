/*
 * Callback for the end of playback, also called when an error goes unhandled.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnCompletionListener {
	void onPlaybackCompletion();
}
