/*
 * Delete button handler: on tab 0 it opens the local delete dialog and on tab 1 the online one,
 * each only in that tab's edit mode and with at least one entry checked.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;

/**
 * Asks to delete the checked entries of the current tab.
 */
public class DeleteClickListener implements View.OnClickListener {
	final MainActivity activity;

	public DeleteClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentTab == 0 && activity.localEditMode && activity.localCheckedCount > 0) {
			MainActivity.showDeleteDialog(activity, null, 0);
		} else if (activity.currentTab == 1 && activity.onlineEditMode && activity.onlineCheckedCount > 0) {
			MainActivity.showOnlineDeleteDialog(activity, -1);
		}
	}
}
