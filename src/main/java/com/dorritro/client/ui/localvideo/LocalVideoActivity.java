/*
 * Runs the local video screen: a title bar, a two-page pager (folder list at page 0, all videos at
 * page 1) and a storage bar that is later replaced by a video summary and then hidden. Delayed
 * handler tasks show storage use a second after creation and bump a launch counter in CommonPref,
 * which gotoMarket compares against a rising threshold to decide whether exiting shows a rating
 * prompt. The page index kept by the page listener decides which fragment name the back key and
 * the popup menu send to the local video core to toggle edit mode. The folder dialog reads the
 * core's cached folder list, treats a ".hide" subdirectory as hidden, creates or deletes those
 * directories on OK and asks the core to reload. Push extras given at creation or through
 * onNewIntent can open the player directly.
 */
package com.dorritro.client.ui.localvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.client.ui.BaseActivity;
import com.dorritro.client.ui.mipush.NotifyInfo;
import com.dorritro.client.ui.utils.NavigationUtils;
import com.dorritro.client.ui.widget.common.NavigationView;
import com.dorritro.client.ui.widget.pager.PagerFragment;
import com.dorritro.client.ui.widget.pager.SelectedViewPager;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.core.onlive.gson.MenuInfo;
import com.dorritro.framework.ui.widget.PagerSlidingTabStrip;
import com.dorritro.framework.ui.widget.SimpleTitleBar;
import com.dorritro.framework.util.NetworkUtils;
import com.dorritro.framework.util.StorageUtil;
import com.dorritro.framework.util.log.MLog;
import com.dorritro.framework.util.pref.CommonPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Description:本地视频页面
 * </p>
 * <p>
 */
public class LocalVideoActivity extends BaseActivity {

    /**
     * With two pages and a limit of one, the pager keeps the neighbouring page alive, so both
     * fragments stay created while the user switches between them.
     */
    private static final int OFFSCREEN_LIMIT = 1;

    private SimpleTitleBar mTitleBar;
    /** 
     * 下方页签ViewPager对应的adapter
     */
    private LocalVideoPagerAdapter mAdapter = null;
    private SelectedViewPager mPager;
    private PagerSlidingTabStrip mPagerSliding;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside the 2000 ms window.
     */
    private long mExitTime = 0;
    /**
     * Index of the selected pager page, 0 for the folder list and anything else for the video
     * list; it starts at 0 and only the page listener changes it.
     */
    private int mCurrentFragment;
    /**
     * 用户评论
     */
    public final static String PREF_DEFAULT_USER_COMMENR = "user_comment";
    /**
     * Launch counter preference: read with default 1, incremented a second after each onCreate,
     * and reset to 1 when the rating prompt is declined.
     */
    public final static String PREF_DEFAULT_USE_TIMES = "user_use_times";
    /**
     * How many times the prompt has been shown plus one (default 1); multiplied by USE_TIMES it
     * gives the launch count the prompt needs to exceed.
     */
    public final static String PREF_DEFAULT_POP_COM_COUNT = "user_comment_pop_count";

    /**
     * Step size of the prompt threshold: with the pop count at 1 the prompt needs more than 5
     * counted launches, after one prompt more than 10, then more than 15.
     */
    private final static int USE_TIMES = 5;

    /**
     * Both arrays are rebuilt each time the folder dialog opens, with one entry per cached folder
     * in list order, and the dialog listeners read and write them.
     */
    private String[] mediaFolderSummary = null;
    private boolean[] mediaFolderSelected = null;
    private PopupMenu mPopupMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.debug(this, "onCreate+++");
        setContentView(R.layout.activity_localvideo);

