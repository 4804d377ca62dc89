/*
 * Spinner listener that stores the chosen position as the page's mediaType and raises iconChanged
 * when the position differs.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * The chosen class is the entry's media type; choosing another class changes its default icon.
 */
public class ClassSpinnerListener implements AdapterView.OnItemSelectedListener {
	final AddWebAddressPage page;

	public ClassSpinnerListener(AddWebAddressPage page) {
		this.page = page;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the same position leaves iconChanged untouched; the flag is only ever set
		// here, never cleared.
		if (page.mediaType != position) {
			page.iconChanged = true;
		}
		page.mediaType = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
