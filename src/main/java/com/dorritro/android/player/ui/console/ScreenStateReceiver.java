/*
 * A broadcast receiver that holds the player activity: screen-off calls the activity's
 * pausePlayVideo, user-present sets resumedAfterUnlock, and it ignores every other action it
 * receives.
 */
package com.dorritro.android.player.ui.console;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off pauses; unlocking marks the screen to play the current item again on resume.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
	private final MediaDisplayActivity activity;

	public ScreenStateReceiver(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			MediaDisplayActivity.pausePlayVideo(activity);
		else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			activity.resumedAfterUnlock = true;
	}
}
