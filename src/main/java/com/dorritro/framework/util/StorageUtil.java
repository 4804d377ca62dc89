/*
 * Reads external storage through Environment and StatFs. The volume list holds at most one root
 * and is empty when storage is not mounted.
 */
package com.dorritro.framework.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.Stack;

/**
 * The external storage: its mounted volumes and their space, in bytes.
 */
public class StorageUtil {

    /** The roots to scan: the external storage directory when it is mounted. */
    public static Stack<String> getVolumePaths(Context context) {
        Stack<String> paths = new Stack<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.push(Environment.getExternalStorageDirectory().getPath());
        }
        return paths;
    }

    public static long getAvailableStroageSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Cast to long before multiplying, since 1,000,000 blocks of 4096 bytes (4,096,000,000)
        // would overflow int.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static long getTotalSDCardSize(Context context) {
        // The same long product, taken over all blocks whether free or not.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }
}
