/*
 * Closes the rename dialog from its cancel button. cancel also dismisses the dialog, so any
 * dismiss listener still runs.
 */
package com.dorritro.android.player.ui.main;

import android.content.DialogInterface;

public class RenameCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public RenameCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
