/*
 * Shared by the select-all button and, through RenameTouchListener, by the rename button.
 */
package com.dorritro.android.player.ui.main;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights an edit bar button while it is pressed; the click itself is left to the click
 * listener.
 */
public class SelectAllTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	public SelectAllTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(0xFFA8C8E8);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		// Returning false lets the click listener still receive the touch.
		return false;
	}
}
