/*
 * Drives MediaDisplayActivity end to end under Robolectric, entering it as users do: from the
 * launcher with a view intent, or from the browser's local or online grid. Files sit on storage
 * mounted from a temporary folder. Only files registered with ShadowMediaPlayer can play on engine
 * 1, so an unregistered file shows the switch to engine 2. The helpers read text and views across
 * every window, including popups and overlays. They also send keys and build raw touch events.
 * Device.run advances device time so delayed work such as item ends, notices and retries happens
 * within a test.
 */
package com.dorritro.android.player.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorritro.android.player.data.local.PlayListDBHelper;
import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.lanuch.LanuchActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.main.MediaItemStore;
import com.dorritro.testing.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDisplayActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * sd is the mounted storage root; clip is Movies/c.mp4, the third of the three files.
	 */
	private File sd, clip;

	@Before
	public void setUp() throws IOException {
		// Three videos in one folder give the local tab a list of three to move through.
		sd = Device.mountStorage(tmp.newFolder("sd"));
		Device.files(sd, "Movies/a.mp4", "Movies/b.mp4", "Movies/c.mp4");
		clip = new File(sd, "Movies/c.mp4");
		// The browser's lists are static, so they are emptied to keep items from an earlier test
		// out of this one.
		MainActivity.localVideoList.clear();
		MainActivity.onlineVideoList.clear();
	}

	/** Opens uri through the launcher, as another app does. */
	private MediaDisplayActivity open(Uri uri) {
		// A view intent sent to the launcher, which starts the player; follow picks up that player
		// and run lets its first 100 ms pass.
		Device.start(new Intent(Intent.ACTION_VIEW, uri).setClassName(app, LanuchActivity.class.getName()));
		MediaDisplayActivity a = (MediaDisplayActivity) Device.follow();
		Device.run(100);
		return a;
	}

	/** The platform player (ShadowMediaPlayer) knows file f and its duration. */
	private static void media(File f, int durationMs) {
		// Without this, the Android engine cannot prepare f and the player falls back to engine 2.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Every text shown, on the screen and in its popups and overlays. */
	private static List<String> shown() {
		List<String> texts = new ArrayList<>();
		// Every window root is read, so text in popups and overlays counts as shown.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			texts.addAll(Device.texts(root));
		}
		return texts;
	}

	/** A view of the popups by id. */
	private static View find(int id) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Searches each window in turn and returns the first match, or null if no window has
			// the id.
			if (root.findViewById(id) != null)
				return root.findViewById(id);
		}
		return null;
	}

	private static void key(Activity a, int code) {
		// A down and an up, as a hardware press delivers them, followed by 100 ms for the result.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Device.run(100);
	}

	@Test
	public void fileFromTheLauncherPlaysOnFfmpegWhenAndroidFails() {
		// clip is not registered with ShadowMediaPlayer, so the Android engine fails and the
		// player runs on engine 2.
		MediaDisplayActivity a = open(Uri.fromFile(clip));
		assertEquals(2, a.engineType);
		assertEquals(8, a.playerState);
		assertTrue(shown().contains("c.mp4"));
		assertTrue(shown().contains("Local file | MP4 | SW"));
		// The play button switches between state 8 and 16 and back.
		a.playButton.performClick();
		assertEquals(16, a.playerState);
		a.playButton.performClick();
		assertEquals(8, a.playerState);

		a.duration = 60000; // the stand-in decodes no duration
		// Calls the seek bar listener in the order a drag does: start, progress 5000, stop. The
		// time shown must then be half of the 60000 ms duration.
		SeekBar.OnSeekBarChangeListener bar = shadowOf(a.speedSeekBar).getOnSeekBarChangeListener();
		bar.onStartTrackingTouch(a.speedSeekBar);
		bar.onProgressChanged(a.speedSeekBar, 5000, true);
		bar.onStopTrackingTouch(a.speedSeekBar);
		Device.run(1000);
		assertEquals("00:00:30", a.currentTimeText.getText().toString());

		// Fill screen sets scale mode 0 and stretches the video view to the display width.
		a.fillScreenButton.performClick();
		assertEquals(0, a.scaleMode);
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.currentVideoView.getLayoutParams().width);
		// Locking fixes the orientation to portrait.
		a.lockScreenButton.performClick();
		assertTrue(a.screenLocked);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

		// Back finishes the player and drops its engine.
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		assertNull(a.mediaEngine);
	}

	/**
	 * Browser kept between fromLocalTab calls, so it is launched and scanned once per test.
	 */
	private Activity main;

	/** Plays local item index from the browser's local tab. */
	private MediaDisplayActivity fromLocalTab(int index) {
		if (main == null) {
			Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			main = Device.follow();
			// Waits until the background scan has listed all three files.
			Device.waitFor(() -> MainActivity.localVideoList.size() == 3);
		}
		GridView grid = (GridView) main.findViewById(R.id.video_gridview);
		// Position and id are both the index, as the grid passes them for a tap.
		grid.getOnItemClickListener().onItemClick(grid, null, index, index);
		// The browser starts the player for a result, so it is followed from main.
		MediaDisplayActivity a = (MediaDisplayActivity) Device.followForResult(main);
		Device.run(100);
		return a;
	}

	private void setPref(String key, String value) {
		// commit rather than apply, so the value is on disk before the next player reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private static String key(int index) {
		// The item's key, under which PlayListDBHelper keeps its play percent.
		return ((VideoItem) MainActivity.localVideoList.get(index)).getKey();
	}

	@Test
	public void localTabMovesThroughTheListAndResumesWhereItStopped() {
		// All three at 100000 ms, so each plays on engine 1.
		for (File f : clip.getParentFile().listFiles())
			media(f, 100000);
		MediaDisplayActivity a = fromLocalTab(0);
		assertEquals(1, a.engineType);
		assertEquals(8, a.playerState);
		// At index 0 the previous button is not clickable; at the last index the next button is
		// not.
		assertFalse(a.lastButton.isClickable());
		a.nextButton.performClick();
		Device.run(100);
		assertEquals(1, a.currentIndex);
		assertTrue(shown().contains("b.mp4"));

		// player_list is in a popup window, so it is found across all windows.
		find(R.id.player_list).performClick();
		assertTrue(a.playlistPopup.isShowing());
		ListView list = (ListView) a.playlistPopup.getContentView().findViewById(R.id.playlist_listview);
		assertEquals(3, list.getAdapter().getCount());
		Device.run(100);
		// The highlight follows the playing item as it changes with next, previous and a tapped
		// row.
		assertPlayingRow(list, 1);
		a.lastButton.performClick();
		Device.run(100);
		assertEquals(0, a.currentIndex);
		assertTrue(shown().contains("a.mp4"));
		assertPlayingRow(list, 0);
		// A row built by the adapter plays its item when clicked.
		list.getAdapter().getView(2, null, list).performClick();
		Device.run(100);
		assertEquals(2, a.currentIndex);
		assertEquals(8, a.playerState);
		assertFalse(a.nextButton.isClickable());

		// 40000 ms of 100000 played, so back saves 40 percent, and reopening item 2 resumes at
		// 40000 ms.
		Device.run(40000);
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		assertEquals(40, PlayListDBHelper.getPlayPercent(key(2)));
		a = fromLocalTab(2);
		assertEquals(40000, a.mediaEngine.getCurrentPosition(), 500);
	}

	/** Only the row of the item playing shows the playing colour. */
	private static void assertPlayingRow(ListView list, int playing) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows row first-visible + i.
			int row = list.getFirstVisiblePosition() + i;
			// One colour for the playing row and another for every other row.
			assertEquals("row " + row, row == playing ? 0xFFFFC107 : 0xFFFFFFFF, ((TextView) list.getChildAt(i)).getCurrentTextColor());
		}
	}

	@Test
	public void endOfItemDoesWhatTheSettingSays() {
		// Each item lasts 2000 ms, so its end arrives within the test.
		for (File f : clip.getParentFile().listFiles())
			media(f, 2000);
		// end_action 1 plays the next item, 2 repeats the same one, 3 stops with a resume button
		// and 0 goes back to the browser.
		setPref("end_action", "1");
		MediaDisplayActivity a = fromLocalTab(0);
		// 2000 ms plays the item out, and the extra 1600 ms gives the next item time to start.
		Device.run(2000 + 1600);
		assertEquals("next", 1, a.currentIndex);
		assertEquals(8, a.playerState);
		key(a, KeyEvent.KEYCODE_BACK);

		setPref("end_action", "2");
		a = fromLocalTab(1);
		Device.run(2000);
		// At the end the replay notice is shown first, and about 2 s later the same item plays
		// again.
		assertTrue(shown().contains(app.getString(R.string.mediainfo_replay)));
		Device.run(2100);
		assertEquals("repeat", 1, a.currentIndex);
		assertEquals(8, a.playerState);
		key(a, KeyEvent.KEYCODE_BACK);

		setPref("end_action", "3");
		a = fromLocalTab(2);
		Device.run(2100);
		View resume = a.findViewById(R.id.resume);
		assertEquals("stop", View.VISIBLE, resume.getVisibility());
		// 128 is the state the stop setting leaves, with the resume view shown; resume returns to
		// 8.
		assertEquals(128, a.playerState);
		resume.performClick();
		Device.run(100);
		assertEquals(8, a.playerState);
		key(a, KeyEvent.KEYCODE_BACK);

		setPref("end_action", "0");
		a = fromLocalTab(0);
		Device.run(2100);
		assertTrue("back to the browser", a.isFinishing());
		// An item played to its end saves 100 percent.
		assertEquals(100, PlayListDBHelper.getPlayPercent(key(0)));
	}

	@Test
	public void resumeSkipsTheLastSecondAndFollowsTheSetting() {
		for (File f : clip.getParentFile().listFiles())
			media(f, 100000);
		fromLocalTab(0).finish();
		// Saved by hand for an item already played once.
		PlayListDBHelper.savePlayPercent(key(0), 99);
		// 99 percent of 100000 ms is 99000, one second from the end, so play starts at 0.
		assertEquals("no seek into the last second", 0, fromLocalTab(0).mediaEngine.getCurrentPosition(), 500);
		// 98 percent is 98000, two seconds from the end, so play resumes there.
		PlayListDBHelper.savePlayPercent(key(0), 98);
		assertEquals(98000, fromLocalTab(0).mediaEngine.getCurrentPosition(), 500);
		// resume_mode 1 starts from 0 even with 98 percent saved.
		setPref("resume_mode", "1");
		assertEquals(0, fromLocalTab(0).mediaEngine.getCurrentPosition(), 500);
	}

	@Test
	public void onlineTabShowsTheTitleAndMovesOverTheOnlineList() {
		// The store is loaded before the two addresses are added, and the grid then shows them in
		// that order.
		MediaItemStore.load(app);
		for (String name : new String[] { "News", "Sports" }) {
			OnlineVideoItem item = new OnlineVideoItem();
			item.setName(name);
			item.setPath("http://a.tv/" + name + ".mp4");
			MediaItemStore.add(item);
		}
		Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		main = Device.follow();
		GridView grid = (GridView) main.findViewById(R.id.online_video_gridview);
		grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
		MediaDisplayActivity a = (MediaDisplayActivity) Device.followForResult(main);
		Device.run(100);
		// playType 8 marks play from the online list.
		assertEquals(8, a.playType);
		assertEquals(8, a.playerState);
		assertTrue(shown().contains("News"));
		a.nextButton.performClick();
		Device.run(100);
		assertEquals(1, a.currentIndex);
		// Moving on the online list changes the address played, and the title shown follows it.
		assertEquals("http://a.tv/Sports.mp4", a.playUrl);
		assertTrue(shown().contains("Sports"));
		assertFalse(a.nextButton.isClickable());
		a.lastButton.performClick();
		Device.run(100);
		assertTrue(shown().contains("News"));
		assertEquals(8, a.playerState);
	}

	private static void touch(Activity a, int action, float... xy) {
		// xy holds x,y pairs, one pair per pointer; each pointer's id is its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Passed straight to onTouchEvent; the zeros and ones are meta and button state, x and y
		// precision, device, edge flags, source and flags.
		a.onTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void swipe(Activity a, float x, float fromY, float toY) {
		// A down, two moves along one vertical line and an up, so the gesture reads as a vertical
		// swipe.
		touch(a, MotionEvent.ACTION_DOWN, x, fromY);
		touch(a, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
		touch(a, MotionEvent.ACTION_MOVE, x, toY);
		touch(a, MotionEvent.ACTION_UP, x, toY);
	}

	@Test
	public void volumeKeysSwipesAndPinchChangeLevelsAndZoomWithANotice() {
		MediaDisplayActivity a = open(Uri.fromFile(clip));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int volume = a.volumeLevel;
		// One key press changes the level by one percent.
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, a.volumeLevel);
		assertEquals("Volume: " + a.volumeLevel + "%", a.notifyText.getText().toString());
		// The music stream follows on 15 steps: for example, a level of 50 gives round(7.5), which
		// is 8.
		assertEquals(Math.round(a.volumeLevel * 15 / 100f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		int width = a.getResources().getDisplayMetrics().widthPixels;
		int height = a.getResources().getDisplayMetrics().heightPixels;
		// Upward on the right quarter raises the volume; downward on the left quarter below lowers
		// brightness.
		swipe(a, width * 3 / 4, height / 2, height / 4);
		assertTrue(a.volumeLevel > volume + 1);
		assertTrue(a.notifyText.getText().toString().startsWith("Volume: "));
		int brightness = a.brightnessLevel;
		swipe(a, width / 4, height / 4, height / 2);
		assertTrue(a.brightnessLevel < brightness);
		assertEquals("Brightness: " + a.brightnessLevel + "%", a.notifyText.getText().toString());
		// The window's brightness is the level divided by 100.
		assertEquals(a.brightnessLevel / 100f, a.getWindow().getAttributes().screenBrightness, 0.001f);

		a.videoWidth = 640; // the stand-in decodes no frame size
		a.videoHeight = 360;
		// The view is sized for 640 by 360 before the pinch.
		a.adjustVideoDisplaySize(1);
		Device.run(100);
		int before = a.currentVideoView.getWidth();
		touch(a, MotionEvent.ACTION_DOWN, 100, 100);
		// A second pointer goes down 50 px from the first; its index is shifted into the action as
		// POINTER_DOWN requires.
		touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		// The fingers move apart from 50 px to 100 px, and one move grows the view by 8 percent.
		touch(a, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		assertEquals((int) (before * 1.08f), a.currentVideoView.getLayoutParams().width);
		// The notice gives the new width as a percent of the 640 px video width.
		assertEquals((int) (before * 1.08f * 100 / 640) + "%", a.notifyText.getText().toString());
		// The notice hides itself after about two seconds.
		Device.run(2100);
		assertEquals(View.GONE, a.notifyText.getVisibility());
	}

	@Test
	@Config(qualifiers = "w400dp-h900dp-xxhdpi") // 2700 px tall
	public void volumeAndBrightnessStayInTheirRanges() {
		// Runs on a screen 2700 px tall, so distance-to-level numbers are known.
		MediaDisplayActivity a = open(Uri.fromFile(clip));
		// Negative distance raises the level; the huge values show the level held between 0 and
		// 100, by swipe and by key.
		MediaDisplayActivity.adjustVolume(a, -100000f);
		assertEquals(100, a.volumeLevel);
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(100, a.volumeLevel);
		MediaDisplayActivity.adjustVolume(a, 100000f);
		assertEquals(0, a.volumeLevel);
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, a.volumeLevel);
		MediaDisplayActivity.adjustVolume(a, -270f);
		assertEquals("a tenth of the screen's height, plus one", 11, a.volumeLevel);
		// Brightness is kept between 10 and 100.
		MediaDisplayActivity.adjustBrightness(a, 100000f);
		assertEquals("brightness never goes black", 10, a.brightnessLevel);
		MediaDisplayActivity.adjustBrightness(a, -100000f);
		assertEquals(100, a.brightnessLevel);
	}

	@Test
	public void engineErrorsMoveToFfmpegAndError102RetriesFourTimes() {
		// Registered, so playback starts on engine 1.
		media(clip, 100000);
		MediaDisplayActivity a = open(Uri.fromFile(clip));
		assertEquals(1, a.engineType);
		// A general error moves playback to engine 2 and it plays again.
		a.onPlaybackError(1, 0);
		Device.run(100);
		assertEquals(2, a.engineType);
		assertEquals(8, a.playerState);
		// Error 102 is retried: four times the player starts again and stays in state 8.
		for (int i = 0; i < 4; i++) {
			a.onPlaybackError(1, 102);
			Device.run(100);
			assertEquals(8, a.playerState);
		}
		// The fifth 102 ends the player with the connect-failure toast.
		a.onPlaybackError(1, 102);
		Device.run(100);
		assertTrue(a.isFinishing());
		assertEquals(app.getString(R.string.info_onlinevideo_connect_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snapshotSavesTheFrameAndFloatScreenShowsThePreview() throws InterruptedException {
		media(clip, 100000);
		// A frame at time 0 for the clip, so snapshot and preview have an image to read.
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MediaDisplayActivity a = open(Uri.fromFile(clip));
		assertEquals(1, a.engineType);
		// float_screen adds a PreviewOverlayView as a window of its own.
		find(R.id.float_screen).performClick();
		PreviewOverlayView preview = a.previewOverlay;
		assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(preview));
		ImageView frame = (ImageView) preview.findViewById(R.id.preview_image);
		Device.waitFor(() -> frame.getDrawable() != null);

		find(R.id.snapshot_btn).performClick();
		Device.waitFor(() -> a.snapshotOverlay.getVisibility() == View.VISIBLE);
		SnapshotOverlayView overlay = a.snapshotOverlay;
		// Saving writes one non-empty file under Pictures and drops the activity's reference to
		// the overlay.
		overlay.findViewById(R.id.snapshot_save).performClick();
		assertTrue(overlay.isSaved());
		assertNull(a.snapshotOverlay);
		File[] saved = new File(sd, "Pictures").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		// A cleared preview is filled again, so the thumbnails keep coming after a snapshot.
		frame.setImageDrawable(null);
		Device.waitFor(() -> frame.getDrawable() != null);

		final Throwable[] crash = new Throwable[1];
		// The thread that feeds the preview; closing the preview releases its retriever while the
		// thread may be using it.
		Thread thumbnails = a.thumbnailTask;
		thumbnails.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crash[0] = e;
			}
		});
		// float_screen closes the preview and removes its window.
		find(R.id.float_screen).performClick();
		Device.run(100);
		assertNull(a.previewOverlay);
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(preview));
		thumbnails.join(3000);
		assertNull("the preview's retriever is released without a crash", crash[0]);

		find(R.id.snapshot_btn).performClick();
		Device.waitFor(() -> a.snapshotOverlay.getVisibility() == View.VISIBLE);
		overlay = a.snapshotOverlay;
		// Back with an unsaved snapshot; at onStop the overlay is removed and the not-saved toast
		// is shown.
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		a.onStop(); // as the system does after finish
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(overlay));
		assertEquals(app.getString(R.string.console_snapshot_not_save), ShadowToast.getTextOfLatestToast());
	}
}
