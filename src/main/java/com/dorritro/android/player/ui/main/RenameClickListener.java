/*
 * Acts on the edit bar's rename button only when the current tab is in edit mode with exactly one
 * checked entry. It then opens the rename dialog for a local file, or the add page in edit form
 * for an online entry.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;

import com.dorritro.android.player.media.library.VideoItem;

import java.io.File;
import java.util.Map;

/**
 * Renames the one checked local file, or edits the one checked online entry.
 */
public class RenameClickListener implements View.OnClickListener {
	final MainActivity activity;

	public RenameClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the first key mapped to TRUE in the map's iteration order, or -1 when no key is.
	 * With exactly one entry checked, the order does not matter.
	 */
	static int firstChecked(Map checked) {
		for (Object key : checked.keySet()) {
			if (Boolean.TRUE.equals(checked.get(key))) {
				return (Integer) key;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (activity.currentTab == 0 && activity.localEditMode && activity.localCheckedCount == 1) {
			int index = firstChecked(activity.localChecked);
			VideoItem item = (VideoItem) MainActivity.localVideoList.get(index);
			MainActivity.showRenameDialog(activity, new File(item.getFolderPath(), item.getFileName()), index);
		} else if (activity.currentTab == 1 && activity.onlineEditMode && activity.onlineCheckedCount == 1) {
			OpenAsClickListener.editOnline(activity, firstChecked(activity.onlineChecked));
		}
	}
}
