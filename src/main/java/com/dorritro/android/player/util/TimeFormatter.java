/*
 * Formats lengths of time as zero-padded hours:minutes:seconds text.
 */
package com.dorritro.android.player.util;

import java.util.Locale;

public class TimeFormatter {
	public static String formatTime(long ms) {
		// Integer division drops the sub-second part, so 3725999 ms becomes 3725 s.
		return formatDuration(ms / 1000L);
	}

	public static String formatDuration(long seconds) {
		// For 3725 s: 3725 / 3600 = 1, (3725 / 60) % 60 = 2, 3725 % 60 = 5, giving 01:02:05.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
