/*
 * Adapts a flat list of videos into grid rows of two, and binds each half's thumbnail, name,
 * duration and size. setData keeps the non-hidden videos in mOriginal and converData pairs them
 * into VideoItemInfo rows, so row r shows mOriginal items 2r and 2r+1. getView reports taps and
 * long presses to the ItemOnClickListener with that flat index. setDisplayCheck turns edit mode on
 * or off and supplies the checked map, keyed by the same flat index, that getView reads to show
 * checkboxes.
 */
package com.dorritro.client.ui.localvideo;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorritro.android.player.R;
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

public class VideoListAdapter extends BaseAdapter {
    private       Context            mContext;
    private       VideoThumbFetcher  mFetcher;
    /**
     * Rows shown by the list, rebuilt from mOriginal on every non-null setData.
     */
    private       List<VideoItemInfo> mData = new ArrayList<VideoItemInfo>();
    /**
     * Non-hidden videos in their given order; their indices are the flat indices used for clicks
     * and checks.
     */
    private       ArrayList<VideoInfo> mOriginal = new ArrayList<VideoInfo>();
    private       boolean mEditMode = false;
    /**
     * Map given by setDisplayCheck, read but never written here; it stays null until
     * setDisplayCheck runs.
     */
    private       Map<Integer,Boolean> mCheckBoxSelected;
    private       ItemOnClickListener mItemOnClickListener;

    public VideoListAdapter(Context context) {
        mContext = context;
        // Built once and handed to every thumbnail load in getView.
        mFetcher = new VideoThumbFetcher(context, 0.75);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VideoItemInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflated rows cache their child views in a ViewHolder stored as the view's tag; recycled
        // rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_file, parent, false);
            holder = new ViewHolder();
            holder.name1 = (TextView) convertView.findViewById(R.id.title1);
            holder.name2 = (TextView) convertView.findViewById(R.id.title2);
            holder.container1 = convertView.findViewById(R.id.container1);
            holder.container2 = convertView.findViewById(R.id.container2);
            holder.thumb1 = (RecycleImageView) convertView.findViewById(R.id.thumb1);
            holder.thumb2 = (RecycleImageView) convertView.findViewById(R.id.thumb2);
            holder.info1 = (TextView) convertView.findViewById(R.id.info1);
            holder.info2 = (TextView) convertView.findViewById(R.id.info2);
            holder.checkBox1 = (CheckBox)convertView.findViewById(R.id.checked_box1);
            holder.checkBox2 = (CheckBox)convertView.findViewById(R.id.checked_box2);
            holder.container1Touch = convertView.findViewById(R.id.container1_touch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoItemInfo item = getItem(position);
        if (item.first != null) {
            holder.container1.setVisibility(View.VISIBLE);
            holder.name1.setText(item.first.getName());
            // The full path joins folder and name; the image manager gets the fetcher and the
            // VideoInfo to fill thumb1, with video_thumb_default as the default drawable.
            String filePath = item.first.getPath() + File.separator + item.first.getName();
            ImageManager.instance().loadLocalImage(filePath, holder.thumb1,
                    new ImageConfig(ImageConfig.ImagePrecision.Big, ImageConfig.ImageTransparency.ARGB_8888),
                    R.drawable.video_thumb_default, mFetcher, item.first);

            // The duration is divided by 1,000,000 and cast to int before formatting, e.g.
            // 90,000,000 gives 90.
            String durationString = TimeUtil.IntToDurationString((int) (item.first.getDuration()
                    / 1000000), false);
            String fileSizeString = Util.sizeString(item.first.getSize());
            holder.info1.setText(durationString + "  " + fileSizeString);

            // Listeners are set on every bind, because a recycled row's holder would otherwise
            // keep the callbacks and item of the row it showed before. The left half listens on
            // container1Touch.
            holder.container1Touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap toggles the checkbox first and reports its new state with
                    // a null VideoInfo; outside edit mode the video is reported with isChecked
                    // false.
                    if(mEditMode){
                        holder.checkBox1.toggle();
                        if(mItemOnClickListener != null) {
                            mItemOnClickListener.onClickListener(position*2,holder.checkBox1.isChecked(),null);
                        }
                    }else{
                        if(mItemOnClickListener != null) {
                            mItemOnClickListener.onClickListener(position*2,false,item.first);
                        }
                    }
                }
            });

