/*
 * Scroll listener of the local grid: every scroll step overwrites lastIndex with the first visible
 * position, and changes of scroll state are ignored.
 */
package com.dorritro.android.player.ui.main;

import android.widget.AbsListView;

/**
 * Keeps the first visible index, which onDestroy saves for the next start.
 */
public class LocalScrollListener implements AbsListView.OnScrollListener {
	final MainActivity activity;

	public LocalScrollListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.lastIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
