/*
 * Reads and writes VideoInfo rows through the OrmLite DAO of DbManager's helper. Each public
 * method wraps its work in a task for the shared database thread and returns at once. Tasks run in
 * submission order, so a save followed by a list query sees the saved row. Failures are logged and
 * never reach the caller. Only the list query reports back, by calling the local-video core from
 * the database thread.
 */
package com.dorritro.core.localVideo;

import com.dorritro.core.CoreManager;
import com.dorritro.core.db.AbstractBaseDb;
import com.dorritro.core.db.DbManager;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The LocalVideoInfo table. Every call runs on the database thread; the list query answers
 * through ILocalVideoCore.getVideoInfoInDB.
 */
public class LocalVideoDb extends AbstractBaseDb {

    private static final String TAG = "LocalVideoDb";

    Dao<VideoInfo, Long> getDao() throws SQLException {
        // The DAO is fetched per task and needs DbManager.init to have run, since getHelper is
        // null before that.
        return DbManager.getHelper().getDao(VideoInfo.class);
    }

    public void getVideoInfoList() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when the query fails and is passed on as null.
                List<VideoInfo> list = null;
                try {
                    list = getDao().queryForAll();
                } catch (SQLException e) {
                    MLog.error(TAG, "query videos failed: %s", e);
                }
                // Runs on the database thread, not the main thread.
                CoreManager.getCore(ILocalVideoCore.class).getVideoInfoInDB(list);
            }
        });
    }

    public void getVideoInfo(final long videoId) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only logs the row found, or null when no row has the id.
                    MLog.debug(TAG, "video %d: %s", videoId, getDao().queryForId(videoId));
                } catch (SQLException e) {
                    MLog.error(TAG, "query video failed: %s", e);
                }
            }
        });
    }

    /**
     * Type 0 (a file found by the scan) adds the row only when it is new, so the stored play
     * position and media details stay; any other type writes the whole row.
     */
    public void saveVideoInfo(final VideoInfo videoInfo, final int type) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type == 0) {
                        // OrmLite looks the row up by id, so an existing row with the same id is
                        // left untouched.
                        getDao().createIfNotExists(videoInfo);
                    } else {
                        getDao().createOrUpdate(videoInfo);
                    }
                } catch (SQLException e) {
                    MLog.error(TAG, "save video failed: %s", e);
                }
            }
        });
    }

    /**
     * The file got a new name: the row under the old id is replaced by one under the id the
     * scanner computes for the new name.
     */
    public void renameVideoInfo(final VideoInfo videoInfo) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes by the old id before the id is overwritten; doing it afterwards
                    // would leave the old row behind.
                    getDao().deleteById(videoInfo.videoId);
                    videoInfo.videoId = videoInfo.name.hashCode() + videoInfo.path.hashCode();
                    // Overwrites any row already stored under the new id.
                    getDao().createOrUpdate(videoInfo);
                } catch (SQLException e) {
                    MLog.error(TAG, "rename video failed: %s", e);
                }
            }
        });
    }

    public void updateLastPosition(final VideoInfo videoInfo) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Updates only the last-position column of the row with this id. A missing row
                    // means zero rows change and none is created.
                    UpdateBuilder<VideoInfo, Long> ub = getDao().updateBuilder();
                    // SelectArg binds the values as statement parameters instead of writing them
                    // into the SQL.
                    ub.updateColumnValue(VideoInfo.VIDEO_LASTPOSITION_FIELD, new SelectArg(videoInfo.lastPosition));
                    ub.where().eq(VideoInfo.VIDEO_ID_FIELD, new SelectArg(videoInfo.videoId));
                    ub.update();
                } catch (SQLException e) {
                    MLog.error(TAG, "update position failed: %s", e);
                }
            }
        });
    }

    public void renameVideoDri(String oldPath, String newPath) {
        execute(new RenameFolderTask(this, oldPath, newPath));
    }

    public void deleteVideoInfo(List<VideoInfo> videoList) {
        // Copied on the caller's thread, so later changes to the caller's list do not change what
        // the task deletes.
        final List<VideoInfo> list = new ArrayList<VideoInfo>(videoList);
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletes by the id of each entry.
                    getDao().delete(list);
                } catch (SQLException e) {
                    MLog.error(TAG, "delete videos failed: %s", e);
                }
            }
        });
    }

    /**
     * The database task of renameVideoDri: moves the rows of a renamed folder in one batch
     * (RenameVideoPathCallable).
     */
    static class RenameFolderTask implements Runnable {
        /**
         * Left package-visible; the callable is handed this task together with the DAO.
         */
        final String oldPath;
        final String newPath;
        private final LocalVideoDb db;

        RenameFolderTask(LocalVideoDb db, String oldPath, String newPath) {
            this.db = db;
            this.oldPath = oldPath;
            this.newPath = newPath;
        }

        @Override
        public void run() {
            try {
                Dao<VideoInfo, Long> dao = db.getDao();
                // callBatchTasks declares Exception, so every failure, including the callable's
                // own, is logged below with the old path.
                dao.callBatchTasks(new RenameVideoPathCallable(this, dao));
            } catch (Exception e) {
                MLog.error(TAG, "rename folder %s failed: %s", oldPath, e);
            }
        }
    }
}
