/*
 * Sends message 110 to the UI handler to move to the next item; unlike LastClickListener, it
 * passes no index and does no bound check here.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Plays the item after the current one.
 */
public class NextClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public NextClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.uiHandler != null)
			activity.uiHandler.sendEmptyMessage(110);
	}
}
