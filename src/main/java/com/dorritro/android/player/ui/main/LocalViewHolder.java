/*
 * Caches the four child views of a local grid cell. They are looked up once at inflation and kept
 * as the cell's tag, so LocalVideoAdapter skips the lookups when it reuses the cell.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.android.player.pro.R;

public class LocalViewHolder {
	public ImageView thumbnail;
	public TextView name;
	public TextView info;
	public CheckBox checkBox;

	public LocalViewHolder(View cell) {
		thumbnail = (ImageView) cell.findViewById(R.id.video_thumb);
		name = (TextView) cell.findViewById(R.id.video_name);
		info = (TextView) cell.findViewById(R.id.video_info);
		checkBox = (CheckBox) cell.findViewById(R.id.local_checkbox);
	}
}
