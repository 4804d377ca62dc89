/*
 * A BaseAdapter over the shared local list that inflates local_video_item cells and reuses them
 * through LocalViewHolder. Setting the display mode or the edit mode redraws all cells at once,
 * while reset only redraws, for when the list itself has changed. The checked map is held by
 * reference, so ticks made elsewhere show on the next redraw.
 */
package com.dorritro.android.player.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorritro.android.player.media.library.MediaUtils;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.TimeFormatter;

import java.util.List;
import java.util.Map;

/**
 * Cells of the local grid: thumbnail, name, duration and size, and a checkbox in edit mode. Display
 * mode 0 stacks the texts under the thumbnail, mode 1 (flow) puts them beside it.
 */
public class LocalVideoAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List videos;
	/**
	 * Any value other than 0 gives the side-by-side layout.
	 */
	private int displayMode = 0;
	private boolean editMode = false;
	/**
	 * Read only while editMode is true, so null is fine outside edit mode.
	 */
	private Map checkedMap = null;

	public LocalVideoAdapter(LayoutInflater inflater, List videos) {
		this.inflater = inflater;
		this.videos = videos;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode, Map checkedMap) {
		this.editMode = editMode;
		this.checkedMap = checkedMap;
		notifyDataSetChanged();
	}

	public void reset() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_video_item, parent, false);
			holder = new LocalViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LocalViewHolder) convertView.getTag();
		}
		VideoItem item = (VideoItem) videos.get(position);
		((LinearLayout) convertView).setOrientation(displayMode == 0 ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);
		// Every field is set on each call, because a recycled cell still shows the item it held
		// before; this includes resetting the thumbnail to the default image.
		holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(AppConfig.thumbWidth, AppConfig.thumbHeight));
		holder.thumbnail.setImageResource(R.drawable.video_thumb_default);
		holder.name.setText(item.getFileName());
		// Example: a duration of 95000 becomes 95 before it is formatted.
		holder.info.setText(TimeFormatter.formatDuration(item.getDuration() / 1000L) + "  "
				+ MediaUtils.formatSize(item.getSize()));
		holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(editMode && Boolean.TRUE.equals(checkedMap.get(position)));
		return convertView;
	}
}
