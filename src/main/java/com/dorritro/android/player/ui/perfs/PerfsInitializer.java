/*
 * Wraps the default shared preferences in static getters and setters. init must run first, because
 * it sets the preferences object that every other method reads. List settings are stored as
 * numeric strings and parsed to int on every read. Volume, brightness, the lock state and the last
 * indexes are stored as plain ints or booleans and written with commit.
 */
package com.dorritro.android.player.ui.perfs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorritro.android.player.util.AppConfig;

/**
 * Reads and writes the player's settings in the default shared preferences, the same file
 * PrefsActivity edits through res/xml/preferences.xml (keys and defaults match that file).
 */
public class PerfsInitializer {
	private static final String KEY_GRID_MODE = "grid_mode";
	private static final String KEY_PLAY_MODE = "play_mode";
	private static final String KEY_END_ACTION = "end_action";
	private static final String KEY_RESUME_MODE = "resume_mode";
	private static final String KEY_SNAPSHOT = "snapshot_enabled";
	private static final String KEY_RELATED_ADS = "related_ads";

	private static SharedPreferences prefs;
	// kept here because the preferences hold their listeners weakly
	private static SharedPreferences.OnSharedPreferenceChangeListener endActionListener;

	/**
	 * Loads AppConfig.brightness and AppConfig.playMode, and keeps playMode in step with the
	 * end-of-item setting when it changes.
	 */
	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AppConfig.brightness = prefs.getInt("brightness", 50);
		// A stored "2" makes AppConfig.playMode 2, which means repeat.
		AppConfig.playMode = getListValue(KEY_END_ACTION, "0");
		endActionListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				// Only this key is mirrored. Brightness is copied once above, and setBrightness
				// writes the preference without updating AppConfig.brightness.
				if (KEY_END_ACTION.equals(key))
					AppConfig.playMode = getListValue(KEY_END_ACTION, "0");
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(endActionListener);
	}

	private static int getListValue(String key, String defValue) {
		// List preferences keep their values as text, so "1" becomes 1. The default applies only
		// when the key has never been written.
		return Integer.parseInt(prefs.getString(key, defValue));
	}

	// 0 grid view, 1 flow view
	public static int getGridMode() {
		return getListValue(KEY_GRID_MODE, "0");
	}

	// 0 float window, 1 full window
	public static int getPlayMode() {
		return getListValue(KEY_PLAY_MODE, "1");
	}

	// "0" resume from the saved position, "1" play from the start
	public static String getResumeMode() {
		return prefs.getString(KEY_RESUME_MODE, "0");
	}

	public static boolean isSnapshotEnabled() {
		return prefs.getBoolean(KEY_SNAPSHOT, true);
	}

	public static boolean isRelatedAdsEnabled() {
		return prefs.getBoolean(KEY_RELATED_ADS, true);
	}

	public static int getInt(String key) {
		// Keys that were never written read as 0, so both last indexes default to the first entry.
		return prefs.getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		// commit writes the value synchronously before returning.
		prefs.edit().putInt(key, value).commit();
	}

	public static int getVolume() {
		return prefs.getInt("volume", 50);
	}

	public static void setVolume(int volume) {
		putInt("volume", volume);
	}

	public static void setBrightness(int brightness) {
		putInt("brightness", brightness);
	}

	public static boolean isScreenLocked() {
		return prefs.getBoolean("screen_locked", false);
	}

	public static void setScreenLocked(boolean locked) {
		prefs.edit().putBoolean("screen_locked", locked).commit();
	}

	public static void saveLocalLastIndex(int index) {
		putInt("local_last_index", index);
	}

	public static void saveOnlineLastIndex(int index) {
		putInt("online_last_index", index);
	}

	public static int getLocalLastIndex() {
		return getInt("local_last_index");
	}

	public static int getOnlineLastIndex() {
		return getInt("online_last_index");
	}
}
