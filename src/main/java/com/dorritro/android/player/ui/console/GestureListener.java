/*
 * Turns vertical drags into volume or brightness changes on the activity, splitting the screen at
 * its horizontal middle; drags that are mostly horizontal, or exactly diagonal, are left
 * unconsumed.
 */
package com.dorritro.android.player.ui.console;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A vertical swipe on the right half changes the volume, on the left half the brightness; a swipe
 * up raises them.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final MediaDisplayActivity activity;

	public GestureListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// a pinch (touchMode 2) belongs to onTouchEvent
		if (activity.touchMode == 2 || Math.abs(distanceY) <= Math.abs(distanceX))
			return false;
		// Called before screenWidth is read for the split. On a 1080 px wide screen, a touch at x
		// 600 changes the volume and one at x 400 changes the brightness.
		activity.updateDisplayMetrics();
		// distanceY is positive upwards; the adjusters lower the level for a positive distance
		if (e2.getX() > activity.screenWidth / 2)
			MediaDisplayActivity.adjustVolume(activity, -distanceY);
		else
			MediaDisplayActivity.adjustBrightness(activity, -distanceY);
		// Recorded on the activity after the change is made.
		MediaDisplayActivity.markGestureConsumed(activity);
		// Returning true consumes the scroll, so the detector's other handling does not see it.
		return true;
	}
}
