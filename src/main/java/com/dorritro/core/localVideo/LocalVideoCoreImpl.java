/*
 * Loads the device's local video list, either by re-reading the database or by rescanning storage.
 * It then turns the result into a folder list with hidden flags and notifies listeners. A load
 * starts in getVideoInfosList, which either schedules a disk scan followed by a database query or
 * queries the database directly. Database results come back through getVideoInfoInDB, which passes
 * them to filterHide. The static flag mStartLoadData blocks new loads from the start of a load
 * until its results are handled or its scan ends. The lists and flags are static, so every
 * instance shares them, and each constructor clears them.
 */
package com.dorritro.core.localVideo;

import android.content.Context;

import com.dorritro.core.db.AbstractBaseDb;
import com.dorritro.core.db.DbManager;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.StorageUtil;
import com.dorritro.framework.util.asynctask.ScheduledTask;
import com.dorritro.framework.util.log.MLog;
import com.dorritro.framework.util.pref.CommonPref;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class LocalVideoCoreImpl extends AbstractBaseDb implements ILocalVideoCore {

    private final static String TAG = "LocalVideoCoreImpl";
    /**
     * Folder view of the last list that passed filterHide; it is replaced there and returned by
     * getVideoInfoDirListCache.
     */
    private static List<VideoDriInfo> mVideoDriInfoList = new ArrayList<VideoDriInfo>();
    private Context mContext;
    private static List<VideoInfo> mVideoInfoList = new ArrayList<VideoInfo>();
    /**
     * Set only by the constructor and cleared by the first scan that gets scheduled. Because of
     * that, the delayed background scan in getVideoInfoInDB runs at most once after each
     * construction, and not at all if a scan has already run.
     */
    private static boolean mNeedScanSDCardInBg = true;
    /**
     * Whether the current load scheduled a disk scan; getVideoInfoInDB reads it to skip its own
     * background scan.
     */
    private boolean mNeedScanSDcard = false;

    private LocalVideoDb mLocalVideoDb;
    /**
     * Set when a load starts and cleared after its results are processed or its scan ends. While
     * it is set, both public load methods do nothing and the delayed background scan skips its
     * work.
     */
    private static volatile boolean mStartLoadData = false;

    /**
     * Threshold of 30720, compared directly against the change in available storage reported by
     * StorageUtil.
     */
    private static final int MIN_SIZE_MB = (30 * 1024);
    private static final String PER_LAST_TIME_UPDATE = "PER_LAST_TIME_UPDATE";
    private static final String PER_LAST_TIME_EXIT_SPACE = "PER_LAST_TIME_EXIT_SPACE";

    public LocalVideoCoreImpl() {
        mNeedScanSDCardInBg = true;
        if (mVideoDriInfoList != null) {
            mVideoDriInfoList.clear();
        }
        if (mVideoInfoList != null) {
            mVideoInfoList.clear();
        }
        mLocalVideoDb = (LocalVideoDb) DbManager.getDb(LocalVideoDb.class);
    }

    @Override
    public void getVideoInfoDirList(Context context,boolean forceSearch,boolean forceReloadDB,String property) {
        // Runs the same load as getVideoInfoList; a call made while a load is running is dropped,
        // not queued.
        if (!mStartLoadData) {
            getVideoInfosList(context, forceSearch, forceReloadDB, property);
        }
    }

    @Override
    public void getVideoInfoList(Context context,boolean forceSearch,boolean forceReloadDB,String property) {
        if (!mStartLoadData) {
            getVideoInfosList(context, forceSearch, forceReloadDB, property);
        }
    }

    private void getVideoInfosList(Context context, boolean forceSearch,boolean forceReloadDB,String property) {
        mContext = context;
        mStartLoadData = true;

        // lastUpdateTime defaults to 0, so on the first run the 40-second check below never
        // suppresses a scan.
        long lastUpdateTime = CommonPref.instance().getLong(PER_LAST_TIME_UPDATE, 0);
        long lastTimeExitAvailableSpace = CommonPref.instance().getLong(PER_LAST_TIME_EXIT_SPACE, 0);
        long currentAvailableSpace = StorageUtil.getAvailableStroageSize(mContext);
        // The current space is stored before deciding, so the next load compares against this
        // call's value whether or not a scan runs.
        CommonPref.instance().putLong(PER_LAST_TIME_EXIT_SPACE, currentAvailableSpace);

        MLog.info(TAG,"LastTimeExitAvailableSpace:" + lastTimeExitAvailableSpace + " CurrentAvailableSpace:" + currentAvailableSpace);
        mNeedScanSDcard = false;
        // Example: recorded 100000, now 60000; the difference of 40000 is at least 30720, so a
        // scan is wanted.
        if (forceSearch || Math.abs(currentAvailableSpace - lastTimeExitAvailableSpace) >= MIN_SIZE_MB) {// 可用空间与上次记录相差 MIN_SIZE_MB 以上，需要扫盘
            mNeedScanSDcard = true;
        }
        // Checked after the space test, so it overrides forceSearch: a scan recorded less than 40
        // seconds ago, or a forced database reload, always means no scan.
        if (System.currentTimeMillis() - lastUpdateTime < (40 * 1000) || forceReloadDB) {
            mNeedScanSDcard = false;
        }
        if (mNeedScanSDcard) {
            final Stack<String> stack = StorageUtil.getVolumePaths(mContext);
            // The scan runs on ScheduledTask with no delay. It clears mNeedScanSDCardInBg so no
            // second background scan follows, saves each found file as it goes, then queries the
            // database again so the new rows are delivered.
            ScheduledTask.getInstance().scheduledDelayed(new Runnable() {
                @Override
                public void run() {
                    mNeedScanSDCardInBg = false;
                    VideoFileScan.getInstance().loadVideoDataFromSreachDisk(stack);
                    CommonPref.instance().putLong(PER_LAST_TIME_UPDATE, System.currentTimeMillis());
                    mStartLoadData = false;
                    if (mLocalVideoDb != null) {
                        mLocalVideoDb.getVideoInfoList();
                    }
                    MLog.info(TAG, "Need ReScan SDCard find video File..");
                }
            }, 0);

        } else {
            // mStartLoadData stays set here until getVideoInfoInDB handles the query result.
            if (mLocalVideoDb != null) {
                mLocalVideoDb.getVideoInfoList();
            }
        }
    }

    @Override
    public void getVideoInfoInDB(List<VideoInfo> videoInfoList) {
        /** 查询数据库返回后，进行文件夹处理，目前只处理隐藏文件夹
         * 一般情况下，DB里面的视频信息都没有删除，或者
         * 重命名，所以要去检查当前的视频是否还存在，若不存在，
         * 则直接从数据库删除；然后通知界面更新 */
        if (videoInfoList != null && videoInfoList.size() > 0) {
            filterHide(videoInfoList);

            // Cleared only after filterHide, so a load requested during filtering is dropped.
            mStartLoadData = false;
            /** 若当前不需要扫盘且是第一次进入，
             * 说明需要在后台递归搜索
             * 一次视频文件 */
            if (mNeedScanSDCardInBg && !mNeedScanSDcard) {
                mNeedScanSDCardInBg = false;
                // Runs 5 seconds later and does nothing if another load has started in the
                // meantime. It scans and records the time but does not query the database itself.
                ScheduledTask.getInstance().scheduledDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStartLoadData) {
                            MLog.info(TAG, "ReScan SDCard find video File in background");
                            final Stack<String> stack = StorageUtil.getVolumePaths(mContext);
                            VideoFileScan.getInstance().loadVideoDataFromSreachDisk(stack);
                            CommonPref.instance().putLong(PER_LAST_TIME_UPDATE, System.currentTimeMillis());

                        }
                    }
                }, 5 * 1000);
            }
        } else {
            // For an empty or null result, the disk is scanned at once and the scanned list is
            // filtered instead of the database one. mStartLoadData stays set until that scan ends.
            mNeedScanSDCardInBg = false;
            final Stack<String> stack = StorageUtil.getVolumePaths(mContext);
            MLog.info(TAG, "DB emtry,Need ReScan SDCard find video File..");
            ScheduledTask.getInstance().scheduledDelayed(new Runnable() {
                @Override
                public void run() {
                    List<VideoInfo> videoInfoList = VideoFileScan.getInstance().loadVideoDataFromSreachDisk(stack);
                    CommonPref.instance().putLong(PER_LAST_TIME_UPDATE, System.currentTimeMillis());
                    filterHide(videoInfoList);
                    mStartLoadData = false;
                }
            }, 0);
        }
    }

    /**
     * When any listed file is gone, it deletes those rows and queries the database again,
     * notifying no one on this pass. When every file exists, it builds the folder list, marks
     * hidden folders and their videos, and sends both lists to ILocalVideoClient listeners.
     */
    private void filterHide(List<VideoInfo> videoInfoList) {
        boolean hasMissingFile = false;
        List<VideoInfo> missingList = new ArrayList<VideoInfo>();
        for (VideoInfo videoInfo : videoInfoList ) {
            // The file is located as path plus separator plus name, so path must hold the parent
            // directory and name the bare file name.
            File videoFile = new File(videoInfo.path + File.separator + videoInfo.name);
            if (videoFile == null || !videoFile.exists()) {
                missingList.add(videoInfo);
                hasMissingFile = true;
            }
        }
        if (hasMissingFile) {
            deleteVideoInfo(missingList);
            if (mLocalVideoDb != null) {
                mLocalVideoDb.getVideoInfoList();
            }
        } else {
            mVideoDriInfoList = Utils.covertToDriInfo(videoInfoList);
            for (VideoDriInfo driInfo : mVideoDriInfoList ) {
                // A folder is hidden when it contains a subdirectory named .hide. For example,
                // /sdcard/Movies/.hide makes every video whose path is /sdcard/Movies get isHide
                // true.
                File skip = new File(driInfo.path + File.separator + ".hide");
                if (skip == null || !skip.exists() || !skip.isDirectory()) {
                    driInfo.isShow = true;
                } else {
                    driInfo.isShow = false;
                }
                // Matching uses exact path equality, so videos in subfolders of a hidden folder
                // are not marked.
                for (VideoInfo info : videoInfoList) {
                    if (driInfo.path.equals(info.path)) {
                        info.isHide = !driInfo.isShow;
                    }
                }
            }
            notifyClients(ILocalVideoClient.class, "onGetVideoInfoList", videoInfoList);
            notifyClients(ILocalVideoClient.class, "onGetVideoInfoDirList", mVideoDriInfoList);
        }
    }

    @Override
    public void getVideoInfo(long videoId) {
        if (mLocalVideoDb != null) {
            mLocalVideoDb.getVideoInfo(videoId);
        }
    }

    @Override
    public void saveVideoInfo(VideoInfo videoInfo, int type) {
        if (videoInfo != null && mLocalVideoDb != null) {
            mLocalVideoDb.saveVideoInfo(videoInfo, type);
        }
    }

    @Override
    public void renameVideoInfo(VideoInfo videoInfo) {
        if (videoInfo != null && mLocalVideoDb != null) {
            mLocalVideoDb.renameVideoInfo(videoInfo);
        }
    }

    @Override
    public void updateLastPosition(VideoInfo videoInfo) {
        if (videoInfo != null && mLocalVideoDb != null) {
            mLocalVideoDb.updateLastPosition(videoInfo);
        }
    }

    @Override
    public void renameVideoDri(String oldPath, String newPath) {
        if (oldPath != null && newPath !=null) {
            mLocalVideoDb.renameVideoDri(oldPath, newPath);
        }
    }

    @Override
    public void deleteVideoInfo(List<VideoInfo> videoList) {
        if (videoList != null && videoList.size() > 0 && mLocalVideoDb != null) {
            mLocalVideoDb.deleteVideoInfo(videoList);
        }
    }

    @Override
    public List<VideoInfo> getPlayListCache() {
        // Returns the shared static list itself, so callers see later setPlayListCache changes.
        return mVideoInfoList;
    }

    @Override
    public void setPlayListCache(List<VideoInfo> playList) {
        // The contents are replaced in place, keeping the same list object that getPlayListCache
        // hands out.
        if (mVideoInfoList != null) {
            mVideoInfoList.clear();
            mVideoInfoList.addAll(playList);
        }
    }

    @Override
    public List<VideoDriInfo> getVideoInfoDirListCache() {
        return mVideoDriInfoList;
    }

    @Override
    public void editBtnOnclick(String propty) {
        // propty is forwarded unchanged to the listeners' getEditBtnOnclick.
        notifyClients(ILocalVideoClient.class, "getEditBtnOnclick", propty);
    }
}
