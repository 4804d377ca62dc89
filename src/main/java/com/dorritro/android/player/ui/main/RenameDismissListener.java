/*
 * Runs when the rename dialog closes.
 */
package com.dorritro.android.player.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard the rename dialog forced open.
 */
public class RenameDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	public RenameDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token belongs to the whole window, so the keyboard is hidden whichever
		// field had focus. Flag 0 hides it even if it was shown explicitly.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
