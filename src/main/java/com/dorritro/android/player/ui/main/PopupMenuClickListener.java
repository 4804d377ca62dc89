/*
 * Dispatches the popup menu items: the folder chooser, edit mode, settings with request code 1, or
 * the add-address page with request code 2, the same code the add cell uses.
 */
package com.dorritro.android.player.ui.main;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.perfs.PrefsActivity;

public class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
	final MainActivity activity;

	public PopupMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_choose_folder:
			activity.showFolderChooser();
			break;
		case R.id.menu_edit:
			activity.enterEditMode();
			break;
		case R.id.menu_setting:
			activity.startActivityForResult(new Intent(activity, PrefsActivity.class), 1);
			break;
		case R.id.menu_add_webaddress:
			activity.startActivityForResult(new Intent(activity, AddWebAddressPage.class), 2);
			break;
		default:
			// Unknown ids return false, leaving the menu event to other handlers.
			return false;
		}
		return true;
	}
}
