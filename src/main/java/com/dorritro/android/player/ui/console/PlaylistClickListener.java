/*
 * Button handler that toggles the playlist popup and restarts the delayed message 104, which
 * UiHandler answers by hiding the info, the bars and the playlist.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Shows or hides the playlist; the bars stay 5 s more.
 */
public class PlaylistClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public PlaylistClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.playlistPopup.isShowing())
			activity.hidePlaylist();
		else
			activity.showPlaylist();
		if (activity.uiHandler != null) {
			// Clearing the pending 104 first leaves a single countdown, so an earlier tap cannot
			// hide them sooner.
			activity.uiHandler.removeMessages(104);
			activity.uiHandler.sendEmptyMessageDelayed(104, 5000L);
		}
	}
}
