/*
 * Drives MainActivity's local and online tabs under Robolectric, on storage mounted from a
 * temporary folder. It covers tapping and long-pressing cells, edit mode, the folder chooser,
 * settings and the web address page. The local list is filled by a background scan, so waitForList
 * waits for the expected size before any cell is touched. Dialogs, popup menus and started
 * activities are reached through Robolectric's shadows, and each activity result is handed back to
 * main by hand as the system would.
 */
package com.dorritro.android.player.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorritro.android.player.media.library.PlayHistory;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.perfs.PrefsActivity;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.testing.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File movies, camera;
	private MainActivity main;

	@Before
	public void setUp() throws IOException {
		// Two folders: Camera with one video and Movies with two, so the list starts at three.
		File root = Device.mountStorage(tmp.newFolder("sd"));
		movies = new File(root, "Movies");
		camera = new File(root, "Camera");
		Device.files(root, "Movies/alpha.mp4", "Movies/beta.mkv", "Camera/clip.mp4");
		// the lists are static: a process of the app starts with them empty
		MainActivity.localVideoList.clear();
		MainActivity.onlineVideoList.clear();
	}

	/** Starts the launcher, follows it to the browser and waits for the scan. */
	private MainActivity launch() {
		Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		main = (MainActivity) Device.follow();
		waitForList(3);
		return main;
	}

	private void waitForList(int size) {
		// Waits for the scan, then runs 200 ms so the grid shows the new list before the size is
		// checked.
		Device.waitFor(() -> MainActivity.localVideoList.size() == size);
		Device.run(200);
		assertEquals(size, MainActivity.localVideoList.size());
	}

	private static View cell(GridView grid, int position) {
		// Only visible cells are children, so the position is made relative to the first visible
		// one.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static void tap(GridView grid, int position) {
		// A normal item click on the cell, then 100 ms for what it starts.
		grid.performItemClick(cell(grid, position), position, position);
		Device.run(100);
	}

	/** Long-presses a cell and returns the "open as" dialog. Robolectric's showDialog keeps the
	 * dialog it built despite onPrepareDialog's removeDialog, so it is dropped here first. */
	private AlertDialog longPress(GridView grid, int position) {
		main.removeDialog(MainActivity.DIALOG_OPENAS);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, position), position, position);
		Device.run(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(AlertDialog dialog, int entry) {
		// Open-as entries: 0 plays, 1 shows info, 2 renames, 3 deletes.
		shadowOf(dialog).clickOnItem(entry);
		Device.run(100);
	}

	private static void confirm() {
		// The positive button of the latest dialog, then 300 ms for file and list work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.run(300);
	}

	private void menu(int id) {
		// MENU up opens the popup menu; the item is then picked by id.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
		Device.run(100);
	}

	private ShadowActivity.IntentForResult started() {
		// Each call takes the next activity started for a result.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private String name(int index) {
		return ((VideoItem) MainActivity.localVideoList.get(index)).getFileName();
	}

	private void setPref(String key, String value) {
		// commit writes at once, so MainActivity reads the value on its next look.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	@Test
	public void tapPlaysTheLocalListFromTheTappedIndex() throws IOException {
		// The new file sorts first in Movies, so the list is clip.mp4 from Camera, then "50%
		// off.mp4", alpha.mp4 and beta.mkv.
		Device.files(movies, "50% off.mp4");
		Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		main = (MainActivity) Device.follow();
		waitForList(4);
		assertTrue(Device.texts(main.localGridView).contains("beta.mkv"));
		tap(main.localGridView, 1);
		ShadowActivity.IntentForResult play = started();
		assertEquals(MediaDisplayActivity.class.getName(), play.intent.getComponent().getClassName());
		// Request code 0 for playing a local item; type 1 and index 1 are left in AppConfig.
		assertEquals(0, play.requestCode);
		assertEquals(1, AppConfig.playType);
		assertEquals(1, AppConfig.playingIndex);
		// The player keeps running and plays the file path with its % and space intact.
		assertFalse(Device.start(play.intent).isFinishing());
		assertEquals(new File(movies, "50% off.mp4").getPath(), AppConfig.playUrl);
	}

	@Test
	public void openAsEntriesPlayFloatShowInfoRenameAndDelete() {
		// play_mode 0 plays in the floating console inside the browser; play_mode 1 below starts
		// the player activity.
		setPref("play_mode", "0");
		launch();
		choose(longPress(main.localGridView, 0), 0);
		assertNotNull(main.consoleView.getParent());
		Device.run(500);
		assertTrue(main.consoleView.isPlaying());
		main.consoleView.close();
		assertNull(main.consoleView.getParent());
		assertFalse(main.consoleView.isPlaying());

		choose(longPress(main.localGridView, 0), 1);
		// The info dialog's message names the file.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("clip.mp4"));

		choose(longPress(main.localGridView, 0), 2);
		EditText field = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edittext);
		// The field holds the name without its extension, and the extension is kept on rename.
		assertEquals("clip", field.getText().toString());
		field.setText("renamed");
		confirm();
		assertTrue(new File(camera, "renamed.mp4").exists());
		assertFalse(new File(camera, "clip.mp4").exists());
		assertEquals("renamed.mp4", name(0));

		choose(longPress(main.localGridView, 0), 3);
		confirm();
		assertFalse(new File(camera, "renamed.mp4").exists());
		assertEquals(2, MainActivity.localVideoList.size());
		assertEquals("alpha.mp4", name(0));
		// Folder counts are updated in the background, so the test waits until only Movies is
		// counted.
		Device.waitFor(() -> PlayHistory.getFolderCounts().size() == 1);
		folderChooser();
		assertArrayEquals("the chooser counts what is left", new String[] { movies.getPath() + "/ (2)" }, main.folderNames);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		setPref("play_mode", "1");
		// With play_mode 1 the same entry starts the player activity.
		choose(longPress(main.localGridView, 0), 0);
		assertEquals(MediaDisplayActivity.class.getName(), started().intent.getComponent().getClassName());
	}

	@Test
	public void editModeChecksSelectsAllRenamesDeletesAndBackLeaves() {
		launch();
		menu(R.id.menu_edit);
		assertEquals(View.VISIBLE, main.editLayout.getVisibility());
		// Alpha 95 shows a button that is off and 255 one that is on; rename is only on with
		// exactly one item checked.
		assertEquals(95, main.deleteButton.getImageAlpha());
		tap(main.localGridView, 0);
		assertEquals(1, main.localCheckedCount);
		assertEquals(255, main.deleteButton.getImageAlpha());
		assertEquals(255, main.renameButton.getImageAlpha());
		tap(main.localGridView, 2);
		assertEquals(2, main.localCheckedCount);
		assertEquals(95, main.renameButton.getImageAlpha());
		main.renameLayout.performClick();
		assertNull("rename needs exactly one checked", ShadowAlertDialog.getLatestAlertDialog());
		tap(main.localGridView, 2);
		assertEquals(1, main.localCheckedCount);

		// Select all checks every item, and a second press clears them all.
		main.selectAllLayout.performClick();
		assertEquals(3, main.localCheckedCount);
		main.selectAllLayout.performClick();
		assertEquals(0, main.localCheckedCount);
		assertEquals(95, main.deleteButton.getImageAlpha());

		// Index 1 is alpha.mp4, renamed to first.mp4.
		tap(main.localGridView, 1);
		main.renameLayout.performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edittext)).setText("first");
		confirm();
		assertTrue(new File(movies, "first.mp4").exists());

		// The renamed item stays checked, so tapping index 2 checks beta.mkv too and both are
		// deleted together.
		tap(main.localGridView, 2);
		main.deleteLayout.performClick();
		confirm();
		assertFalse(new File(movies, "first.mp4").exists());
		assertFalse(new File(movies, "beta.mkv").exists());
		// Deleting leaves edit mode.
		assertEquals(1, MainActivity.localVideoList.size());
		assertEquals(View.GONE, main.editLayout.getVisibility());

		menu(R.id.menu_edit);
		// In edit mode back only leaves edit mode; the activity stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.localEditMode);
		assertEquals(View.GONE, main.editLayout.getVisibility());
		assertFalse(main.isFinishing());
	}

	private AlertDialog folderChooser() {
		menu(R.id.menu_choose_folder);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void uncheckedFolderIsHiddenAndComesBackWhenChecked() {
		launch();
		AlertDialog dialog = folderChooser();
		ListView folders = dialog.getListView();
		// Each entry is the folder path, a slash and its count; Camera comes first and both start
		// checked.
		assertEquals(camera.getPath() + "/ (1)", folders.getAdapter().getItem(0));
		assertTrue(main.folderChecked[0] && main.folderChecked[1]);
		// Unchecking Movies and confirming creates a .hide directory in it, and the rescan lists
		// Camera's file alone.
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		confirm();
		assertTrue(new File(movies, ".hide").isDirectory());
		waitForList(1);
		assertEquals("clip.mp4", name(0));

		folderChooser();
		assertEquals("a hidden folder is still offered", movies.getPath() + "/ (2)", main.folderNames[1]);
		assertFalse(main.folderChecked[1]);
		// Cancel leaves the folder hidden as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(movies, ".hide").isDirectory());

		folders = folderChooser().getListView();
		// Checking it again removes .hide, and the rescan brings the three files back.
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		confirm();
		assertFalse(new File(movies, ".hide").exists());
		waitForList(3);
	}

	@Test
	public void settingsChangeOfGridModeRelaysBothGrids() {
		launch();
		int columns = main.localGridView.getNumColumns();
		menu(R.id.menu_setting);
		ShadowActivity.IntentForResult settings = started();
		assertEquals(PrefsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1, settings.requestCode);
		Activity prefs = Device.start(settings.intent);
		// grid_mode 1 means one column fewer, in both grids.
		setPref("grid_mode", "1");
		prefs.finish();
		// The settings result is handed back to main as the system would, with request code 1.
		shadowOf(main).receiveResult(settings.intent, shadowOf(prefs).getResultCode(), null);
		Device.run(100);
		assertEquals(columns - 1, main.localGridView.getNumColumns());
		assertEquals(columns - 1, main.onlineGridView.getNumColumns());
	}

	private AddWebAddressPage addPage(int requestCode) {
		// Request code 2 adds an address, 3 edits one.
		ShadowActivity.IntentForResult add = started();
		assertEquals(requestCode, add.requestCode);
		return (AddWebAddressPage) Device.start(add.intent);
	}

	private String save(AddWebAddressPage page, String name, String url) {
		((EditText) page.findViewById(R.id.add_website_name_input)).setText(name);
		((EditText) page.findViewById(R.id.add_website_address_input)).setText(url);
		// The page's checks answer with a toast, returned so the message can be compared.
		page.findViewById(R.id.OK).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void returnFrom(AddWebAddressPage page, int requestCode) {
		assertTrue(page.isFinishing());
		// Passes the page's result back to main, which then shows the grid again.
		shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		Device.run(200);
	}

	@Test
	public void addressPageChecksInputAndTheOnlineTabKeepsPlaysEditsAndDeletes() {
		launch();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		menu(R.id.menu_add_webaddress);
		AddWebAddressPage page = addPage(2);
		// Checked in order: empty name, empty address, then a scheme that is not allowed. The page
		// stays open and the store stays empty (last index -1).
		assertEquals(app.getString(R.string.info_add_website_name_null), save(page, "", "http://a.tv/x"));
		assertEquals(app.getString(R.string.info_add_website_url_null), save(page, "News", ""));
		assertEquals(app.getString(R.string.info_onlinevideo_url_format_error), save(page, "News", "ftp://a.tv/x"));
		assertFalse(page.isFinishing());
		assertEquals(-1, MediaItemStore.getLastIndex());
		// rtsp is accepted and the page finishes.
		save(page, "News", "rtsp://a.tv/live");
		returnFrom(page, 2);
		assertTrue(Device.texts(main.onlineGridView).contains("News"));

		launch();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The saved address plus, at index 1, the cell that opens the add page.
		assertEquals(2, MainActivity.onlineVideoList.size());
		assertEquals("News", MediaItemStore.getTitle(0));
		tap(main.onlineGridView, 1);
		page = addPage(2);
		// An address already saved is refused and the page stays open.
		save(page, "Again", "rtsp://a.tv/live");
		assertFalse("an address is kept once", page.isFinishing());

		tap(main.onlineGridView, 0);
		ShadowActivity.IntentForResult play = started();
		assertEquals("rtsp://a.tv/live", play.intent.getData().toString());
		// A saved address plays with type 8 and its URL as the intent data.
		assertEquals(8, AppConfig.playType);

		AlertDialog openAs = longPress(main.onlineGridView, 0);
		// Online cells offer four entries; entry 2 opens the page with request 3, filled with the
		// address.
		assertEquals(4, openAs.getListView().getAdapter().getCount());
		choose(openAs, 2);
		page = addPage(3);
		assertEquals("rtsp://a.tv/live", ((EditText) page.findViewById(R.id.add_website_address_input)).getText().toString());
		save(page, "Sports", "http://b.tv/s.m3u8");
		returnFrom(page, 3);
		assertTrue(Device.texts(main.onlineGridView).contains("Sports"));

		// Entry 3 deletes the address after confirmation, leaving the store empty.
		choose(longPress(main.onlineGridView, 0), 3);
		confirm();
		assertEquals(-1, MediaItemStore.getLastIndex());

		// The add cell moves from index 0 to 1 as entries are added.
		for (int i = 0; i < 2; i++) {
			tap(main.onlineGridView, i);
			page = addPage(2);
			save(page, "Entry" + i, "http://c.tv/" + i);
			returnFrom(page, 2);
		}
		menu(R.id.menu_edit);
		// Select all checks the two saved addresses, not the add cell, and deleting them leaves
		// that cell alone.
		main.selectAllLayout.performClick();
		assertEquals(2, main.onlineCheckedCount);
		main.deleteLayout.performClick();
		confirm();
		assertEquals(-1, MediaItemStore.getLastIndex());
		assertEquals(1, MainActivity.onlineVideoList.size());
	}

	@Test
	public void tabSwitchMovesCursorAndTitleAndTheLastTabComesBack() {
		// Built directly rather than through the launcher; the tab saved below is read on the next
		// launch.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForList(3);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals(app.getString(R.string.tab_online_video), main.titleText.getText().toString());
		// A tab change animates the cursor and changes the title.
		assertNotNull(main.cursorView.getAnimation());
		assertEquals(1, main.currentTab);
		// MainActivity saves the tab in onDestroy, which ends the app (onTerminate): the test
		// does not destroy it, it saves the tab as onDestroy does and starts the screen again.
		PerfsInitializer.putInt("tab_index", main.currentTab);

		launch();
		// The saved tab and its title come back on launch.
		assertEquals(1, main.currentTab);
		assertEquals(app.getString(R.string.tab_online_video), main.titleText.getText().toString());
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertEquals(app.getString(R.string.tab_local_video), main.titleText.getText().toString());
	}
}
