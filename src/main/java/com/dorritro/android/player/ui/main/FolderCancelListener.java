/*
 * Cancel handler of the folder dialog: it copies folderInitialChecked back over folderChecked, so
 * the boxes reopen as they were; both arrays must have the same length.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

/**
 * Drops the unconfirmed changes of the folder boxes.
 */
public class FolderCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public FolderCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.arraycopy(activity.folderInitialChecked, 0, activity.folderChecked, 0,
				activity.folderChecked.length);
	}
}
