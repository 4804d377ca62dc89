/*
 * Computes the starting vertical position of a floating window.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;

public class FloatWindowUtils {
	/** Centres a floating window of the given height vertically on the screen. */
	public static int getInitialY(Context context, int height) {
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// A screen 1920 px tall and a window 600 px tall give 660; a window taller than the screen
		// gets 0.
		return Math.max(0, (screenHeight - height) / 2);
	}
}
