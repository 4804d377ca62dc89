package com.dorritro.core.localVideo;

import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;
import com.j256.ormlite.dao.Dao;

/**
 * The database task of LocalVideoDb.renameVideoDri: moves the rows of a renamed folder in one
 * batch (RenameVideoPathCallable).
 */
class LocalVideoDb$5 implements Runnable {
    final String oldPath;
    final String newPath;
    private final LocalVideoDb db;

    LocalVideoDb$5(LocalVideoDb db, String oldPath, String newPath) {
        this.db = db;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void run() {
        try {
            Dao<VideoInfo, Long> dao = db.getDao();
            dao.callBatchTasks(new RenameVideoPathCallable(this, dao));
        } catch (Exception e) {
            MLog.error("LocalVideoDb", "rename folder %s failed: %s", oldPath, e);
        }
    }
}
