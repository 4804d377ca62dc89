package com.dorritro.core.localVideo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Moves every row stored under outer.oldPath to outer.newPath and recomputes each videoId for the
 * new path.
 */
class RenameVideoPathCallable implements Callable<Void> {
    final Dao dao;
    final LocalVideoDb$5 outer;
 
    RenameVideoPathCallable(LocalVideoDb$5 outer,Dao dao) {
        this.outer = outer;
        this.dao = dao;
    }
     
    @Override
    public Void call() throws Exception{
        
        QueryBuilder<VideoInfo, Long> qb = dao.queryBuilder();
        qb.selectColumns("path");
        qb.where().eq("path", outer.oldPath);
        List<VideoInfo> data = dao.queryForEq("path", outer.oldPath);
        for (VideoInfo item : data) {
            // id before the path change, used to select this row only
            Object oldVideoId = item.videoId;
            item.setPath(outer.newPath);
            // Same id formula as VideoFileScan, so a later scan yields the same id. The int sum
            // may wrap.
            item.videoId =item.name.hashCode() + outer.newPath.hashCode();
            UpdateBuilder<VideoInfo, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("path",outer.newPath);
            updateBuilder.updateColumnValue("videoId",item.videoId);
            // Matching the old id as well limits each update to this one row.
            updateBuilder.where().eq("path", outer.oldPath).and().eq("videoId", oldVideoId);
            updateBuilder.update();
        }
        return null;
    }
    
}
