/*
 * Reads and writes int, long and boolean values in the app's default shared preferences through
 * one process-wide instance. Every call fetches the preferences from the application context
 * again. Every put goes through apply, so later gets see the new value at once while the disk
 * write happens in the background.
 */
package com.dorritro.framework.util.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorritro.client.PlayerXApp;

/**
 * The app's default shared preferences (the ones the settings screen writes), of the running
 * application.
 */
public class CommonPref {

    private static final CommonPref INSTANCE = new CommonPref();

    public static CommonPref instance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call rather than held, so PlayerXApp.getContext() must already return a
     * context before the first get or put.
     */
    private SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(PlayerXApp.getContext());
    }

    public int getInt(String key, int defValue) {
        return pref().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        pref().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return pref().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        pref().edit().putBoolean(key, value).apply();
    }
}