            holder.container1Touch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MLog.debug(this, "holder.container1.setOnLongClickListener");
                    // Long presses are reported only outside edit mode.
                    if (mItemOnClickListener != null && !mEditMode) {
                        mItemOnClickListener.onLongClickListener(position*2, item.first);
                    }
                    // Returning true consumes the long press, so no click (play) follows it.
                    return true;
                }
            });

            if(mEditMode){
                holder.checkBox1.setVisibility(View.VISIBLE);
                // The map must hold an entry for this index in edit mode: a missing key unboxes
                // null and throws a NullPointerException.
                boolean isCheck = mCheckBoxSelected.get(position*2);
                holder.checkBox1.setChecked(isCheck);
            }else{
                holder.checkBox1.setVisibility(View.GONE);
            }
        } else {
            holder.container1.setVisibility(View.INVISIBLE);
        }
        if (item.second != null) {
            holder.container2.setVisibility(View.VISIBLE);
            holder.name2.setText(item.second.getName());
            String filePath = item.second.getPath() + File.separator + item.second.getName();
            ImageManager.instance().loadLocalImage(filePath, holder.thumb2,
                    new ImageConfig(ImageConfig.ImagePrecision.Big, ImageConfig.ImageTransparency.ARGB_8888),
                    R.drawable.video_thumb_default, mFetcher, item.second);

            String durationString = TimeUtil.IntToDurationString((int) (item.second.getDuration()
                    / 1000000), false);
            String fileSizeString = Util.sizeString(item.second.getSize());
            holder.info2.setText(durationString + "  " + fileSizeString);

            // The right half listens on container2 itself, with the same edit-mode rules as the
            // left half and index position*2+1.
            holder.container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mEditMode){
                        holder.checkBox2.toggle();
                        if(mItemOnClickListener != null) {
                            mItemOnClickListener.onClickListener(position*2+1,holder.checkBox2.isChecked(),null);
                        }
                    }else{
                        if(mItemOnClickListener != null) {
                            mItemOnClickListener.onClickListener(position*2+1, false, item.second);
                        }
                    }
                }
            });

            holder.container2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MLog.debug(this, "holder.container2.setOnLongClickListener");
                    if (mItemOnClickListener != null && !mEditMode) {
                        mItemOnClickListener.onLongClickListener(position*2+1, item.second);
                    }
                    return true;
                }
            });

            if(mEditMode){
                holder.checkBox2.setVisibility(View.VISIBLE);
                boolean isCheck = mCheckBoxSelected.get(position*2+1);
                holder.checkBox2.setChecked(isCheck);
            }else{
                holder.checkBox2.setVisibility(View.GONE);
            }
        } else {
            // An odd count leaves the last row's right half empty; INVISIBLE, unlike GONE, keeps
            // its space in the row.
            holder.container2.setVisibility(View.INVISIBLE);
        }
        // Only the first row gets 5sp top padding; a recycled row loses it.
        if(position == 0) {
            int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5f, mContext.getResources().getDisplayMetrics());
            convertView.setPadding(0, paddingTop, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }
    /**
     * Sets edit mode and the check map together, then redraws all rows so the checkboxes appear or
     * hide at once.
     */
    public void setDisplayCheck(boolean editMode,Map<Integer,Boolean> checkMap){
        mEditMode = editMode;
        mCheckBoxSelected = checkMap;
        notifyDataSetChanged();
    }
    public void setItemOnClickListener(ItemOnClickListener onClickListener) {
        mItemOnClickListener = onClickListener;
    }

    public interface ItemOnClickListener {
        void onClickListener(int position,boolean isChecked, VideoInfo info);

        void onLongClickListener(int position, VideoInfo info);
    }

    /**
     * null is ignored. With isRefresh false, the contents of videoList are not read, and rows are
     * rebuilt from the existing mOriginal.
     */
    public void setData(List<VideoInfo> videoList, boolean isRefresh) {
        // Example: five videos with one hidden give four in mOriginal and two rows; an empty list
        // with isRefresh true clears every row.
        if (videoList != null) {
            if(isRefresh){
                mOriginal.clear();
                for(VideoInfo  info : videoList){
                    if(!info.isHide){
                        mOriginal.add(info);
                    }

                }
            }
            mData.clear();
            mData.addAll(converData(mOriginal));
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so changes by callers show up on the next setData with
     * isRefresh false.
     */
    public ArrayList<VideoInfo> getOriginal(){
        return  mOriginal;
    }
    public  int getOriginalDataSize(){
        return  mOriginal.size();
    }

    /**
     * Pairs consecutive videos: five videos give rows (0,1), (2,3) and (4,null). An empty list
     * gives no rows.
     */
    private List<VideoItemInfo> converData(List<VideoInfo> videoList) {
        List<VideoItemInfo> data = new ArrayList<VideoItemInfo>();
        int i = 0;
        while (i < videoList.size()) {
            VideoItemInfo info = new VideoItemInfo();
            VideoInfo first = videoList.get(i);
            VideoInfo second = null;
            // True when index i+1 exists, that is when i is not the last index.
            if (i + 1 <= videoList.size() - 1) {
                second = videoList.get(i + 1);
            }
            info.first = first;
            info.second = second;
            i = i + 2;
            data.add(info);
        }
        return data;
    }
    /**
     * Returns the live row list that getCount and getItem read.
     */
    public List<VideoItemInfo> getData() {
        return mData;
    }

    static class ViewHolder {
        TextView name1;
        TextView name2;
        TextView info1;
        TextView info2;
        View container1;
        View container2;
        CheckBox checkBox1;
        CheckBox checkBox2;
        RecycleImageView thumb1;
        RecycleImageView thumb2;
        View container1Touch;
    }

    /**
     * One grid row; second is null on the last row of an odd count.
     */
    public static class VideoItemInfo {
        public VideoInfo first;
        public VideoInfo second;
    }
}
