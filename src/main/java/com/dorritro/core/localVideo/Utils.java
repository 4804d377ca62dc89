/*
 * Helpers for the local video scan and its folder view. They tell video files and searchable
 * folders apart, and group found videos into VideoDriInfo folders.
 */
package com.dorritro.core.localVideo;

import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Utils {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList("3g2", "3gp",
            "asf", "avi", "divx", "f4v", "flv", "m2ts", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "mts",
            "ogv", "rm", "rmvb", "ts", "vob", "webm", "wmv"));

    /**
     * Groups the videos by their folder (VideoInfo.path), in the order the folders first appear.
     */
    public static List<VideoDriInfo> covertToDriInfo(List<VideoInfo> videoInfoList) {
        // Insertion order keeps first appearance: paths A, B, A give [A with 2 videos, B with 1].
        Map<String, VideoDriInfo> dris = new LinkedHashMap<String, VideoDriInfo>();
        for (VideoInfo info : videoInfoList) {
            VideoDriInfo dri = dris.get(info.path);
            if (dri == null) {
                dri = new VideoDriInfo();
                dri.path = info.path;
                dris.put(info.path, dri);
            }
            dri.videoInfoList.add(info);
            // Kept equal to the list's size.
            dri.count++;
        }
        return new ArrayList<VideoDriInfo>(dris.values());
    }

    /**
     * A folder is searched unless it is hidden (its name starts with '.') or on the black list,
     * whose entries are compared without case.
     */
    public static boolean isQualifiedDirectory(File dir, Set<String> blackFolderList) {
        if (dir.getName().startsWith(".")) {
            return false;
        }
        for (String black : blackFolderList) {
            // Compared with the full path from getPath, not the bare name, so entries must be full
            // paths.
            if (black.equalsIgnoreCase(dir.getPath())) {
                return false;
            }
        }
        return true;
    }

    /** A video file, told by its extension. */
    public static boolean isQualifiedFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot or with only a leading one. "Clip.MP4" gives "mp4" and
        // passes, while "notes.txt" fails. Locale.US keeps lowercasing independent of the device
        // language.
        return dot > 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
