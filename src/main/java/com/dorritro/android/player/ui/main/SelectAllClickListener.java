/*
 * Handles the edit bar's select-all button for the current tab. It flips the tab's all-checked
 * flag, writes that value for every entry position, sets the checked count and redraws the grid.
 * It then restyles delete and rename by the same rule the page listener uses. Outside edit mode it
 * does nothing.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;

/**
 * Checks every entry of the current tab, or clears them all when all are checked.
 */
public class SelectAllClickListener implements View.OnClickListener {
	final MainActivity activity;

	public SelectAllClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int count = 0;
		if (activity.currentTab == 0 && activity.localEditMode) {
			activity.localAllChecked = !activity.localAllChecked;
			for (int i = 0; i < MainActivity.localVideoList.size(); i++) {
				activity.localChecked.put(i, activity.localAllChecked);
			}
			count = activity.localCheckedCount = activity.localAllChecked ? MainActivity.localVideoList.size() : 0;
			activity.localAdapter.notifyDataSetChanged();
		} else if (activity.currentTab == 1 && activity.onlineEditMode) {
			// the last cell adds an address and is never checked
			activity.onlineAllChecked = !activity.onlineAllChecked;
			for (int i = 0; i < MainActivity.onlineVideoList.size() - 1; i++) {
				activity.onlineChecked.put(i, activity.onlineAllChecked);
			}
			// With five entries the list size is 6, so checking all of them gives a count of 5.
			count = activity.onlineCheckedCount = activity.onlineAllChecked ? MainActivity.onlineVideoList.size() - 1 : 0;
			activity.onlineAdapter.notifyDataSetChanged();
		} else {
			return;
		}
		activity.deleteButton.setAlpha(count > 0 ? 255 : 95);
		activity.deleteText.setTextColor(count > 0 ? 0xFF505050 : 0x5F505050);
		// Rename lights up only when the toggle leaves exactly one entry checked, as with
		// select-all over a single entry.
		activity.renameButton.setAlpha(count == 1 ? 255 : 95);
		activity.renameText.setTextColor(count == 1 ? 0xFF505050 : 0x5F505050);
	}
}
