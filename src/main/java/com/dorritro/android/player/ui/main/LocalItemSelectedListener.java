/*
 * Keeps localSelectedIndex in step with the grid's selection, such as one made with keys; when the
 * selection clears, the last index stays in place.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.AdapterView;

public class LocalItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	public LocalItemSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.localSelectedIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
