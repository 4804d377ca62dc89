/*
 * Folder page of the local-video screen. onCreateView registers the fragment as a core client and
 * asks ILocalVideoCore for the folder list; the reply arrives in onGetVideoInfoDirList, which
 * fills the adapter and shows or hides the empty view. Edit mode lives in the static sEditMode,
 * while the console views, mCheckBoxSelected and mCheckBoxSelectedTotalNum are inherited from
 * LocalVideoBaseFragment and filled by LocalFileEditor.bindEditConsole. Checks are indexed by
 * group position, and rename or delete go through LocalFileEditor and end with reload.
 */
package com.dorritro.client.ui.localvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorritro.android.player.R;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoClient;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Page 0: the video folders with their counts, each opening to its videos. In edit mode the
 * folders are checked.
 */
public class FileDirectoryListFragment extends LocalVideoBaseFragment
        implements ILocalVideoClient, View.OnClickListener {

    /**
     * Static, so getEditMode can be read without an instance; every onCreateView resets it to
     * false.
     */
    private static boolean sEditMode = false;
    private ExpandableListView mListView;
    private ExpandableListAdapter mAdapter;

    public static FileDirectoryListFragment newInstance() {
        return new FileDirectoryListFragment();
    }

    public static boolean getEditMode() {
        return sEditMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filedir_list, container, false);
        sEditMode = false;
        mListView = (ExpandableListView) root.findViewById(R.id.filedir_list);
        mEmptyView = (EmptyVideoView) root.findViewById(R.id.empty_view);
        mAdapter = new ExpandableListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        // Both a tap and a long press on a video first make that video's folder the play list, so
        // playback or the popup works within it.
        mAdapter.setOnLongClickListener(new ExpandableListAdapter.ItemOnLongClick() {
            @Override
            public boolean onLongClick(VideoInfo item, int groupPosition, int childPosition) {
                setPlayList(item);
                popupDialog(item, groupPosition, childPosition);
                return true;
            }

            @Override
            public void onClick(VideoInfo item) {
                setPlayList(item);
                playVideo(item, POPUP_ITEM_PLAY_MODE);
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false outside edit mode lets the list expand or collapse the folder as
                // usual.
                if (!sEditMode) {
                    return false;
                }
                // Inverts the stored check of this group; returning true then stops the tap from
                // also expanding it.
                seletorCheckBox(groupPosition, !mCheckBoxSelected.get(groupPosition));
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // Must run before any console click, since onClick compares the clicked view with the
        // fields bound here.
        LocalFileEditor.bindEditConsole(this, root, this);
        // Added before the request so this page is a client when the list comes back; removed
        // again in onDestroyView.
        CoreManager.addClient(this);
        CoreManager.getCore(ILocalVideoCore.class).getVideoInfoDirList(getContext(), false, false, null);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistered so core replies no longer touch this page's views once they are gone.
        CoreManager.removeClient(this);
        super.onDestroyView();
    }

    /** The folder of the video is the play list. */
    private void setPlayList(VideoInfo item) {
        // Matches the folder whose path equals the video's path; the loop does not stop, so with
        // duplicates the last match wins, and with none the play list is left as it was.
        for (VideoDriInfo dri : mAdapter.getData()) {
            if (dri.path.equals(item.getPath())) {
                CoreManager.getCore(ILocalVideoCore.class).setPlayListCache(dri.videoInfoList);
            }
        }
    }

    @Override
    public void onGetVideoInfoList(List<VideoInfo> videoInfoList) {
    }

    @Override
    public void onGetVideoInfoDirList(List<VideoDriInfo> videoDriInfoList) {
        // A list arriving while checks are shown ends edit mode first, because the stored checks
        // refer to the old group positions.
        if (sEditMode) {
            getEditBtnOnclick(FileDirectoryListFragment.class.getSimpleName());
        }
        mAdapter.setData(videoDriInfoList, true);
        mEmptyView.setVisibility(mAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getEditBtnOnclick(String propty) {
        // Every page receives the edit button's name; only its own class name acts here.
        if (!FileDirectoryListFragment.class.getSimpleName().equals(propty)) {
            return;
        }
        // Leaving edit mode always works, while entering needs at least one folder; with none the
        // mode stays off, yet setDisplayCheck still runs.
        if (sEditMode) {
            sEditMode = false;
            dismissEidtConsle(mListView, 0);
        } else if (mAdapter.getGroupCount() > 0) {
            sEditMode = true;
            displayEidtConsle(mAdapter.getGroupCount(), mListView, 0);
        }
        mAdapter.setDisplayCheck(sEditMode, mCheckBoxSelected);
    }

    @Override
    public void onClick(View v) {
        if (v == mAllSeleteLayout) {
            onClickAllSeletorButton(mAdapter.getGroupCount());
            mAdapter.notifyDataSetChanged();
        } else if (v == mDeleteLayout && mCheckBoxSelectedTotalNum > 0) {
            fileDeleteDialog(null, -1, -1, true);
        } else if (v == mRenameLayout && mCheckBoxSelectedTotalNum == 1) {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mCheckBoxSelected.get(i)) {
                    fileRenameDialog(null, i, -1, true);
                }
            }
        }
    }

    /** A folder (fromgroupitem) moves its rows to the new path; a video gets the new name. */
    @Override
    public void fileRenameDialog(final VideoInfo file, int groupindex, int childindex,
            final boolean fromgroupitem) {
        // A folder is renamed by its own path from the adapter data, a video by its folder path
        // joined with its name.
        File from = fromgroupitem ? new File(mAdapter.getData().get(groupindex).path)
                : new File(file.getPath(), file.getName());
        LocalFileEditor.rename(this, from, new LocalFileEditor.Renamed() {
            @Override
            public void onRenamed(File from, File to) {
                // A folder rename moves its rows from the old to the new path; a video rename
                // updates the same VideoInfo object and saves it.
                if (fromgroupitem) {
                    CoreManager.getCore(ILocalVideoCore.class).renameVideoDri(from.getPath(), to.getPath());
                } else {
                    file.setName(to.getName());
                    CoreManager.getCore(ILocalVideoCore.class).renameVideoInfo(file);
                }
                reload();
            }
        });
    }

    /** A video, or (with no video) the videos of every checked folder. */
    @Override
    public void fileDeleteDialog(VideoInfo file, int groupindex, int childindex,
            boolean fromgroupitem) {
        // With no single video given, the videos of all checked folders are collected; only these
        // files are deleted, never the folder directories themselves.
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        if (file != null) {
            videos.add(file);
        } else {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mCheckBoxSelected.get(i)) {
                    videos.addAll(mAdapter.getData().get(i).videoInfoList);
                }
            }
        }
        LocalFileEditor.delete(this, videos, new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** The reloaded list ends edit mode (onGetVideoInfoDirList). */
    private void reload() {
        // Passes true as the third argument, where the first load passes false.
        CoreManager.getCore(ILocalVideoCore.class).getVideoInfoDirList(getContext(), false, true, null);
    }
}
