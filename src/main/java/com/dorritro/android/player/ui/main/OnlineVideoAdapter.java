/*
 * Binds each grid position to a cell. Every position except the last reads its icon, name and
 * address from MediaItemStore at the same index, and the last position shows the add cell. The
 * backing list is used only for its size and for getItem, so it must hold exactly one more element
 * than the store. The display mode chooses vertical or horizontal cells, and edit mode shows
 * checkboxes whose states come from the map given to setEditMode.
 */
package com.dorritro.android.player.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.AppConfig;

import java.util.List;
import java.util.Map;

/**
 * Cells of the online grid: icon, name and address of each store entry, and a checkbox in edit
 * mode. The last cell of the list is the "add an address" cell.
 */
public class OnlineVideoAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List items;
	private int displayMode = 0;
	private boolean editMode = false;
	private Map checkedMap = null;
	int scrollPosition = 0;

	public OnlineVideoAdapter(LayoutInflater inflater, List items) {
		this.inflater = inflater;
		this.items = items;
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

	public void setScrollPosition(int position) {
		scrollPosition = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which equals the store index for entry cells.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineViewHolder holder;
		if (convertView == null) {
			// A recycled view keeps its holder in the tag, so inflation and view lookups happen
			// only once per cell.
			convertView = inflater.inflate(R.layout.online_video_item, parent, false);
			holder = new OnlineViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OnlineViewHolder) convertView.getTag();
		}
		((LinearLayout) convertView).setOrientation(displayMode == 0 ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);
		// Applied on every bind, so a change in thumbnail size also reaches recycled cells.
		holder.icon.setLayoutParams(new FrameLayout.LayoutParams(AppConfig.thumbWidth, AppConfig.thumbHeight));
		boolean addCell = position == items.size() - 1;
		if (addCell) {
			holder.icon.setImageResource(R.drawable.online_add_cell);
			holder.name.setText(R.string.online_add_cell);
			holder.url.setText("");
		} else {
			holder.icon.setImageBitmap(MediaItemStore.getById(position).icon);
			holder.name.setText(MediaItemStore.getTitle(position));
			holder.url.setText(MediaItemStore.getUrl(position));
		}
		holder.checkBox.setVisibility(editMode && !addCell ? View.VISIBLE : View.GONE);
		// editMode is tested first, so the map is read only in edit mode and may be null at other
		// times.
		holder.checkBox.setChecked(editMode && Boolean.TRUE.equals(checkedMap.get(position)));
		return convertView;
	}
}
