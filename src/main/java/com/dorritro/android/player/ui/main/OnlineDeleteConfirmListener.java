/*
 * Runs when the delete confirmation is accepted. It removes entries from MediaItemStore and from
 * MainActivity.onlineVideoList at the same index, keeping the two aligned, and then redraws the
 * grid.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

/**
 * Deletes the given online entry, or every checked one, from the store and from the list, whose
 * positions stay those of the store.
 */
public class OnlineDeleteConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final boolean checkedItems;
	final int index;

	public OnlineDeleteConfirmListener(MainActivity activity, boolean checkedItems, int index) {
		this.activity = activity;
		this.checkedItems = checkedItems;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (checkedItems) {
			// from the end, so the indexes still to delete stay valid
			for (int i = MainActivity.onlineVideoList.size() - 2; i >= 0; i--) {
				if (Boolean.TRUE.equals(activity.onlineChecked.get(i))) {
					MediaItemStore.delete(i);
					MainActivity.onlineVideoList.remove(i);
				}
			}
			activity.exitEditMode();
		} else {
			MediaItemStore.delete(index);
			MainActivity.onlineVideoList.remove(index);
		}
		activity.onlineAdapter.notifyDataSetChanged();
	}
}
