/*
 * Drives the local-video screen against a temporary storage root holding two videos in Movies and
 * a video plus a text file in Camera, so the screen should find three videos in two folders. Every
 * test starts the screen through start, which waits for any earlier load to end and then for both
 * the folder list on page 0 and the video grid on page 1 to fill. Helpers open popup-menu items,
 * press dialog buttons and send back keys, each then calling Device.run(10) so posted work reaches
 * the views before they are read. Files are checked on disk after renames, deletes and hiding.
 */
package com.dorritro.client.ui.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.PrefsActivity;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.client.ui.mipush.NotifyInfo;
import com.dorritro.core.localVideo.LocalVideoCoreImpl;
import com.dorritro.framework.util.pref.CommonPref;
import com.dorritro.testing.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File movies, camera;
    private LocalVideoActivity activity;

    @Before
    public void setUp() throws IOException {
        // notes.txt is not a video, so every count below is three videos, not four.
        File root = Device.mountStorage(tmp.newFolder("sd"));
        movies = new File(root, "Movies");
        camera = new File(root, "Camera");
        Device.files(root, "Movies/alpha.mp4", "Movies/beta.mkv", "Camera/clip.mp4", "Camera/notes.txt");
    }

    /** Starts the screen by component once no load of an earlier test runs (a new one would be dropped). */
    static LocalVideoActivity startScreen(Intent intent) throws Exception {
        // The static flag is read by reflection; waiting for it to drop keeps a load left running
        // by the previous test from swallowing this screen's load.
        Device.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(LocalVideoCoreImpl.class, "mStartLoadData"));
        return (LocalVideoActivity) Device.start(intent.setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), LocalVideoActivity.class)));
    }

    /** Starts the screen and waits (in real time, the clock stands) for the load. */
    private LocalVideoActivity start(Intent intent) throws Exception {
        activity = startScreen(intent);
        // Both pages must have rows, because tests read the folder list and the grid right after
        // start returns.
        Device.waitFor(() -> groups().getExpandableListAdapter().getGroupCount() > 0 && grid().getAdapter().getCount() > 0);
        return activity;
    }

    private ExpandableListView groups() {
        return (ExpandableListView) activity.findViewById(R.id.filedir_list);
    }

    private ListView grid() {
        return (ListView) activity.findViewById(R.id.video_list);
    }

    private List<String> texts(View v) {
        Device.run(10);
        return Device.texts(v);
    }

    private void menu(int id) {
        // Clicks every view whose text is "Menu"; the popup it opens is then taken from
        // ShadowPopupMenu.
        for (View v : Device.views(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && "Menu".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's click listener is called directly with the item for id, rather than tapping a
        // row in the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        Device.run(10);
    }

    private static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(10);
    }

    private void back() {
        // The key goes straight to onKeyDown, so the activity's own back handling runs, edit-mode
        // exit and rating prompt included.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.run(10);
    }

    @Test
    public void foldersListWithCountsAndVideosWithSizeAndDurationAndAllVideosTwoARow() throws Exception {
        start(new Intent());
        List<String> page0 = texts(groups());
        assertTrue(page0.contains("Movies") && page0.contains("2 videos") && page0.contains("1 videos"));
        // Each folder row gives two texts, name then count, so half the index is the group
        // position; for [Camera, 1 videos, Movies, 2 videos], "Movies" is at 2 and group 1 is
        // expanded.
        groups().expandGroup(page0.indexOf("Movies") / 2);
        List<String> opened = texts(groups());
        assertTrue(opened.toString(), opened.contains("2.00KB") && opened.contains("00:00"));
        assertTrue(opened.toString().contains(".alpha.mp4"));
        assertEquals(2, grid().getAdapter().getCount());
        // With two videos in a row, the first grid row holds two cells of name plus "duration
        // size" (4 texts) and the second row one cell (2 texts): three videos in rows of two.
        assertTrue(texts(grid().getChildAt(0)).contains("00:00  2.00KB"));
        assertEquals(4, texts(grid().getChildAt(0)).size());
        assertEquals(2, texts(grid().getChildAt(1)).size());
    }

    @Test
    public void tapPlaysInThePlayerAndLongPressOpensThePopup() throws Exception {
        // The percent sign in the name checks that AppConfig.playUrl gets the file path unchanged.
        File video = new File(movies, "50% alpha.mp4");
        new File(movies, "alpha.mp4").renameTo(video);
        start(new Intent());
        int movieGroup = texts(groups()).indexOf("Movies") / 2;
        groups().expandGroup(movieGroup);
        Device.run(10);
        // After expanding, the list's rows mix group and child rows; movieGroup + 2 is the second
        // child of Movies either way: group 0 gives [Movies, child, child, Camera] and group 1
        // gives [Camera, Movies, child, child], which matches playingIndex 1.
        View child = groups().getChildAt(movieGroup + 2);
        child.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaDisplayActivity.class.getName(), play.getComponent().getClassName());
        // The play list holds only the tapped folder's two videos.
        assertEquals(2, MainActivity.localVideoList.size());
        assertEquals(1, AppConfig.playingIndex);
        assertEquals(1, AppConfig.playType);
        assertFalse(Device.start(play).isFinishing());
        assertEquals(video.getPath(), AppConfig.playUrl);

        child.performLongClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play full screen", popup.getListView().getAdapter().getItem(0));
        assertEquals("Delete", popup.getListView().getAdapter().getItem(3));
        shadowOf(popup).clickOnItem(1);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("alpha.mp4"));
    }

    @Test
    public void editConsoleSelectsAllRenamesWithOneCheckedDeletesAndBackLeaves() throws Exception {
        start(new Intent());
        menu(R.id.menu_edit);
        View page0 = (View) groups().getParent();
        assertEquals(View.VISIBLE, page0.findViewById(R.id.edit_layout).getVisibility());
        page0.findViewById(R.id.allselete_layout).performClick();
        // With every folder checked, delete is enabled but rename stays disabled, since rename
        // needs exactly one checked item.
        assertEquals(enabled(), this.<TextView>find(page0, R.id.delete_text).getCurrentTextColor());
        assertEquals(disabled(), this.<TextView>find(page0, R.id.edit_rename_text).getCurrentTextColor());
        back();
        assertEquals(View.GONE, page0.findViewById(R.id.edit_layout).getVisibility());
        assertFalse(FileDirectoryListFragment.getEditMode());

        // The second pager page holds the grid; it gets its own edit mode.
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.localvideo_pager).setCurrentItem(1);
        menu(R.id.menu_edit);
        View page1 = (View) grid().getParent();
        // container1_touch is the first cell of the row, so exactly one video is checked and
        // rename turns enabled.
        grid().getChildAt(0).findViewById(R.id.container1_touch).performClick();
        assertEquals(enabled(), this.<TextView>find(page1, R.id.edit_rename_text).getCurrentTextColor());
        String first = texts(grid().getChildAt(0)).get(0);
        page1.findViewById(R.id.edit_rename_layout).performClick();
        for (View v : Device.views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())) {
            if (v instanceof EditText) {
                // The rename field starts with the checked video's name, the first text of its
                // cell.
                assertEquals(first, ((EditText) v).getText().toString());
                ((EditText) v).setText("renamed.mp4");
            }
        }
        positive();
        // The test does not fix which video comes first in the grid, so the folder is picked from
        // the old name: only clip.mp4 lives in Camera.
        final File renamed = new File(new File(first).getName().equals("clip.mp4") ? camera : movies, "renamed.mp4");
        assertTrue(renamed.exists());
        Device.waitFor(() -> texts(grid()).contains("renamed.mp4"));
        // A finished rename leaves edit mode.
        assertFalse(VideoListFragment.getEditMode());

        menu(R.id.menu_edit);
        page1.findViewById(R.id.allselete_layout).performClick();
        page1.findViewById(R.id.delete_layout).performClick();
        positive();
        // Select all then delete removes the files on disk, not only the rows.
        assertFalse(renamed.exists() || new File(movies, "beta.mkv").exists());
        Device.waitFor(() -> grid().getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

    private int enabled() {
        return activity.getResources().getColor(R.color.color_text_editconsol_enable);
    }

    private int disabled() {
        return activity.getResources().getColor(R.color.color_text_editconsol_disable);
    }

    @Test
    public void chooseFolderListsFoldersAndHidesTheUncheckedOne() throws Exception {
        start(new Intent());
        menu(R.id.menu_choose_folder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title counts only videos: two folders, three videos.
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("(2 folders, 3 videos)"));
        int cam = 0;
        // Folder order in the dialog is not fixed, so the Camera entry is searched by its path
        // prefix.
        while (!dialog.getListView().getAdapter().getItem(cam).toString().startsWith(camera.getPath())) {
            cam++;
        }
        assertEquals(camera.getPath() + "/ (1)", dialog.getListView().getAdapter().getItem(cam));
        // Entries start checked; clicking Camera unchecks it, and confirming hides it by creating
        // a .hide directory inside it.
        shadowOf(dialog).clickOnItem(cam);
        positive();
        assertTrue(new File(camera, ".hide").isDirectory());
        Device.waitFor(() -> groups().getExpandableListAdapter().getGroupCount() == 1);
        // Only the two Movies videos remain, which fill one grid row.
        assertEquals(1, grid().getAdapter().getCount());
        assertFalse(texts(grid()).toString().contains("clip.mp4"));
    }

    @Test
    public void settingsMenuOpensTheSettingsScreen() throws Exception {
        start(new Intent());
        menu(R.id.menu_setting);
        assertEquals(PrefsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storagePanelShowsUsedSpaceThenVideoSummaryThenHides() throws Exception {
        start(new Intent());
        TextView tip = activity.findViewById(R.id.sdcard_tip);
        // The Device.run steps add up to marks after start: storage text at 1 s and still at 20 s,
        // the video summary at 21 s, the panel still shown at 35 s and hidden at 36 s.
        Device.run(1000);
        assertTrue(tip.getText().toString().startsWith("Storage: "));
        Device.run(19000);
        assertTrue(tip.getText().toString().startsWith("Storage: "));
        Device.run(1000);
        // Three videos in two folders from setUp, none hidden yet.
        assertEquals("Found 3 videos in 2 folders, 0 folders hidden", tip.getText().toString());
        Device.run(14000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sdcard).getVisibility());
        Device.run(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.sdcard).getVisibility());
    }

    @Test
    public void secondBackAfterFiveStartsAsksForARatingAndAcceptOpensTheStore() throws Exception {
        // Five stored uses and a prompt count of 1 put this start on the sixth use, one past 1 ×
        // 5.
        CommonPref.instance().putInt(LocalVideoActivity.PREF_DEFAULT_USE_TIMES, 5);
        CommonPref.instance().putInt(LocalVideoActivity.PREF_DEFAULT_POP_COM_COUNT, 1);
        CommonPref.instance().putBoolean(LocalVideoActivity.PREF_DEFAULT_USER_COMMENR, false);
        start(new Intent());
        Device.run(1000); // this start is the sixth
        back();
        back();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        // Showing the prompt raises the prompt count from 1 to 2, which raises the bar for the
        // next prompt.
        assertEquals(2, CommonPref.instance().getInt(LocalVideoActivity.PREF_DEFAULT_POP_COM_COUNT, 1));
        positive();
        // Accepting stores that the user rated, which stops later prompts.
        assertTrue(CommonPref.instance().getBoolean(LocalVideoActivity.PREF_DEFAULT_USER_COMMENR, false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getData().toString());
        // Going to the store leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushedNoticeOfTypeZeroPlaysItsLink() throws Exception {
        NotifyInfo info = new NotifyInfo();
        info.type = 0;
        info.skiplink = "http://example.com/live/clip.mp4";
        // The notice rides in as the "info" extra; type 0 makes the screen start the player on
        // skiplink at once, marked as coming from outside.
        start(new Intent().putExtra("info", info));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaDisplayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(info.skiplink, play.getData().toString());
        assertTrue(AppConfig.isFromExternal);
        assertFalse(Device.start(play).isFinishing());
    }

    private boolean rates(int uses, int prompts, boolean network) throws Exception {
        CommonPref.instance().putInt(LocalVideoActivity.PREF_DEFAULT_USE_TIMES, uses);
        CommonPref.instance().putInt(LocalVideoActivity.PREF_DEFAULT_POP_COM_COUNT, prompts);
        // With network, the current active network is set back unchanged; without, it is set to
        // null.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(network
                ? app.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo() : null);
        // gotoMarket is private, so it is called by reflection; it decides whether the rating
        // prompt is due and returns that choice.
        java.lang.reflect.Method gotoMarket = LocalVideoActivity.class.getDeclaredMethod("gotoMarket");
        gotoMarket.setAccessible(true);
        return (Boolean) gotoMarket.invoke(activity);
    }

    @Test
    public void ratingPromptNeedsMoreUsesThanPromptsTimesFiveANetworkAndNoRatingYet() throws Exception {
        CommonPref.instance().putBoolean(LocalVideoActivity.PREF_DEFAULT_USER_COMMENR, false);
        start(new Intent());
        // Uses must exceed prompts × 5: 5 is not over 1 × 5 but 6 is, and 10 is not over 2 × 5 but
        // 11 is. Each rates call sets the prompt count again, so the bump to 2 after a prompt does
        // not carry over into the next check.
        assertFalse(rates(5, 1, true));
        assertTrue(rates(6, 1, true));
        assertEquals(2, CommonPref.instance().getInt(LocalVideoActivity.PREF_DEFAULT_POP_COM_COUNT, 1));
        assertFalse(rates(10, 2, true));
        assertTrue(rates(11, 2, true));
        // No network blocks the prompt even far above the bar, and so does a stored rating.
        assertFalse(rates(99, 1, false));
        CommonPref.instance().putBoolean(LocalVideoActivity.PREF_DEFAULT_USER_COMMENR, true);
        assertFalse(rates(99, 1, true));
    }
}
