/*
 * Checks that the settings screen stores what PerfsInitializer and AppConfig read back, by tapping
 * its rows and picking list entries as a user would. The first test starts PrefsActivity, checks
 * the starting values, changes each setting through click and choose, then reads every value
 * again. The second writes saved values straight into storage, clears the AppConfig fields, and
 * checks that init restores them.
 */
package com.dorritro.android.player.ui.perfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dorritro.android.player.util.AppConfig;
import com.dorritro.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	/**
	 * Finds the row by preference key, not by position, so added or reordered rows do not break
	 * the test; entries that are not Preferences are skipped, and a missing key fails with its
	 * name.
	 */
	private static void click(PrefsActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// The row view is passed as null; the list's item-click handling is what opens the
				// preference's dialog or toggles it.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Picks an entry of the open list dialog; the dialog's own dismiss is posted to its window,
	 * which the device never runs, so it is dismissed here as that post would. */
	private static void choose(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, index, index);
		dialog.dismiss();
		// Runs everything the pick and the dismiss posted to the main looper, so the stored value
		// is in place before the next click or read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void valuesChangedOnSettingsScreenAreWhatPerfsInitializerReads() {
		// An explicit component makes Device.start launch PrefsActivity itself.
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), PrefsActivity.class));
		PrefsActivity activity = (PrefsActivity) Device.start(intent);
		// Defaults before any change; the later asserts only prove something because these differ
		// from them.
		assertEquals(0, PerfsInitializer.getGridMode());
		assertEquals(1, PerfsInitializer.getPlayMode());
		assertEquals(0, AppConfig.playMode);
		assertTrue(PerfsInitializer.isSnapshotEnabled());

		click(activity, "grid_mode");
		choose(1);
		click(activity, "play_mode");
		choose(0);
		// Entry 2 of end_action is what later shows up as AppConfig.playMode 2, so this setting
		// feeds AppConfig directly and not only PerfsInitializer.
		click(activity, "end_action");
		choose(2);
		click(activity, "resume_mode");
		choose(1);
		// Checkbox rows take no dialog; the click alone flips them, as the false reads below show.
		click(activity, "snapshot_enabled");
		click(activity, "related_ads");

		assertEquals(1, PerfsInitializer.getGridMode());
		assertEquals(0, PerfsInitializer.getPlayMode());
		assertEquals("repeat, as the playback screen reads it", 2, AppConfig.playMode);
		assertEquals("1", PerfsInitializer.getResumeMode());
		assertFalse(PerfsInitializer.isSnapshotEnabled());
		assertFalse(PerfsInitializer.isRelatedAdsEnabled());
	}

	@Test
	public void initLoadsSavedBrightnessAndEndAction() {
		// Clearing AppConfig.brightness and playMode afterwards means only init can bring back 70
		// and 3.
		PerfsInitializer.setBrightness(70);
		// end_action is stored as a string; commit() writes it at once, so init sees it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("end_action", "3").commit();
		AppConfig.brightness = 0;
		AppConfig.playMode = 0;
		PerfsInitializer.init(RuntimeEnvironment.getApplication());
		assertEquals(70, AppConfig.brightness);
		// The stored "3" comes back as the int 3 in playMode.
		assertEquals(3, AppConfig.playMode);
	}
}
