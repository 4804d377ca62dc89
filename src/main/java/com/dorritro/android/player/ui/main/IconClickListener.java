/*
 * Icon button handler that names the crop target custom_icon.jpg in the page's temp folder before
 * starting the crop at the configured icon size; every tap reuses that same name.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;

import com.dorritro.android.player.util.Constants;

import java.io.File;

/**
 * Lets the user pick and crop a picture as the entry's icon, written to the page's temp folder.
 */
public class IconClickListener implements View.OnClickListener {
	final AddWebAddressPage page;

	public IconClickListener(AddWebAddressPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.customIconFile = new File(page.tempDir, "custom_icon.jpg");
		page.startIconCrop(Constants.iconWidth, Constants.iconHeight);
	}
}
