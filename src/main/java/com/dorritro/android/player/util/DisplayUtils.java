/*
 * Static Android helpers: one converts density-independent units to whole pixels, the other names
 * the kind of the currently active network connection as a short fixed string.
 */
package com.dorritro.android.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DisplayUtils {
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; at density 2.0, 10.3 dp
		// gives 20.6 + 0.5 = 21.1, which truncates to 21.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * "wifi", "moblie", "other" or "none" (not connected) for the active network.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, or one not yet connected, the type is not looked at.
		if (info == null || !info.isConnected())
			return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "moblie";
		return "other";
	}
}
