package com.dorritro.core.localVideo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Moves every row stored under task.oldPath to task.newPath and recomputes each videoId for the
 * new path.
 */
class RenameVideoPathCallable implements Callable<Void> {
    final Dao dao;
    final LocalVideoDb.RenameFolderTask task;
 
    RenameVideoPathCallable(LocalVideoDb.RenameFolderTask task,Dao dao) {
        this.task = task;
        this.dao = dao;
    }
     
    @Override
    public Void call() throws Exception{
        
        List<VideoInfo> data = dao.queryForEq("path", task.oldPath);
        for (VideoInfo item : data) {
            // id before the path change, used to select this row only
            long oldVideoId = item.videoId;
            item.setPath(task.newPath);
            // Same id formula as VideoFileScan, so a later scan yields the same id. The int sum
            // may wrap.
            item.videoId =item.name.hashCode() + task.newPath.hashCode();
            UpdateBuilder<VideoInfo, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("path",task.newPath);
            updateBuilder.updateColumnValue("videoId",item.videoId);
            // Matching the old id as well limits each update to this one row.
            updateBuilder.where().eq("path", task.oldPath).and().eq("videoId", oldVideoId);
            updateBuilder.update();
        }
        return null;
    }
    
}
