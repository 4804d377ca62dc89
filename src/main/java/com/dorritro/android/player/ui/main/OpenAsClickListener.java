/*
 * Runs the open-as choice on the entry the activity last recorded for the current tab. The local
 * tab uses localSelectedIndex together with the given file; the online tab uses
 * onlineSelectedIndex and does not read the file.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorritro.android.player.ui.perfs.PerfsInitializer;

import java.io.File;

/**
 * The "open as" entries: play, media info, rename (edit for an online entry) and delete.
 */
public class OpenAsClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final File mediaFile;

	public OpenAsClickListener(MainActivity activity, File mediaFile) {
		this.activity = activity;
		this.mediaFile = mediaFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.currentTab == 0) {
			int index = activity.localSelectedIndex;
			switch (which) {
			case 0:
				// Play mode 0 is the float window, which goes through the console; any other mode
				// plays the file directly.
				if (PerfsInitializer.getPlayMode() == 0) {
					MainActivity.showConsole(activity);
				} else {
					LocalItemClickListener.play(activity, index);
				}
				break;
			case 1:
				MainActivity.showMediaInfo(activity, mediaFile);
				break;
			case 2:
				MainActivity.showRenameDialog(activity, mediaFile, index);
				break;
			case 3:
				MainActivity.showDeleteDialog(activity, mediaFile, index);
				break;
			}
		} else {
			int index = activity.onlineSelectedIndex;
			switch (which) {
			case 0:
				OnlineItemClickListener.play(activity, index);
				break;
			case 1:
				MainActivity.showOnlineMediaInfo(activity, index);
				break;
			case 2:
				editOnline(activity, index);
				break;
			case 3:
				MainActivity.showOnlineDeleteDialog(activity, index);
				break;
			}
		}
	}

	/** The add-address page edits the entry named by the data URI (its index). */
	static void editOnline(MainActivity activity, int index) {
		Intent intent = new Intent(activity, AddWebAddressPage.class);
		// The index becomes the whole URI text, so entry 3 gives the URI "3". Request code 3
		// differs from the 2 used when adding.
		intent.setData(Uri.parse(String.valueOf(index)));
		activity.startActivityForResult(intent, 3);
	}
}
