/*
 * Callback for a change of video size; no dimensions are passed to it.
 */
package com.dorritro.android.player.mediaPlayerEngine;

public interface OnVideoSizeChangedListener {
	void onVideoSizeChanged();
}
