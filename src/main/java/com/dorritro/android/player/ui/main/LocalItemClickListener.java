/*
 * Item click listener of the local grid. In normal mode, play marks AppConfig as playing the local
 * list (playType 1, not external, with playingIndex) and starts MediaDisplayActivity for a result,
 * with the file as the intent data and the index as an extra. In edit mode a tap toggles the check
 * through setItemChecked for tab 0.
 */
package com.dorritro.android.player.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.util.AppConfig;

import java.io.File;

/**
 * A tap plays the video full screen with the local list as playlist; in edit mode it toggles the
 * cell's checkbox.
 */
public class LocalItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	public LocalItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.localSelectedIndex = position;
		if (activity.localEditMode) {
			MainActivity.setItemChecked(activity, view, position, 0);
		} else {
			play(activity, position);
		}
	}

	/**
	 * Static so that other callers can play an index; localVideoList must hold that index.
	 */
	static void play(MainActivity activity, int index) {
		VideoItem item = (VideoItem) MainActivity.localVideoList.get(index);
		AppConfig.playType = 1;
		AppConfig.isFromExternal = false;
		AppConfig.playingIndex = index;
		Intent intent = new Intent(activity, MediaDisplayActivity.class);
		// the player decodes its data once, so the path goes in encoded
		intent.setData(Uri.parse(Uri.encode(new File(item.getFolderPath(), item.getFileName()).getPath(), "/")));
		intent.putExtra("playing_index", index);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
