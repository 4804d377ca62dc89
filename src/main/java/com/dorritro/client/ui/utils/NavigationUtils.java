/*
 * Static helpers that start the player, settings and store screens. toMediaPlayVideo writes shared
 * static state in AppConfig and MainActivity.localVideoList before starting the player, which
 * reads that state.
 */
package com.dorritro.client.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.perfs.PrefsActivity;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.log.MLog;

import java.io.File;

/**
 * Opens the player's screens.
 */
public class NavigationUtils {

    /**
     * Plays path in the player. A local file (isFromExternal false) is played within the core's
     * play list, which the player reads as MainActivity.localVideoList at AppConfig.playingIndex; a
     * file not on that list is played within a list of its own. A link (isFromExternal true) is
     * played alone, as the player's network stream (type 2).
     */
    public static void toMediaPlayVideo(Context context, String path, int playType, boolean isFromExternal) {
        AppConfig.displayName = path;
        AppConfig.isFromExternal = isFromExternal;
        // A link is always given type 2, whatever playType was passed.
        AppConfig.playType = isFromExternal ? 2 : playType;
        int index = -1;
        if (!isFromExternal) {
            // The list is rebuilt from scratch on every call, from the core's current play list.
            MainActivity.localVideoList.clear();
            for (VideoInfo info : CoreManager.getCore(ILocalVideoCore.class).getPlayListCache()) {
                // Index of the matching entry; a later duplicate overwrites it. Each item's
                // duration is passed divided by 1000.
                if (path.equals(new File(info.getPath(), info.getName()).getPath())) {
                    index = MainActivity.localVideoList.size();
                }
                MainActivity.localVideoList.add(new VideoItem(info.getPath(), info.getName(), info.getSize(),
                        info.getDuration() / 1000, info.getVideoWidth(), info.getVideoHeight()));
            }
            // With no match the list becomes this one file alone, sized by file.length() and with
            // zero duration, width and height.
            if (index < 0) {
                File file = new File(path);
                MainActivity.localVideoList.clear();
                MainActivity.localVideoList.add(new VideoItem(file.getParent(), file.getName(), file.length(), 0, 0, 0));
            }
        }
        // Both the no-match case and a link land on index 0.
        AppConfig.playingIndex = Math.max(index, 0);
        Intent intent = new Intent(context, MediaDisplayActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // the player decodes its data once: a local path goes in encoded, a pushed link as it is
        intent.setData(Uri.parse(isFromExternal ? path : Uri.encode(path, "/")));
        intent.putExtra("playing_index", AppConfig.playingIndex);
        context.startActivity(intent);
    }

    public static void toSettingActivity(Context context) {
        context.startActivity(new Intent(context, PrefsActivity.class));
    }

    /** The app's page in the store. */
    public static void toMarket(Context context) {
        // A market URI built from the app's package name; with no app to handle it, the exception
        // is caught and logged, and nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.error("NavigationUtils", "no store app: %s", e);
        }
    }
}
