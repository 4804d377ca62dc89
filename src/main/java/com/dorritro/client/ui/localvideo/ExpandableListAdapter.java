/*
 * Backs an expandable list whose groups are video folders and whose children are the videos in
 * each folder. setData keeps only the folders marked isShow and puts them in mData, and every
 * group and child lookup then indexes straight into that list. Group rows show the last path
 * segment and a video count, plus, in edit mode, a checkbox read from a selection map keyed by
 * group position. Child rows show a numbered title, thumbnail, resolution, size and duration, and
 * each row's ItemOnClick holder passes taps and long taps to one registered ItemOnLongClick.
 */
package com.dorritro.client.ui.localvideo;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.core.localVideo.bean.VideoDriInfo;
import com.dorritro.framework.image.ImageConfig;
import com.dorritro.framework.image.ImageManager;
import com.dorritro.framework.image.RecycleImageView;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.TimeUtil;
import com.dorritro.framework.util.Util;
import com.dorritro.framework.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private List<VideoDriInfo> mData = new ArrayList<VideoDriInfo>();
    private Context mContext;
    /**
     * Gets both plain clicks and long clicks from every child row; while it is null, taps do
     * nothing and long taps are still consumed.
     */
    private ItemOnLongClick mItemOnLongClickListener;
    private boolean mEditMode = false;
    /**
     * Stored by reference, so the caller's later changes appear on the next redraw; keyed by group
     * position, not by folder.
     */
    private Map<Integer, Boolean> mCheckBoxSelected;
    private VideoThumbFetcher mFetcher;

    public ExpandableListAdapter(Context context) {
        mContext = context;
        // A single fetcher is shared by the thumbnail loads of all child rows.
        mFetcher = new VideoThumbFetcher(context, 0.75);
    }

    /**
     * Sets the edit flag and the selection map together before the redraw, so the checkboxes never
     * bind against an old map.
     */
    public void setDisplayCheck(boolean displayCheckBox, Map<Integer, Boolean> checkBoxSelected) {
        mEditMode = displayCheckBox;
        mCheckBoxSelected = checkBoxSelected;
        notifyDataSetChanged();
    }

    public class GroupData {
        public String path;
        public int count;
    }

    @Override
    public GroupData getGroup(int groupPosition) {
        // Builds a new snapshot on each call; changing it does not change mData.
        GroupData group = new GroupData();
        group.path = mData.get(groupPosition).path;
        group.count = mData.get(groupPosition).count;
        return group;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id names the folder, so expanded groups follow their folders when the data changes.
        return mData.get(groupPosition).path.hashCode();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filedir_group, parent, false);
            holder = new GroupViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checked_box);
            holder.fileDir = (TextView) convertView.findViewById(R.id.dir_name);
            holder.fileCount = (TextView) convertView.findViewById(R.id.file_count);
            holder.groupIndicator = (ImageView) convertView.findViewById(R.id.file_more);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        int start = 0;
        GroupData item = getGroup(groupPosition);
        // lastIndexOf gives -1 when there is no slash, so substring(start + 1) then shows the
        // whole path; for "/sdcard/Movies" it shows "Movies".
        start = item.path.lastIndexOf("/");

        // Any exception while filling the texts is swallowed, which leaves the recycled view's
        // older text in place; the checkbox is still bound below.
        try {
            holder.fileDir.setText(item.path.substring(start + 1));
            holder.fileCount.setText(String.valueOf(item.count) + " " + mContext.getString(R.string.info_video));
            // Hidden on every bind; the expanded or collapsed drawable below is still kept up to
            // date.
            holder.groupIndicator.setVisibility(View.GONE);
            if (isExpanded) {
                holder.groupIndicator.setBackgroundResource(R.drawable.icon_more_down);
            } else {
                holder.groupIndicator.setBackgroundResource(R.drawable.icon_more_arrow);
            }
        } catch (Exception e) {
        }
        if (mEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Unboxing this entry needs the map to hold a value for every group position while
            // edit mode is on.
            holder.checkBox.setChecked(mCheckBoxSelected.get(Integer.valueOf(groupPosition)).booleanValue());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public VideoInfo getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).videoInfoList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from videoId and group ids from the path hash, which is what hasStableIds
        // promises the list.
        return getChild(groupPosition, childPosition).videoId;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).videoInfoList.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filedir_list, parent, false);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_info);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.thumb = (RecycleImageView) convertView.findViewById(R.id.thumb);
            // One ItemOnClick is made for each inflated row and stays with it; each bind changes
            // only its stored positions and item.
            holder.itemOnClick = new ItemOnClick();
            convertView.setOnClickListener(holder.itemOnClick);
            convertView.setOnLongClickListener(holder.itemOnClick);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }
        VideoInfo video = getChild(groupPosition, childPosition);
        if (video != null) {
            // Numbering starts at 1: child 0 named "a.mp4" becomes "1.a.mp4", and the first "." is
            // the one after the number, so the span colors "1.".
            String title = String.valueOf(childPosition + 1) + "." + video.getName();
            int index = title.indexOf(".");
            SpannableString ss = new SpannableString(title);
            ss.setSpan(new ForegroundColorSpan(0xff10BCC9), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fileName.setText(ss);
            // The thumbnail path joins the video's folder and name with the platform separator;
            // the VideoInfo goes to the fetcher as well.
            String filePath = video.path + File.separator + video.getName();
            ImageManager.instance().loadLocalImage(filePath, holder.thumb, new ImageConfig(ImageConfig.ImagePrecision.Big,
                    ImageConfig.ImageTransparency.ARGB_8888),
                    R.drawable.video_thumb_default, mFetcher, video);
            // The duration is divided by 1,000,000 before the int cast, so 90,000,000 becomes 90.
            String duration = TimeUtil.IntToDurationString((int) (video.getDuration() / 1000000), false);
            String fileSize = Util.sizeString(video.getSize());
            String picSize = Util.picturesizeString(video.getVideoWidth(), video.getVideoHeight());
            String info = picSize + "  " + fileSize;
            // If picSize is empty, trim removes the two leading spaces.
            holder.fileSize.setText(info.trim());
            holder.duration.setText(duration);
        }
        // This runs even when video is null, so a recycled row never keeps the previous row's
        // item.
        holder.itemOnClick.setPosition(groupPosition, childPosition, video);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null list does nothing, not even a redraw; with clear false the list is ignored and only a
     * redraw happens; folders whose isShow is false are dropped.
     */
    public void setData(List<VideoDriInfo> dirList, boolean clear) {
        if (dirList != null) {
            if (clear) {
                // Clearing in place keeps the list from getData the same object, so callers
                // holding it see the new folders.
                mData.clear();
                for (VideoDriInfo dir : dirList) {
                    if (dir.isShow) {
                        mData.add(dir);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<VideoDriInfo> getData() {
        return mData;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class GroupViewHolder {
        TextView fileDir;
        TextView fileCount;
        ImageView groupIndicator;
        CheckBox checkBox;
    }

    static class ListViewHolder {
        TextView fileName;
        TextView fileSize;
        TextView duration;
        RecycleImageView thumb;
        ItemOnClick itemOnClick;
    }

    /**
     * Bound to one row view whose positions and item are rewritten on every bind, so a tap reports
     * whatever the view last showed.
     */
    public class ItemOnClick implements View.OnClickListener, View.OnLongClickListener {
        private int groupPosition;
        private int childPosition;
        private VideoInfo item;

        @Override
        public void onClick(View view) {
            // Plain clicks pass only the item; the positions go only with long clicks.
            if (mItemOnLongClickListener != null) {
                mItemOnLongClickListener.onClick(item);
            }
        }

        public void setPosition(int groupPosition, int childPosition, VideoInfo item) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.item = item;
        }

        @Override
        public boolean onLongClick(View view) {
            MLog.info(this, "onLongClick/position:" + childPosition);
            if (mItemOnLongClickListener != null) {
                mItemOnLongClickListener.onLongClick(item, groupPosition, childPosition);
            }
            // Returning true consumes the long click even when no listener is set, so no plain
            // click follows it.
            return true;
        }
    }

    /**
     * Implementers get both plain clicks and long clicks; ItemOnClick ignores the boolean that
     * onLongClick returns.
     */
    public interface ItemOnLongClick {
        boolean onLongClick(VideoInfo item, int groupPosition, int childPosition);

        void onClick(VideoInfo item);
    }

    /**
     * Replaces any earlier listener; null stops delivery of both kinds of tap.
     */
    public void setOnLongClickListener(ItemOnLongClick listener) {
        mItemOnLongClickListener = listener;
    }
}
