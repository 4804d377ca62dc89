/*
 * Turns each battery broadcast into a percentage held in a static field, then asks the activity's
 * UI handler, with message 101, to show it.
 */
package com.dorritro.android.player.ui.console;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level in percent and has the strip show it at once.
 */
public class BatteryReceiver extends BroadcastReceiver {
	/** -1 until the first battery broadcast. */
	static int level = -1;
	private final MediaDisplayActivity activity;

	public BatteryReceiver(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division scales the level to 0..100: level 45 of scale 50 gives 90. A missing
		// scale, or one of 0 or less, falls back to 100, so there is no division by zero.
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		if (activity.uiHandler != null)
			activity.uiHandler.sendEmptyMessage(101);
	}
}
