/*
 * Callback for when the engine reports that its source is prepared.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnPreparedListener {
	void onPlaybackPrepared();
}
