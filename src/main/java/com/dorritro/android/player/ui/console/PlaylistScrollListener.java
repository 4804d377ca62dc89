/*
 * Scroll listener for the playlist that holds off message 104, UiHandler's hiding of the info, the
 * bars and the playlist.
 */
package com.dorritro.android.player.ui.console;

import android.widget.AbsListView;

/**
 * The bars stay while the playlist scrolls, and hide 5 s after it stops.
 */
public class PlaylistScrollListener implements AbsListView.OnScrollListener {
	private final MediaDisplayActivity activity;

	public PlaylistScrollListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (activity.uiHandler != null) {
			// Any change of scroll state clears the pending hide, and only reaching idle reposts
			// it, so dragging or flinging keeps the bars up.
			activity.uiHandler.removeMessages(104);
			if (scrollState == SCROLL_STATE_IDLE)
				activity.uiHandler.sendEmptyMessageDelayed(104, 5000L);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
