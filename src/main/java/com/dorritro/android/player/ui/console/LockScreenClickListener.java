/*
 * Toggles the orientation lock and updates the lock button's image. Locking pins the orientation
 * the screen shows now; unlocking hands orientation back to the sensor.
 */
package com.dorritro.android.player.ui.console;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.View;

import com.dorritro.android.player.pro.R;

/**
 * Locks the screen in the orientation it has now, or lets it follow the sensor again.
 */
public class LockScreenClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public LockScreenClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.screenLocked = !activity.screenLocked;
		activity.lockScreenButton.setBackgroundResource(activity.screenLocked ? R.drawable.lock_selector : R.drawable.unlock_selector);
		// This default applies when unlocking, and also when the screen is locked while its
		// configuration is neither portrait nor landscape.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		int current = activity.getResources().getConfiguration().orientation;
		// Portrait is pinned with no rotation check, so the lock always uses normal portrait.
		// Landscape checks the rotation: ROTATION_270 pins reverse landscape and any other
		// rotation pins normal landscape, so the picture does not flip on lock.
		if (activity.screenLocked && current == Configuration.ORIENTATION_PORTRAIT)
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else if (activity.screenLocked && current == Configuration.ORIENTATION_LANDSCAPE)
			orientation = (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270)
					? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		// Applied on every tap, so unlocking brings back sensor rotation at once.
		activity.setRequestedOrientation(orientation);
	}
}
