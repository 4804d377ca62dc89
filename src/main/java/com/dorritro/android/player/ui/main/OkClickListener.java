/*
 * Closes the add-address page with RESULT_OK only when saveInput accepts the input; otherwise the
 * page stays open.
 */
package com.dorritro.android.player.ui.main;

import android.app.Activity;
import android.view.View;

public class OkClickListener implements View.OnClickListener {
	final AddWebAddressPage page;

	public OkClickListener(AddWebAddressPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.saveInput()) {
			page.setResult(Activity.RESULT_OK);
			page.finish();
		}
	}
}
