/*
 * Checks which activity LanuchActivity starts for a view intent, and that it always finishes.
 * Content, http, rtsp and file URIs open MediaDisplayActivity. Each sets AppConfig's play type,
 * URL and external flag on the way. Bad URIs, missing files and a missing network start nothing.
 * With no URI the browser opens. A small ContentProvider answers as MediaStore would, with the
 * file path in its DATA column.
 */
package com.dorritro.android.player.ui.lanuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.testing.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LanuchActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Static so the provider, which Robolectric creates itself, can return the path set by the
	 * test.
	 */
	static String mediaPath;

	/** MediaStore's part: one video row whose DATA column is mediaPath. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets this one row, whatever its URI, columns or selection.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			cursor.addRow(new Object[] { mediaPath });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the launcher with uri; it always finishes. Returns what it started, or null. */
	private Intent launch(Uri uri) {
		// A view intent aimed at the launcher directly, as another app sends it.
		Activity launcher = Device.start(new Intent(Intent.ACTION_VIEW, uri).setClassName(app, LanuchActivity.class.getName()));
		assertTrue(launcher.isFinishing());
		// The activity the launcher started, or null when it started none.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent player(String uri) {
		Intent next = launch(Uri.parse(uri));
		assertEquals(MediaDisplayActivity.class.getName(), next.getComponent().getClassName());
		// Set when the player is opened for another app's URI.
		assertTrue(AppConfig.isFromExternal);
		return next;
	}

	@Test
	public void contentHttpAndRtspUrisOpenThePlayer() throws IOException {
		mediaPath = tmp.newFile("clip.mp4").getPath();
		Robolectric.buildContentProvider(Media.class).create("media");
		// A content URI is turned into the file path from the DATA column and played with type 1;
		// network URLs play with type 2.
		assertEquals(mediaPath, player("content://media/external/video/media/7").getData().toString());
		assertEquals(1, AppConfig.playType);
		assertEquals("the query is kept", "http://a.tv/v.mp4?t=1", player("http://a.tv/v.mp4?t=1").getData().toString());
		assertEquals(2, AppConfig.playType);
		assertEquals("rtsp://a.tv/live", player("rtsp://a.tv/live").getData().toString());

		File file = tmp.newFile("50% off.mp4");
		// %25 decodes to % and %20 to a space, so the player gets the real path of "50% off.mp4"
		// and keeps running.
		assertFalse(Device.start(player("file://" + tmp.getRoot().getPath() + "/50%25%20off.mp4")).isFinishing());
		assertEquals(file.getPath(), AppConfig.playUrl);
	}

	@Test
	public void badSchemeHostFileOrNetworkEndsTheLauncherAlone() {
		// No scheme, an unknown scheme, an http URL with no host, an rtsp URL with no host, a file
		// that does not exist, and a content URI: none of them start anything.
		for (String uri : new String[] { "v.mp4", "ftp://a.tv/v.mp4", "http:///v.mp4", "rtsp:/live", "file:///nowhere/v.mp4",
				"content://media/external/video/media/8" }) {
			assertNull(uri, launch(Uri.parse(uri)));
		}
		// With no active network an http URL is refused with a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(launch(Uri.parse("http://a.tv/v.mp4")));
		assertEquals(app.getString(R.string.info_network_no_active), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noUriOpensTheBrowser() {
		// Without a URI the browser opens and the external flag is cleared.
		Intent next = launch(null);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, AppConfig.isFromExternal);
	}
}
