/*
 * Drives page 1 of the local video screen under Robolectric. setUp puts three empty .mp4 files in
 * Movies on a temporary mounted storage, starts LocalVideoActivity, waits for the list to fill in
 * the background, and takes the page's VideoListFragment from the pager. The edit tests call the
 * fragment's edit methods directly and read its public counter and check array, and they judge a
 * button's state by its text colour. The popup test sends real touch events and moves the looper
 * clock through Device.run, so its timing depends on that clock and not on real time.
 */
package com.dorritro.client.ui.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.client.ui.localvideo.console.FloatDisplayController;
import com.dorritro.client.ui.localvideo.console.FloatDisplayViewIndex;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.testing.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The edit console's counts and button states, and the popup's play entry, on page 1. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoBaseFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Serves the colour lookup in enabled, the play_mode preference and the queue of started
     * activities that the popup test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoListFragment page;
    private ListView grid;

    @Before
    public void setUp() throws Exception {
        // Storage must be mounted before the activity starts, because the list is read from it.
        File movies = new File(Device.mountStorage(tmp.newFolder("sd")), "Movies");
        movies.mkdirs();
        for (String name : new String[] {"a.mp4", "b.mp4", "c.mp4"}) {
            new File(movies, name).createNewFile();
        }
        // startScreen is given an empty Intent, so any launch extras are absent.
        LocalVideoActivity activity = LocalVideoActivityTest.startScreen(new Intent());
        grid = (ListView) activity.findViewById(R.id.video_list);
        // The list loads off the main thread, so waitFor polls it in real time. The three files
        // show up as 2 adapter entries, and the touch test below works through those entries.
        Device.waitFor(() -> grid.getAdapter().getCount() == 2);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment at position 1 of localvideo_pager.
        page = (VideoListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.localvideo_pager + ":1");
    }

    @After
    public void tearDown() {
        // mCurrentNumber is static, and the popup test raises it to 1. Resetting it keeps that
        // value from reaching the next test's assertions.
        FloatDisplayViewIndex.mCurrentNumber = 0;
    }

    /**
     * A button counts as enabled when its text colour equals color_text_editconsol_enable; nothing
     * else about the view is checked.
     */
    private boolean enabled(TextView button) {
        return button.getCurrentTextColor() == app.getResources().getColor(R.color.color_text_editconsol_enable);
    }

    @Test
    public void selectAllChecksEveryVideoAndAgainClearsThem() {
        // Edit mode starts only when the argument is "VideoListFragment"; see the second test.
        page.getEditBtnOnclick("VideoListFragment");
        // The call toggles: with 3 videos the first call checks all of them (total 3, index 2
        // set), the second unchecks them all (total 0).
        page.onClickAllSeletorButton(3);
        assertEquals(3, page.mCheckBoxSelectedTotalNum);
        assertTrue(page.mCheckBoxSelected.get(2));
        page.onClickAllSeletorButton(3);
        assertEquals(0, page.mCheckBoxSelectedTotalNum);
        assertFalse(page.mCheckBoxSelected.get(0));
        // From an empty selection, a count of 1 leaves exactly one video checked, which is what
        // turns rename on.
        page.onClickAllSeletorButton(1);
        assertTrue(enabled(page.mRenameText));
    }

    @Test
    public void deleteNeedsOneCheckedAndRenameExactlyOne() {
        // Another fragment's name leaves the static edit mode off.
        page.getEditBtnOnclick("FileDirectoryListFragment");
        assertFalse(VideoListFragment.getEditMode());
        page.getEditBtnOnclick("VideoListFragment");
        assertFalse(enabled(page.mDeleteText) || enabled(page.mRenameText));
        // Delete needs at least one checked video and rename exactly one: 1 checked turns both on,
        // and 2 checked leaves only delete on.
        page.seletorCheckBox(0, true);
        assertTrue(enabled(page.mDeleteText) && enabled(page.mRenameText));
        page.seletorCheckBox(1, true);
        assertTrue(enabled(page.mDeleteText));
        assertFalse(enabled(page.mRenameText));
        page.seletorCheckBox(1, false);
        page.seletorCheckBox(0, false);
        // Unchecking index 0 a second time leaves the total at 0 rather than -1.
        page.seletorCheckBox(0, false);
        assertEquals(0, page.mCheckBoxSelectedTotalNum);
        assertFalse(enabled(page.mDeleteText) || enabled(page.mRenameText));
    }

    /** A finger held on the row's first video, then lifted: the popup opens and no tap follows. */
    private AlertDialog popup(int row) {
        // Touches the container1_touch view of the given list row. Down at time 0 and up at time
        // 1000 at the same point is a hold with no movement. Running the looper 1000 ms between
        // them lets the long-press fire, and the 100 ms after the up lets the dialog show before
        // the latest one is read.
        View cell = grid.getChildAt(row).findViewById(R.id.container1_touch);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Device.run(1000);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Device.run(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void popupPlaysFloatingOrFullScreenBySetting() {
        // Play mode "0" makes the popup's first item open a floating window.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("play_mode", "0").commit();
        AlertDialog dialog = popup(0);
        assertEquals("Play in a floating window", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // One floating window is now open.
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        FloatDisplayViewIndex floating = FloatDisplayController.instance().getFloatDisplayView();
        assertNotNull(floating);
        VideoInfo third = ((VideoListAdapter) grid.getAdapter()).getOriginal().get(2);
        // The floating window's playlist follows the adapter's original order: the third video
        // sits at index 2.
        assertEquals(2, floating.getPlayListIndex(new File(third.path, third.name).getPath()));
        // Playing another video from row 1 still leaves one floating window and starts no
        // activity.
        shadowOf(popup(1)).clickOnItem(0);
        assertEquals(1, FloatDisplayViewIndex.mCurrentNumber);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Play mode "1" changes the first item to full screen, which starts MediaDisplayActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("play_mode", "1").commit();
        dialog = popup(0);
        assertEquals("Play full screen", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        assertEquals(MediaDisplayActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
