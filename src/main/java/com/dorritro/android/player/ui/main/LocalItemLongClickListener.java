/*
 * Long-press listener of the local grid; it always returns true, consuming the press so that no
 * click follows, and in edit mode it does nothing else.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press opens the "open as" dialog for the entry.
 */
public class LocalItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MainActivity activity;

	public LocalItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!activity.localEditMode) {
			activity.localSelectedIndex = position;
			activity.showDialog(MainActivity.DIALOG_OPENAS);
		}
		return true;
	}
}
