/*
 * Handle on one shown floating console. Both methods read the core's play list at call time and
 * match entries by their folder path joined with their name, so they follow whatever list the
 * pages last set. mCurrentNumber is raised and lowered by FloatDisplayController.
 */
package com.dorritro.client.ui.localvideo.console;

import com.dorritro.android.player.ui.console.ConsoleHelper;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * A floating player placed on the screen, playing from the core's play list. mCurrentNumber
 * counts the floating players open.
 */
public class FloatDisplayViewIndex {

    public static int mCurrentNumber = 0;
    private final ConsoleHelper mConsole;

    FloatDisplayViewIndex(ConsoleHelper console) {
        mConsole = console;
    }

    /** The file's index in the play list, -1 when it is not on it. */
    public int getPlayListIndex(String path) {
        List<VideoInfo> playList = CoreManager.getCore(ILocalVideoCore.class).getPlayListCache();
        for (int i = 0; i < playList.size(); i++) {
            // Exact string comparison: folder "/sdcard/v" and name "a.mp4" match only
            // "/sdcard/v/a.mp4".
            if (path.equals(new File(playList.get(i).getPath(), playList.get(i).getName()).getPath())) {
                return i;
            }
        }
        return -1;
    }

    /** Plays entry index of the play list from its start; an index off the list does nothing. */
    public void replay(int index) {
        List<VideoInfo> playList = CoreManager.getCore(ILocalVideoCore.class).getPlayListCache();
        // An index outside the list is ignored, so -1 from getPlayListIndex plays nothing.
        if (index >= 0 && index < playList.size()) {
            mConsole.play(new File(playList.get(index).getPath(), playList.get(index).getName()).getPath(), 0);
        }
    }
}
