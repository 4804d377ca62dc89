/*
 * Holds mutable static fields that screens set and read directly instead of passing values along.
 * A value stays until some code overwrites it or the process ends.
 */
package com.dorritro.android.player.util;

import android.app.Activity;
import android.content.Context;

/**
 * Values shared by the screens of the player app for the life of the process.
 */
public class AppConfig {
	public static final String libraryName = "playerxmedia";
	public static String ffmpegVersion = "";
	public static String ffmpegBuildTag = "";

	public static Context context = null;
	public static boolean ready = false;
	public static boolean startupDone = false;
	public static Activity launchActivity = null;
	public static Activity currentActivity = null;

	// what to play: playType 1 local file, 2 network url, 8 online list entry
	public static int playType = 0;
	public static boolean isFromExternal = false;
	public static String playUrl = null;
	public static String displayName = null;
	public static String fileType = "MP4";
	/**
	 * Set together with playType 8 to the store index of the online entry being played.
	 */
	public static int playingIndex = 0;
	// end of an item: 0 back to the list, 1 next, 2 repeat, 3 stop
	public static int playMode = 0;
	public static int brightness = 50;
	public static int consoleOption = 0;
	public static long exitTime = 0;

	/**
	 * Zero by default; the online grid sizes its thumbnails from these values on every bind.
	 */
	public static int thumbWidth = 0;
	public static int thumbHeight = 0;
	public static int columnCount = 2;
}
