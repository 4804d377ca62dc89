/*
 * Loads the native library named by AppConfig.libraryName and turns a link or security failure
 * into a logged false, so the caller can decide how to go on without it.
 */
package com.dorritro.android.player.core.loader;

import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.Logger;

public class LibraryLoader {
	private static final String TAG = "<LibraryLoader>";

	/**
	 * Loads the native media library; false when it cannot be loaded.
	 */
	public static boolean loadLibraries() {
		// Only these two failures are caught; any other error raised while loading still reaches
		// the caller.
		try {
			System.loadLibrary(AppConfig.libraryName);
			return true;
		} catch (UnsatisfiedLinkError | SecurityException e) {
			Logger.error(TAG, "load " + AppConfig.libraryName + " failed: " + e.getMessage());
		}
		return false;
	}
}
