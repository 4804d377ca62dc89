/*
 * Declares the local-video service: loading the video list and its folder list, per-video database
 * operations, in-memory caches for the play list and folder list, and an edit-button event. The
 * load methods return nothing; in LocalVideoCoreImpl their results reach listeners through client
 * notifications.
 */
package com.dorritro.core.localVideo;

import android.content.Context;

import com.dorritro.core.IBaseCore;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.util.List;

public interface ILocalVideoCore extends IBaseCore {

    void getVideoInfoDirList(Context context,boolean searchDisk,boolean forceReloadDB, String propty);
    void getVideoInfoList(Context context,boolean forceSearch,boolean forceReloadDB,String propty);
    void getVideoInfoInDB(List<VideoInfo> videoInfoList);
    void getVideoInfo(long videoId);
    void saveVideoInfo(VideoInfo videoInfo, int type);
    void renameVideoInfo(VideoInfo videoInfo);
    void updateLastPosition(VideoInfo videoInfo);
    void renameVideoDri(String oldPath, String newPath);
    void deleteVideoInfo(List<VideoInfo> videoList);

    List<VideoInfo> getPlayListCache();
    void setPlayListCache(List<VideoInfo> playlist);
    List<VideoDriInfo> getVideoInfoDirListCache();

    void editBtnOnclick(String propty);
}
