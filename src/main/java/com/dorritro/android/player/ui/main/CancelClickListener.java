/*
 * Button handler that closes the add-address page by finishing it, with nothing saved here.
 */
package com.dorritro.android.player.ui.main;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
	final AddWebAddressPage page;

	public CancelClickListener(AddWebAddressPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}
