/*
 * Confirm handler of the folder dialog; it compares each box with the value it had when the dialog
 * opened.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

import java.io.File;

/**
 * For each folder whose box changed: unchecked creates its ".hide" directory, checked removes it.
 * Any change rescans the disk.
 */
public class FolderConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public FolderConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean changed = false;
		for (int i = 0; i < activity.folderChecked.length; i++) {
			// Index i matches mediaFolders: a folder that was checked and is now unchecked gets
			// its .hide directory created, and only boxes that changed touch the disk.
			if (activity.folderChecked[i] != activity.folderInitialChecked[i]) {
				changed = true;
				File hide = new File(((File) activity.mediaFolders.get(i)).getAbsolutePath() + "/.hide");
				if (activity.folderChecked[i]) {
					hide.delete();
				} else {
					hide.mkdir();
				}
			}
		}
		// Without a change there is no rescan.
		if (changed) {
			activity.loadLocalVideos();
		}
	}
}
