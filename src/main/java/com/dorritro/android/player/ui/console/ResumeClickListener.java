/*
 * Click handler for the resume button: it hides the tapped button and posts message 108 with the
 * current index, which UiHandler's play answers by starting that item again.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Plays the current item again after it stopped at its end (end-of-item setting 3).
 */
public class ResumeClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public ResumeClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		if (activity.uiHandler != null)
			activity.uiHandler.obtainMessage(108, activity.currentIndex, 0).sendToTarget();
	}
}
