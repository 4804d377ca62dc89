/*
 * Flat page of the local-video screen listing every video. It registers as a core client, asks for
 * the video list, and onGetVideoInfoList fills the adapter. Positions and checks index the
 * adapter's original video list, and a tap on any video makes that whole list the play list. Edit
 * mode is the static sEditMode, separate from the folder page's flag; the edit console is bound
 * through LocalFileEditor as on that page.
 */
package com.dorritro.client.ui.localvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorritro.android.player.R;
import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoClient;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.mediaEngine.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 1: every shown video, two a row. In edit mode the videos are checked.
 */
public class VideoListFragment extends LocalVideoBaseFragment
        implements ILocalVideoClient, View.OnClickListener {

    /**
     * Static like the folder page's flag but a separate field, reset to false in each
     * onCreateView.
     */
    private static boolean sEditMode = false;
    private ListView mListView;
    private VideoListAdapter mAdapter;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    public static boolean getEditMode() {
        return sEditMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list, container, false);
        sEditMode = false;
        mListView = (ListView) root.findViewById(R.id.video_list);
        mEmptyView = (EmptyVideoView) root.findViewById(R.id.empty_view);
        mAdapter = new VideoListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mAdapter.setItemOnClickListener(new VideoListAdapter.ItemOnClickListener() {
            @Override
            public void onClickListener(int position, boolean isChecked, VideoInfo info) {
                // In edit mode a tap stores the check state the adapter reports; otherwise the
                // whole shown list becomes the play list before this video plays.
                if (sEditMode) {
                    seletorCheckBox(position, isChecked);
                } else {
                    CoreManager.getCore(ILocalVideoCore.class).setPlayListCache(mAdapter.getOriginal());
                    playVideo(info, POPUP_ITEM_PLAY_MODE);
                }
            }

            @Override
            public void onLongClickListener(int position, VideoInfo info) {
                // A long press also sets the full list as play list before the popup; group 0 is
                // passed because this list has no groups.
                CoreManager.getCore(ILocalVideoCore.class).setPlayListCache(mAdapter.getOriginal());
                popupDialog(info, 0, position);
            }
        });
        LocalFileEditor.bindEditConsole(this, root, this);
        CoreManager.addClient(this);
        CoreManager.getCore(ILocalVideoCore.class).getVideoInfoList(getContext(), false, false, null);
        return root;
    }

    @Override
    public void onDestroyView() {
        CoreManager.removeClient(this);
        super.onDestroyView();
    }

    @Override
    public void onGetVideoInfoList(List<VideoInfo> videoInfoList) {
        // A new list ends edit mode first, since stored checks index the old positions.
        if (sEditMode) {
            getEditBtnOnclick(VideoListFragment.class.getSimpleName());
        }
        mAdapter.setData(videoInfoList, true);
        // Counts videos, not adapter rows, so the empty view shows only when there is no video at
        // all.
        mEmptyView.setVisibility(mAdapter.getOriginalDataSize() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetVideoInfoDirList(List<VideoDriInfo> videoDriInfoList) {
    }

    @Override
    public void getEditBtnOnclick(String propty) {
        // Only the event naming this class acts here.
        if (!VideoListFragment.class.getSimpleName().equals(propty)) {
            return;
        }
        // Leaving edit mode always works; entering needs at least one video.
        if (sEditMode) {
            sEditMode = false;
            dismissEidtConsle(mListView, 0);
        } else if (mAdapter.getOriginalDataSize() > 0) {
            sEditMode = true;
            displayEidtConsle(mAdapter.getOriginalDataSize(), mListView, 0);
        }
        mAdapter.setDisplayCheck(sEditMode, mCheckBoxSelected);
    }

    @Override
    public void onClick(View v) {
        if (v == mAllSeleteLayout) {
            onClickAllSeletorButton(mAdapter.getOriginalDataSize());
            mAdapter.notifyDataSetChanged();
        } else if (v == mDeleteLayout && mCheckBoxSelectedTotalNum > 0) {
            fileDeleteDialog(null, -1, -1, false);
        } else if (v == mRenameLayout && mCheckBoxSelectedTotalNum == 1) {
            fileRenameDialog(checkedVideos().get(0), -1, -1, false);
        }
    }

    /**
     * Walks the original list in order; checks at positions 0 and 3 give videos 0 and 3.
     */
    private List<VideoInfo> checkedVideos() {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (int i = 0; i < mAdapter.getOriginalDataSize(); i++) {
            if (mCheckBoxSelected.get(i)) {
                videos.add(mAdapter.getOriginal().get(i));
            }
        }
        return videos;
    }

    @Override
    public void fileRenameDialog(final VideoInfo file, int groupindex, int childindex,
            boolean fromgroupitem) {
        // The new name stays in the video's folder; the same VideoInfo gets the name, then is
        // saved.
        LocalFileEditor.rename(this, new File(file.getPath(), file.getName()), new LocalFileEditor.Renamed() {
            @Override
            public void onRenamed(File from, File to) {
                file.setName(to.getName());
                CoreManager.getCore(ILocalVideoCore.class).renameVideoInfo(file);
                reload();
            }
        });
    }

    /** A video, or (with no video) every checked video. */
    @Override
    public void fileDeleteDialog(VideoInfo file, int groupindex, int childindex,
            boolean fromgroupitem) {
        // A single video goes in a fixed-size list, which is fine since delete only reads it.
        List<VideoInfo> videos = file != null ? Collections.singletonList(file) : checkedVideos();
        LocalFileEditor.delete(this, videos, new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** The reloaded list ends edit mode (onGetVideoInfoList). */
    private void reload() {
        CoreManager.getCore(ILocalVideoCore.class).getVideoInfoDirList(getContext(), false, true, null);
    }
}
