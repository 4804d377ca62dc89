/*
 * Asks the UI handler to play the previous item, using message 108 with the target index in arg1.
 * Index 0 has no previous item, so the tap does nothing there.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Plays the item before the current one.
 */
public class LastClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public LastClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.uiHandler != null && activity.currentIndex > 0)
			activity.uiHandler.obtainMessage(108, activity.currentIndex - 1, 0).sendToTarget();
	}
}
