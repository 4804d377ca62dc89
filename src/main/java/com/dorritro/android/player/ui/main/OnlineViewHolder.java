/*
 * Looks up the icon, name, URL and checkbox views of an online cell once, so the adapter can
 * rebind a recycled cell without searching its views again.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.android.player.pro.R;

public class OnlineViewHolder {
	public ImageView icon;
	public TextView name;
	public TextView url;
	public CheckBox checkBox;

	public OnlineViewHolder(View cell) {
		icon = (ImageView) cell.findViewById(R.id.online_icon);
		name = (TextView) cell.findViewById(R.id.online_name);
		url = (TextView) cell.findViewById(R.id.online_url);
		checkBox = (CheckBox) cell.findViewById(R.id.online_checkbox);
	}
}
