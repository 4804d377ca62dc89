/*
 * Gives the rename button the same pressed highlight as the select-all button.
 */
package com.dorritro.android.player.ui.main;

public class RenameTouchListener extends SelectAllTouchListener {
	public RenameTouchListener(MainActivity activity) {
		super(activity);
	}
}
