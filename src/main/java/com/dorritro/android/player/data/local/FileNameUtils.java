/*
 * Helpers that cut a slash-separated path into its file name and extension; getExtension looks
 * only at the file name, so dots in folder names never count.
 */
package com.dorritro.android.player.data.local;

public class FileNameUtils {
	/**
	 * The part after the last '/', or the whole path when it has none.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The part of the file name after its last '.', or "" when it has none.
	 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// Examples: "/a/movie.tar.gz" gives "gz", a file named ".nomedia" gives "nomedia", and
		// "/a.b/c" gives "" because the dot is in a folder name.
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
