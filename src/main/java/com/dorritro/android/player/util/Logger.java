/*
 * Log wrapper where verbose, debug and info are dropped until init has been called once, while
 * error always reaches android.util.Log.
 */
package com.dorritro.android.player.util;

import android.util.Log;

public class Logger {
	/**
	 * Stays false for the life of the process unless init runs; nothing here turns it back off.
	 */
	private static boolean enabled = false;

	public static void init() {
		enabled = true;
	}

	public static void verbose(String tag, String msg) {
		if (enabled)
			Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		// Not gated by the flag, so errors are logged even before init.
		Log.e(tag, msg);
	}
}
