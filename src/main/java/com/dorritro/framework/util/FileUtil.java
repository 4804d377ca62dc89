package com.dorritro.framework.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileUtil {

    /**
     * MIME type of a file by its extension, "application/octet-stream" when it is not known.
     */
    public static String mimeType(String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type != null ? type : "application/octet-stream";
    }
}
