/*
 * Callbacks a registered client implements. AbstractBaseCore finds a method by name and argument
 * count, so renaming one or adding an overload with the same count changes which method gets
 * called.
 */
package com.dorritro.core.localVideo;

import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.util.List;

/**
 * What the local-video core hands its registered clients (CoreManager.addClient), on the main
 * thread.
 */
public interface ILocalVideoClient {

    void onGetVideoInfoList(List<VideoInfo> videoInfoList);

    void onGetVideoInfoDirList(List<VideoDriInfo> videoDriInfoList);

    /** propty names the page whose edit mode toggles: "FileDirectoryListFragment" or "VideoListFragment". */
    void getEditBtnOnclick(String propty);
}