        // 标题栏
        mTitleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(0xefeeeeee);
        // 左侧部分
        NavigationView navigationView = new NavigationView();
        // The left view carries the app icon and the local video title, and tapping it closes this
        // activity.
        LinearLayout leftLayout = navigationView.initView(getContext(), R.drawable.ic_launcher,
                getString(R.string.tab_local_video), 0, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击左侧标题关闭页面
                        finish();
                    }
                });
        mTitleBar.setLeftView(leftLayout);
        // 右侧部分
        View rightView = getLayoutInflater().inflate(R.layout.layout_navigation_title_left, null);
        mTitleBar.setRightView(rightView);

        // 导航栏
        mPagerSliding = (PagerSlidingTabStrip) findViewById(R.id.localvideo_top_tabs);
        mPagerSliding.setTypeface(null, Typeface.NORMAL);
        mPagerSliding.setTabBackground(R.drawable.nav_white_bg);

        mPager = (SelectedViewPager) findViewById(R.id.localvideo_pager);
        // 当前UI只有两个tab
        List<MenuInfo> menuInfos = new ArrayList<MenuInfo>();
        for (int i = 0; i < 2; i++) {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.id = i;
            menuInfo.templateId = i;
            menuInfo.tabName = "local-" + String.valueOf(i);
            menuInfos.add(menuInfo);
        }
        // The tab strip is hidden but is still bound to the pager below, and the page listener it
        // holds is what keeps mCurrentFragment current.
        mPagerSliding.setVisibility(View.GONE);

        mAdapter = new LocalVideoPagerAdapter(getSupportFragmentManager());
        mAdapter.setData(menuInfos);
        mPager.setAdapter(mAdapter);
        mPagerSliding.setViewPager(mPager);
        // The page listener is registered on the tab strip, not on the pager.
        mPagerSliding.setOnPageChangeListener(mPageListener);
        mPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);

        // Chained delays: at 1 s storage use is shown and the launch count is bumped, 20 s later
        // the video summary replaces the tip, and 15 s after that the sdcard area is hidden, about
        // 36 s after creation in all.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSDCardUsed();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayVideoSummary();
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.sdcard).setVisibility(View.GONE);
                            }
                        },15000);

                    }
                }, 20 * 1000);

                // The count is read, incremented and written back only when this task runs; on the
                // very first run the default 1 becomes a stored 2.
                int usedCount = CommonPref.instance().getInt(PREF_DEFAULT_USE_TIMES, 1);
                usedCount++;
                CommonPref.instance().putInt(PREF_DEFAULT_USE_TIMES, usedCount);
            }
        }, 1000);

        // 解析push传递的参数
        onPushNotify(getIntent(), true);

        MLog.debug(this, "onCreate----");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling first leaves edit mode on the visible page; only when neither page is
        // editing does it go on to the double-press exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCurrentFragment == 0) {
                // Sends the same fragment name the popup menu's edit item uses for page 0, so a
                // back press here toggles edit mode off instead of exiting.
                if (FileDirectoryListFragment.getEditMode()) {
                    CoreManager.getCore(ILocalVideoCore.class).editBtnOnclick("FileDirectoryListFragment");
                    return false;
                }
            } else {
                if (VideoListFragment.getEditMode()) {
                    CoreManager.getCore(ILocalVideoCore.class).editBtnOnclick("VideoListFragment");
                    return false;
                }
            }
            // A first press at t=10000 ms shows the toast and stores 10000; a second press at
            // 11500 ms is within 2000 ms and tries to exit, while one at 12500 ms just shows the
            // toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                toast(getString(R.string.app_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                MLog.debug(this, "onKeyDown--onTerminate()");
                // When gotoMarket shows the rating dialog it returns true and the activity stays
                // open; the dialog's buttons then decide whether the app exits.
                if (!gotoMarket()) {
                    finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The only callback that keeps state; the scroll callbacks are left empty.
            mCurrentFragment = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance goes through the same push handling as the
        // one that created it.
        onPushNotify(intent, false);
    }

    /**
     * 
     * <p>
     * Description:title右侧设置按钮
     * </p>
     * @param v
     */
    public void showPopupMenu(View v) {
        // A new PopupMenu is built and anchored to the tapped view on each call, replacing the
        // previous reference.
        mPopupMenu = new PopupMenu(this, v);
        // 获取菜单填充器
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        // 填充菜单
        inflater.inflate(R.menu.popupmenu, mPopupMenu.getMenu());
        // 绑定菜单项的点击事件
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_choose_folder:
                    showChooseMediaFolderDialog();
                    break;
                case R.id.menu_edit:
                    // Page 0 maps to "FileDirectoryListFragment" and any other page to
                    // "VideoListFragment", the same mapping the back key uses.
                    String fragmentName;
                    if (mCurrentFragment == 0) {
                        fragmentName = "FileDirectoryListFragment";
                    } else {
                        fragmentName = "VideoListFragment";
                    }
                    CoreManager.getCore(ILocalVideoCore.class).editBtnOnclick(fragmentName);
                    break;
                case R.id.menu_setting:
                    NavigationUtils.toSettingActivity(LocalVideoActivity.this.getContext());
                    break;
                }
                // Returns false for every item, including ids matched by no case.
                return false;
            }
        });
        mPopupMenu.show();
    }

    public void showChooseMediaFolderDialog() {
        // Uses the core's cached folder list, not a fresh scan, so the dialog shows whatever the
        // last scan found.
        List<VideoDriInfo> mediaFolderList = CoreManager.getCore(ILocalVideoCore.class)
                .getVideoInfoDirListCache();
        MLog.info(this, "showChooseMediaFolderDialog()");
        if (mediaFolderList != null && mediaFolderList.size() > 0) {
            mediaFolderSummary = new String[mediaFolderList.size()];
            mediaFolderSelected = new boolean[mediaFolderList.size()];
            // Folder count and total file count feed the dialog title.
            int i = 0, totalDri = mediaFolderList.size(), totalFile = 0;
            for (VideoDriInfo f : mediaFolderList) {
                // A folder "/sdcard/Movies" holding 12 videos is labelled "/sdcard/Movies/ (12)".
                mediaFolderSummary[i] = f.path + "/ (" + f.count + ")";
                File skip = new File(f.path + "/.hide");
                // A folder is checked unless it contains a ".hide" directory, and its cached
                // isShow is set to match, so the cache agrees with the disk when the dialog opens.
                if (skip == null || !(skip.exists() && skip.isDirectory())) {
                    mediaFolderSelected[i] = true;
                    f.isShow = true;
                } else {
                    mediaFolderSelected[i] = false;
                    f.isShow = false;
                }
                totalFile += f.count;
                i++;
            }
            // Copied before the dialog can change mediaFolderSelected, so OK can compare each
            // row's state at opening with its state at confirmation.
            final boolean mediaFolderSelectedBackup[] = new boolean[mediaFolderSelected.length];
            for (i = 0; i < mediaFolderSelected.length; i++) {
                mediaFolderSelectedBackup[i] = mediaFolderSelected[i];
            }
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(R.string.menu_seletfilefold_title)
                                    + String.format(
                                            getString(R.string.info_video_count), totalDri,
                                            totalFile))
                    .setMultiChoiceItems(mediaFolderSummary, mediaFolderSelected,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton,
                                        boolean isChecked) {
                                    MLog.info(this, "clicked on " + whichButton + " isChecked "
                                            + isChecked + " Folder "
                                            + mediaFolderSelected.length);
                                    // The dialog writes into the same array that OK reads. Index
                                    // whichButton lines up with mediaFolderList order because both
                                    // arrays were filled in list order.
                                    mediaFolderSelected[whichButton] = isChecked;
                                }
                            })
                    .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    MLog.info(this, "OK clicked on, Folder "
                                            + mediaFolderSelected.length);
                                    // The first pass only finds out whether anything changed; with
                                    // no change, OK leaves the disk and the cache untouched.
                                    boolean hasChanged = false;
                                    for (int i = 0; i < mediaFolderSelected.length; i++) {
                                        if (mediaFolderSelectedBackup[i] != mediaFolderSelected[i]) {
                                            hasChanged = true;
                                            break;
                                        }
                                    }
                                    MLog.info(this, "hasChanged " + hasChanged
                                            + " mediaFolderSummary.length "
                                            + mediaFolderSummary.length);
                                    if (hasChanged && mediaFolderSummary != null
                                            && mediaFolderSelected != null
                                            && mediaFolderSummary.length == mediaFolderSelected.length) {
                                        // Example: for three folders opening as [true, false,
                                        // true], ticking the second makes it differ from the
                                        // backup, so its ".hide" directory is deleted; unticking
                                        // the first would create one there instead.
                                        for (int i = 0; i < mediaFolderSelected.length; i++) {
                                            if (mediaFolderSelectedBackup[i] != mediaFolderSelected[i]) {
                                                File skip = new File(
                                                        mediaFolderList.get(i).path
                                                                + "/.hide");
                                                if (!mediaFolderSelected[i]) {
                                                    if (skip == null
                                                            || !(skip.exists() && skip
                                                                    .isDirectory())) {
                                                        skip.mkdir();
                                                    }
                                                } else {
                                                    if (skip != null
                                                            && skip.exists()
                                                            && skip.isDirectory()) {
                                                        skip.delete();
                                                    }
                                                }
                                            }
                                            // isShow is written for every folder, changed or not,
                                            // so the cache matches the final checkbox states.
                                            mediaFolderList.get(i).isShow = mediaFolderSelected[i];
                                        }
                                        // The core rebuilds the folder list only after at least
                                        // one ".hide" directory was meant to be created or
                                        // removed.
                                        CoreManager.getCore(ILocalVideoCore.class)
                                                .getVideoInfoDirList(getContext(),
                                                        false, true, null);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel writes nothing to disk; the next opening rebuilds both
                                // arrays from the disk state.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
        } else {
            // A null or empty cache gets a message dialog with a cancel button in place of the
            // folder list.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_seletfilefold_title);
            builder.setMessage(R.string.dialog_folder_empty);
            builder.setNegativeButton(R.string.dialog_cancel, null);
            builder.show();
        }
    }

    /**
     * Returns true only when it shows the rating dialog; the caller then skips its own finish and
     * exit.
     */
    private boolean gotoMarket() {
        boolean ret = false;
        int count = CommonPref.instance().getInt(PREF_DEFAULT_USE_TIMES, 1);
        int needPopCount = CommonPref.instance().getInt(PREF_DEFAULT_POP_COM_COUNT, 1)
                * USE_TIMES;
        // All three must hold: with a stored count of 6 and a pop count of 1, 6 > 5 passes,
        // provided a network is active and the user has not yet accepted.
        if (count > needPopCount 
                && NetworkUtils.hasActiveNetwork(getContext())
                && !CommonPref.instance().getBoolean(PREF_DEFAULT_USER_COMMENR, false)) {
            int popcount = CommonPref.instance().getInt(PREF_DEFAULT_POP_COM_COUNT, 1);
            // The pop count is raised before the dialog appears, so each showing lifts the next
            // threshold by USE_TIMES whatever the user picks.
            CommonPref.instance().putInt(PREF_DEFAULT_POP_COM_COUNT, ++popcount);

            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_add_comment_title)
                    .setMessage(R.string.dialog_add_comment_com)
                    .setPositiveButton(R.string.dialog_add_comment_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sets the accepted flag before opening the store, so the
                                    // prompt is not offered again.
                                    CommonPref.instance().putBoolean(PREF_DEFAULT_USER_COMMENR, true);
                                    NavigationUtils.toMarket(LocalVideoActivity.this.getContext());
                                }

                            })
                    .setNegativeButton(R.string.dialog_add_comment_cannle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining resets the launch count to 1, so the count must
                                    // rise past the new, higher threshold before the prompt
                                    // returns, then the app exits.
                                    CommonPref.instance().putInt(PREF_DEFAULT_USE_TIMES, 1);
                                    LocalVideoActivity.this.finish();
                                    System.exit(0);
                                }
                            }).create();
            alertDialog.show();
            ret = true;
        }
        return ret;
    }

    /**
     * 
     * 本地视频页面的ViewPagerAdapter，第0页为目录列表，第1页为全部视频列表
     * 
     */
    private class LocalVideoPagerAdapter extends FragmentPagerAdapter {
        /**
         * Backing list for the pager: its size is the page count and each entry's tabName is that
         * page's title.
         */
        public List<MenuInfo> mData = new ArrayList<MenuInfo>();

        public LocalVideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public PagerFragment getItem(int position) {
            // Page 0 is the folder list and page 1 the video list; any other position falls back
            // to the folder list, and each call builds a new fragment instance.
            return position == 0 ? FileDirectoryListFragment
                    .newInstance()
                    : position == 1 ? VideoListFragment.newInstance()
                            : FileDirectoryListFragment.newInstance();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        public List<MenuInfo> getData() {
            return mData;
        }

        /**
         * 
         * <p>
         * Description:设置ViewPager的数据
         * </p>
         * @param data void
         */
        public void setData(List<MenuInfo> data) {
            // A null list is ignored and the old content kept; otherwise the content is replaced,
            // and since no change notification follows, onCreate calls this before setAdapter.
            if (data != null) {
                mData.clear();
                mData.addAll(data);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must lie within mData, which getCount guarantees for positions the
            // pager asks about.
            return mData.get(position).tabName;
        }
    }

    /**
     * 判断push的参数。收到push时，如果有点击，就要进入相应的activity
     * @param intent
     * @param isOnCreate 
     */
    private void onPushNotify(Intent intent, boolean isOnCreate) {
        MLog.info(this, "onPushNotify isOnCreate=" + isOnCreate);
        // An intent with no extras returns null here and nothing happens.
        Bundle data = intent.getExtras();
        if (data != null) {
            // The "info" extra is read as a NotifyInfo; an intent without it skips all push
            // handling.
            NotifyInfo info = (NotifyInfo) data.getSerializable("info");
            if (info != null) {
                MLog.info("PushTest", "PushTestinfo:" + info.skiplink);
                // type为0且有skiplink时，直接播放该链接
                if (info.type == 0 && info.skiplink != null
                        && info.skiplink.length() > 0) {
                    NavigationUtils.toMediaPlayVideo(getContext(), info.skiplink,
                            8, true);
                }

            }
        }
    }

    private void setSDCardUsed() {
        // 获取sdcard的可用大小
        float available = StorageUtil.getAvailableStroageSize(getContext()) / 1048576f;
        float f = Math.round(available * 100) / 100f;
        // sdcard的总大小
        float total = StorageUtil.getTotalSDCardSize(getContext()) / 1048576f;
        MLog.info(this, "available=" + available + " total=" + total);
        TextView tip = (TextView) findViewById(R.id.sdcard_tip);
        tip.setText(String.format(getString(R.string.info_sdcard_use), available, total));
        SeekBar progress = (SeekBar) findViewById(R.id.sdcard_progress);
        // With a total of 16000.7 and 4000.2 available, the bar max becomes 16000 and its progress
        // 12000, the used part after truncation to int.
        progress.setMax((int) total);
        progress.setProgress((int) (total - available));
    }

    public void displayVideoSummary() {
        try {
            List<VideoDriInfo> mediaFolderList = CoreManager.getCore(ILocalVideoCore.class)
                    .getVideoInfoDirListCache();
            // A null cache list throws here, and the catch below leaves the storage text as
            // setSDCardUsed left it.
            int dirCount = mediaFolderList.size();
            int fileCount = 0;
            int hideDriCount = 0;
            for (VideoDriInfo dri : mediaFolderList) {
                fileCount += dri.count;
                if (!dri.isShow) {
                    hideDriCount++;
                }
            }
            TextView tip = (TextView) findViewById(R.id.sdcard_tip);
            // The storage text is replaced by folder count, file count and count of folders whose
            // isShow is false.
            tip.setText(String.format(getString(R.string.info_find_videos), dirCount, fileCount,
                    hideDriCount));
            SeekBar progress = (SeekBar) findViewById(R.id.sdcard_progress);
            // The bar is set to 100 of 100, a full bar, since it no longer shows storage use.
            progress.setMax(100);
            progress.setProgress(100);
        } catch (Exception e) {
        }
    }
}
