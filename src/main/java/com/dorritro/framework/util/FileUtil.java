/*
 * Passes the name to MediaUtils.getMimeType and returns its answer unchanged.
 */
package com.dorritro.framework.util;

import com.dorritro.android.player.media.library.MediaUtils;

public class FileUtil {

    /**
     * "video/<ext>" for a file the video scan takes, else an empty string.
     */
    public static String mimeType(String fileName) {
        return MediaUtils.getMimeType(fileName);
    }
}
