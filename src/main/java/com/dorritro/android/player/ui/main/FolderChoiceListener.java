/*
 * Records each tick of the folder dialog into folderChecked at the tapped index, and leaves the
 * disk changes to the confirm handler.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

public class FolderChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final MainActivity activity;

	public FolderChoiceListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		activity.folderChecked[which] = isChecked;
	}
}
