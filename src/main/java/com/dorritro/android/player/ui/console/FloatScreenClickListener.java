/*
 * Toggles the floating preview. previewOverlay being null is the only test of whether it is
 * showing, so removePreviewOverlay has to leave it null for the next tap to show it again.
 */
package com.dorritro.android.player.ui.console;

import android.view.View;

/**
 * Shows the preview overlay, or removes it when it is showing.
 */
public class FloatScreenClickListener implements View.OnClickListener {
	private final MediaDisplayActivity activity;

	public FloatScreenClickListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.previewOverlay == null)
			MediaDisplayActivity.showFloatWindow(activity);
		else
			activity.removePreviewOverlay();
	}
}
