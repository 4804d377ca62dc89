/*
 * Adds nothing to SelectAllTouchListener; it only gives that handling another type.
 */
package com.dorritro.android.player.ui.main;

public class DeleteTouchListener extends SelectAllTouchListener {
	public DeleteTouchListener(MainActivity activity) {
		super(activity);
	}
}
