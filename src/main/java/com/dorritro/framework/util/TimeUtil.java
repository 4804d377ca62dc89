/*
 * Formats durations given in seconds. formatDuration drops the milliseconds first, so 65,999 ms
 * becomes 65 s and "01:05".
 */
package com.dorritro.framework.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds as "H:MM:SS", or "MM:SS" under an hour.
     */
    public static String formatDuration(long millis) {
        return IntToDurationString((int) (millis / 1000), false);
    }

    /**
     * Seconds as "MM:SS"; hours are added when there are any or when showHour is set.
     */
    public static String IntToDurationString(int seconds, boolean showHour) {
        int hour = seconds / 3600;
        // 3725 s gives hour 1, minute 2, second 5, so "1:02:05"; 125 s gives "02:05".
        int minute = seconds / 60 % 60;
        int second = seconds % 60;
        if (hour > 0 || showHour) {
            return String.format(Locale.US, "%d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
