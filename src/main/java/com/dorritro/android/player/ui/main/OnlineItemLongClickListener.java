/*
 * A long press on an online entry outside edit mode records the entry and shows the open-as
 * dialog. The add cell is excluded.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press opens the "open as" dialog for the entry.
 */
public class OnlineItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MainActivity activity;

	public OnlineItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!activity.onlineEditMode && position < MainActivity.onlineVideoList.size() - 1) {
			activity.onlineSelectedIndex = position;
			activity.showDialog(MainActivity.DIALOG_OPENAS);
		}
		// Always returns true, so the press is consumed even when it is ignored.
		return true;
	}
}
