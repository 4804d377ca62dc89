/*
 * Both cases replace the contents of the shared static lists in place, so the adapters holding
 * those lists see the new entries when notified. The adapters may still be null, in which case
 * only the lists change.
 */
package com.dorritro.android.player.ui.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.media.library.PlayHistory;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;

import java.util.List;

/**
 * Fills the two lists: message 1000 loads the online entries (followed by the "add an address"
 * cell), PlayHistory.MSG_SCAN_FINISHED brings the local scan's result.
 */
public class MainHandler extends Handler {
	final MainActivity activity;

	public MainHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			MainActivity.onlineVideoList.clear();
			MainActivity.initOnlineVideoListView(activity);
			// The blank item is added last, after initOnlineVideoListView has run, so the add cell
			// ends the list.
			MainActivity.onlineVideoList.add(new OnlineVideoItem());
			if (activity.onlineAdapter != null) {
				activity.onlineAdapter.notifyDataSetChanged();
			}
			break;
		case PlayHistory.MSG_SCAN_FINISHED:
			MainActivity.localVideoList.clear();
			MainActivity.localVideoList.addAll((List) msg.obj);
			if (activity.localAdapter != null && activity.localGridView != null) {
				activity.localAdapter.notifyDataSetChanged();
				showEmptyView(activity);
				// Example: a saved index of 40 with 25 entries left becomes 25, so the selection
				// stays within the list's size.
				activity.lastIndex = Math.min(PerfsInitializer.getLocalLastIndex(),
						MainActivity.localVideoList.size());
				activity.localGridView.setSelection(activity.lastIndex);
			}
			break;
		default:
			break;
		}
	}

	/** Shows the empty notice over the local grid while the local list is empty. */
	static void showEmptyView(MainActivity activity) {
		// Android refuses to add a view that already has a parent, so the notice is attached to
		// the grid's parent only the first time.
		if (activity.emptyView.getParent() == null) {
			((ViewGroup) activity.localGridView.getParent()).addView(activity.emptyView);
		}
		activity.emptyView.setVisibility(MainActivity.localVideoList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
