/*
 * Holds the fixed square pixel size used for an online entry's icon.
 */
package com.dorritro.android.player.util;

public class Constants {
	// size in pixels of the icon of an online entry
	public static final int iconWidth = 96;
	public static final int iconHeight = 96;
}
