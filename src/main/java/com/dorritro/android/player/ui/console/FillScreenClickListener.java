/*
 * Flips the activity's scale mode on each tap and applies it at once; any mode other than 0
 * becomes 0.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Switches between scale mode 0 (the whole screen) and 1 (the video's own aspect).
 */
public class FillScreenClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public FillScreenClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.scaleMode = (activity.scaleMode == 0) ? 1 : 0;
		activity.adjustVideoDisplaySize(activity.scaleMode);
	}
}
