/*
 * Copies the grid's selected position into the activity as both the selected index and the scroll
 * position. Losing the selection leaves both values unchanged.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.AdapterView;

public class OnlineItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	public OnlineItemSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.onlineSelectedIndex = position;
		activity.onlineScrollPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
