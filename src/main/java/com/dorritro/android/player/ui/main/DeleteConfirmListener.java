/*
 * Confirm handler of the delete dialog: it either deletes every checked local file or deletes one
 * given file at an index, then refreshes the grid, the empty notice and the scan.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.util.Logger;

import java.io.File;

/**
 * Deletes the given file, or every checked local file, from the disk and from the list.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final boolean checkedItems;
	final int index;
	final File file;

	public DeleteConfirmListener(MainActivity activity, boolean checkedItems, int index, File file) {
		this.activity = activity;
		this.checkedItems = checkedItems;
		this.index = index;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (checkedItems) {
			// Walking from the end keeps lower indexes valid as removals shift later entries; with
			// items 1 and 3 checked, 3 goes first, so item 1 is still at 1.
			for (int i = MainActivity.localVideoList.size() - 1; i >= 0; i--) {
				if (Boolean.TRUE.equals(activity.localChecked.get(i))) {
					VideoItem item = (VideoItem) MainActivity.localVideoList.get(i);
					delete(i, new File(item.getFolderPath(), item.getFileName()));
				}
			}
			activity.exitEditMode();
		} else {
			delete(index, file);
		}
		activity.localAdapter.notifyDataSetChanged();
		MainHandler.showEmptyView(activity);
		// a rescan brings the folder chooser's counts to what is left on the disk
		activity.loadLocalVideos();
	}

	private void delete(int position, File target) {
		Logger.info(MainActivity.TAG, "delete " + target);
		// An entry leaves the list when its file was deleted or is already gone; a file that could
		// not be deleted stays listed.
		if (target.delete() || !target.exists()) {
			MainActivity.localVideoList.remove(position);
		}
	}
}
