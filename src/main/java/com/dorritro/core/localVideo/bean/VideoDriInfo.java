/*
 * Plain folder record filled by Utils.covertToDriInfo, which keeps count equal to the list's size;
 * folders start shown.
 */
package com.dorritro.core.localVideo.bean;

import com.dorritro.framework.mediaEngine.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder holding videos: its path, how many videos it holds and whether it is shown.
 */
public class VideoDriInfo {
    public String path;
    public int count;
    public boolean isShow = true;
    public List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
}
