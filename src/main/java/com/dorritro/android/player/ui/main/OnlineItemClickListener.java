/*
 * Handles taps on the online grid, whose last cell is the add cell. Outside edit mode, that cell
 * opens the add page with request code 2 and any other cell plays its entry. In edit mode a tap
 * toggles the cell's checkbox, and the add cell does nothing.
 */
package com.dorritro.android.player.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.util.AppConfig;

/**
 * A tap plays the entry (playType 8) or, on the last cell, opens the add-address page; in edit
 * mode it toggles the cell's checkbox.
 */
public class OnlineItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	public OnlineItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onlineSelectedIndex = position;
		if (position == MainActivity.onlineVideoList.size() - 1) {
			if (!activity.onlineEditMode) {
				activity.startActivityForResult(new Intent(activity, AddWebAddressPage.class), 2);
			}
		} else if (activity.onlineEditMode) {
			MainActivity.setItemChecked(activity, view, position, 1);
		} else {
			play(activity, position);
		}
	}

	/**
	 * Sets the shared AppConfig playback fields before building the intent, then passes the store
	 * URL as the data and the index as "playing_index", with request code 0. The open-as dialog
	 * also uses this method.
	 */
	static void play(MainActivity activity, int index) {
		AppConfig.playType = 8;
		AppConfig.isFromExternal = false;
		AppConfig.playingIndex = index;
		Intent intent = new Intent(activity, MediaDisplayActivity.class);
		intent.setData(Uri.parse(MediaItemStore.getUrl(index)));
		intent.putExtra("playing_index", index);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
