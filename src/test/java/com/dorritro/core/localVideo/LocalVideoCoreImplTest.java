/*
 * Tests LocalVideoCoreImpl through CoreManager on a temporary mounted storage. A client records
 * each video list, folder list and edit click, and checks which thread delivers them. A load calls
 * getVideoInfoList and polls until both a video list and a folder list have arrived and the
 * private static mStartLoadData flag is false; the flag is static, so setUp first waits out any
 * load left from an earlier test. Database state is set up and checked straight through the
 * ORMLite Dao, with ids built as name.hashCode() + path.hashCode().
 */
package com.dorritro.core.localVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorritro.core.CoreManager;
import com.dorritro.core.db.DbManager;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.StorageUtil;
import com.dorritro.framework.util.pref.CommonPref;
import com.dorritro.testing.Device;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoCoreImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private ILocalVideoCore core;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * load clears this list. One load adds one video list here and one folder list to dirs, and
     * load returns the first.
     */
    private final List<List<VideoInfo>> lists = new ArrayList<List<VideoInfo>>();
    private final List<List<VideoDriInfo>> dirs = new ArrayList<List<VideoDriInfo>>();
    private final List<String> edits = new ArrayList<String>();
    /**
     * Stays false only while every callback runs on the main looper; the first test asserts it.
     */
    private boolean offMainThread;

    private final ILocalVideoClient client = new ILocalVideoClient() {
        public void onGetVideoInfoList(List<VideoInfo> videoInfoList) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            lists.add(videoInfoList);
        }

        public void onGetVideoInfoDirList(List<VideoDriInfo> videoDriInfoList) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            dirs.add(videoDriInfoList);
        }

        public void getEditBtnOnclick(String propty) {
            edits.add(propty);
        }
    };

    @Before
    public void setUp() throws Exception {
        root = Device.mountStorage(tmp.newFolder("sdcard"));
        // mStartLoadData is static and outlives a test, so a load still running from the previous
        // test would answer this test's client.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !loading();
            }
        });
        core = CoreManager.getCore(ILocalVideoCore.class);
        // tearDown removes the client, so later calls never record into a finished test's lists.
        CoreManager.addClient(client);
        // The one-time background scan 5 s after a database load would outlive the test.
        ReflectionHelpers.setStaticField(LocalVideoCoreImpl.class, "mNeedScanSDCardInBg", false);
    }

    @After
    public void tearDown() {
        CoreManager.removeClient(client);
    }

    @Test
    public void firstLoadScansSavesEachVideoAndHandsClientsVideosAndFolders() throws Exception {
        // Expected: a.mp4 and b.MKV (upper-case extension) in Movies, and e.avi at the root.
        // notes.txt is not a video, and the Android/data and .thumbs folders are skipped.
        file("Movies/a.mp4");
        file("Movies/b.MKV");
        file("Movies/notes.txt");
        file("Android/data/c.mp4");
        file(".thumbs/d.mp4");
        file("e.avi");
        // The database starts empty, so this load scans the storage.
        List<VideoInfo> videos = load(false, false);
        assertEquals(new HashSet<String>(Arrays.asList("a.mp4", "b.MKV", "e.avi")), names(videos));
        // Rows are saved after the list is delivered, so the test waits for the count to reach 3
        // instead of reading it at once.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dao().countOf() == 3;
            }
        });
        // Folder path to video count: Movies holds 2 and the storage root 1, and the skipped
        // folders are absent.
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (VideoDriInfo dri : dirs.get(0)) {
            counts.put(dri.path, dri.count);
        }
        Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put(root.getPath() + "/Movies", 2);
        expected.put(root.getPath(), 1);
        assertEquals(expected, counts);
        assertFalse(offMainThread);
    }

    @Test
    public void laterLoadDeletesGoneRowsAndHidesFoldersHoldingHideDir() throws Exception {
        // This row's file is never created, so the load must delete it from the database.
        VideoInfo gone = row(new File(root, "Movies/gone.mp4"));
        dao().create(gone);
        dao().create(row(file("Movies/a.mp4")));
        dao().create(row(file("Secret/h.mp4")));
        // The ".hide" directory inside Secret marks its video isHide and its folder not shown,
        // while the video still appears in the list.
        new File(root, "Secret/.hide").mkdir();
        List<VideoInfo> videos = load(false, false);
        assertEquals(new HashSet<String>(Arrays.asList("a.mp4", "h.mp4")), names(videos));
        assertNull(dao().queryForId(gone.videoId));
        for (VideoInfo v : videos) {
            assertEquals(v.name.equals("h.mp4"), v.isHide);
        }
        for (VideoDriInfo dri : dirs.get(0)) {
            assertEquals(!dri.path.endsWith("Secret"), dri.isShow);
        }
    }

    @Test
    public void renamingFolderMovesRowsWithScannerIdsAndDeletingRemovesRows() throws Exception {
        File a = file("Old/a.mp4");
        dao().create(row(a));
        dao().create(row(file("Old/b.mp4")));
        dao().create(row(file("Keep/c.mp4")));
        final String newPath = new File(root, "New").getPath();
        // Renames the folder's rows in the database. Only the rows are checked here; the files on
        // disk stay in Old.
        core.renameVideoDri(a.getParent(), newPath);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dao().queryForEq("path", newPath).size() == 2;
            }
        });
        for (VideoInfo v : dao().queryForEq("path", newPath)) {
            // The ids are rebuilt from the new path with the same sum that row uses.
            assertEquals(v.name.hashCode() + newPath.hashCode(), v.videoId);
        }
        assertTrue(dao().queryForEq("path", a.getParent()).isEmpty());
        // Deletes only the two moved rows; the Keep row must survive.
        core.deleteVideoInfo(dao().queryForEq("path", newPath));
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dao().countOf() == 1;
            }
        });
        assertEquals("c.mp4", dao().queryForAll().get(0).name);
    }

    @Test
    public void editClickReachesRegisteredClientsOnly() {
        // editBtnOnclick reaches clients at once, with no looper idle, and only those registered
        // at the time of the call.
        core.editBtnOnclick("VideoListFragment");
        CoreManager.removeClient(client);
        core.editBtnOnclick("FileDirectoryListFragment");
        assertEquals(Arrays.asList("VideoListFragment"), edits);
    }

    @Test
    public void requestWhileLoadRunsIsDropped() throws Exception {
        file("a.mp4");
        // The folder request arrives while the first load still runs, and only one video list may
        // result.
        core.getVideoInfoList(ctx, false, false, null);
        core.getVideoInfoDirList(ctx, false, false, null);
        awaitLoaded();
        // The pause and idle give a late second list time to arrive before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lists.size());
    }

    @Test
    public void forceFortySecondsAndFreeSpaceChooseScanOrDatabase() throws Exception {
        File x = file("x.mp4");
        file("y.mp4");
        // Fixes the stats of the mounted root, so the free space read next stays the same through
        // every case.
        ShadowStatFs.registerStats(root, 1000, 500, 500);
        long space = StorageUtil.getAvailableStroageSize(ctx);
        // {forceSearch, forceReloadDB, ms since the last scan, space change since the last load,
        // videos found: 2 by a scan, 1 from the database}
        long[][] cases = {{1, 0, 41000, 0, 2}, {1, 0, 39000, 0, 1}, {1, 1, 41000, 0, 1},
                {0, 0, 41000, 30720, 2}, {0, 0, 41000, 30719, 1}};
        // The database holds only x, so a scan finds 2 (x and y) and a database read finds 1. The
        // table shows that forceSearch scans only when the last scan is 41 s old, not 39 s old,
        // that forceReloadDB turns that scan into a database read, and that with no force a space
        // change of 30720 scans while 30719 does not.
        for (long[] c : cases) {
            dao().delete(dao().queryForAll());
            dao().create(row(x));
            // Both prefs are written before each load because the load reads them to choose
            // between scanning and the database.
            CommonPref.instance().putLong("PER_LAST_TIME_UPDATE", System.currentTimeMillis() - c[2]);
            CommonPref.instance().putLong("PER_LAST_TIME_EXIT_SPACE", space - c[3]);
            assertEquals(Arrays.toString(c), c[4], load(c[0] == 1, c[1] == 1).size());
        }
    }

    private List<VideoInfo> load(boolean forceSearch, boolean forceReloadDB) throws Exception {
        lists.clear();
        dirs.clear();
        core.getVideoInfoList(ctx, forceSearch, forceReloadDB, null);
        awaitLoaded();
        return lists.get(0);
    }

    /**
     * Both lists must be in and the flag cleared, or a load still saving rows could run into the
     * next step.
     */
    private void awaitLoaded() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !lists.isEmpty() && !dirs.isEmpty() && !loading();
            }
        });
    }

    private static boolean loading() {
        // Reads the private static flag by reflection; it is true while a load runs.
        return ReflectionHelpers.<Boolean>getStaticField(LocalVideoCoreImpl.class, "mStartLoadData");
    }

    /**
     * Polls every 10 ms for up to 10 s of real time and fails with "timed out". Each idle of the
     * main looper runs what the core posts there, which is how the callbacks arrive.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Creates an empty file under the mounted root, with any missing parent folders.
     */
    private File file(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Builds a row the way the core stores one: the parent folder as path, the file name as name.
     */
    private static VideoInfo row(File f) {
        VideoInfo v = new VideoInfo();
        v.path = f.getParent();
        v.name = f.getName();
        // The two hashes are added as ints, so a large sum wraps before it is stored.
        v.videoId = v.name.hashCode() + v.path.hashCode();
        return v;
    }

    /**
     * Each call fetches the Dao for VideoInfo from DbManager's helper, keyed by a Long id.
     */
    private static Dao<VideoInfo, Long> dao() throws Exception {
        return DbManager.getHelper().getDao(VideoInfo.class);
    }

    private static HashSet<String> names(List<VideoInfo> videos) {
        HashSet<String> names = new HashSet<String>();
        for (VideoInfo v : videos) {
            names.add(v.name);
        }
        return names;
    }
}
