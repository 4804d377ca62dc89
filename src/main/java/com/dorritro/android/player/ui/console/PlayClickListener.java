/*
 * Toggles between play and pause by player state and sets the button image to the action the next
 * tap will take; in any other state, such as idle or stopped, the tap changes nothing.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

import com.dorritro.android.player.pro.R;

/**
 * Pauses a playing engine (state 8) and resumes a paused one (state 16).
 */
public class PlayClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public PlayClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.playerState == 8) {
			MediaDisplayActivity.pausePlayVideo(activity);
			activity.playButton.setBackgroundResource(R.drawable.play_seletors);
		} else if (activity.playerState == 16) {
			activity.startPlayVideo();
			activity.playButton.setBackgroundResource(R.drawable.pause_seletors);
		}
	}
}
