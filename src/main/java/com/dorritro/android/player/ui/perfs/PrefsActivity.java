/*
 * Shows the preferences from R.xml.preferences under a custom title layout and listens for shared
 * preference changes while the screen is in the foreground.
 */
package com.dorritro.android.player.ui.perfs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.Toast;

import com.dorritro.android.player.pro.R;

public final class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_perfs_lable);
        addPreferencesFromResource(R.xml.preferences);
    }
    
	@Override
	public final void finish(){
		// The caller always receives RESULT_OK, however the screen was left.
		setResult(Activity.RESULT_OK);
		super.finish();
	}

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected final void onPause() {
    	super.onPause();
        // Registered again by onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework to reject the new value for any preference that has
        // this object as its change listener.
        return false;
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are reported only while the screen is
        // resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "my_preference" key reacts, showing its stored int, or 0 if none is stored.
        if (key.equals("my_preference")) {
            Toast.makeText(this, "Thanks! You increased my count to " + sharedPreferences.getInt(key, 0), Toast.LENGTH_SHORT).show();
        }	
	}
}
