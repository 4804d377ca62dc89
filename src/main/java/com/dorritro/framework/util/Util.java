/*
 * String helpers for byte sizes, frame sizes and, through MediaUtils.formatTime, times.
 */
package com.dorritro.framework.util;

import com.dorritro.android.player.media.library.MediaUtils;

import java.util.Locale;

public class Util {

    public static String dateTimeString(long millis) {
        return MediaUtils.formatTime(millis);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, e.g. 1536 gives "1.50KB".
     */
    public static String sizeString(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB. 5,242,880 divides twice to 5.0 and prints
        // "5.00MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the raw count prints, e.g. "512B".
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * "WxH", or an empty string when the frame size is not known.
     */
    public static String picturesizeString(int width, int height) {
        // 1920 and 1080 give "1920x1080"; a zero or negative side gives no text.
        return (width > 0 && height > 0) ? width + "x" + height : "";
    }
}
