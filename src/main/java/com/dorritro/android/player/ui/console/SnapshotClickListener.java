/*
 * Button handler that opens the snapshot overlay through MediaDisplayActivity; while
 * snapshotOverlay is set, taps are ignored, so they never open a second one.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Takes a snapshot of the current position, unless one is already showing.
 */
public class SnapshotClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public SnapshotClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.snapshotOverlay == null)
			MediaDisplayActivity.showSnapshotOverlay(activity);
	}
}
