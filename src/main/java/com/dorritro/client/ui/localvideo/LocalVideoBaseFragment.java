/*
 * Shared base for video list fragments: it turns a tapped VideoInfo into a menu of play, details,
 * rename and delete, and runs the edit bar used for multi-select. popupDialog checks that the file
 * exists, labels the play entry from the play-mode setting and routes the chosen index to
 * playVideo, fileInfoDialog or the subclass's rename and delete dialogs. The edit state lives in
 * mCheckBoxSelected, mCheckBoxSelectedTotalNum and mAllCheckBoxSelected. displayEidtConsle resets
 * that state and shows the bar; seletorCheckBox and onClickAllSeletorButton update it, and each
 * update recomputes whether delete and rename are enabled. dismissEidtConsle hides the bar and
 * undoes the bottom margin that displayEidtConsle put on the content view.
 */
package com.dorritro.client.ui.localvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorritro.android.player.R;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;
import com.dorritro.client.ui.localvideo.console.FloatDisplayController;
import com.dorritro.client.ui.localvideo.console.FloatDisplayViewIndex;
import com.dorritro.client.ui.utils.NavigationUtils;
import com.dorritro.client.ui.widget.dialog.DialogManager;
import com.dorritro.client.ui.widget.pager.PagerFragment;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.FileUtil;
import com.dorritro.framework.util.ResolutionUtils;
import com.dorritro.framework.util.TimeUtil;
import com.dorritro.framework.util.Util;
import com.dorritro.framework.util.log.MLog;
import com.dorritro.framework.util.pref.CommonPref;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 基本的类 功能实现： 1：提供文件弹出框dialog的消息处理. 2：展现编辑框 3：隐藏编辑框 4：删除按钮是否可以操作 5：重命名按钮是否可以操作
 * 6：多选 全选 6：隐藏键盘
 */
public abstract class LocalVideoBaseFragment extends PagerFragment {
    public static final int POPUP_GROUPITEM_DIR_RENAME = 0; //文件组重命名
    public static final int POPUP_GROUPITEM_DIR_DELETE = 1; //文件组删除
    /**
     * Item indices into the file menu built from R.array.dialog_openas_entries, matched against
     * which in popupDialog's switch. The values 0 and 1 are also reused as playMode arguments to
     * playVideo.
     */
    public static final int POPUP_ITEM_PLAY_MODE      = 0; //进行播放
    public static final int POPUP_ITEM_VIEW_DETAILS   = 1; //查看详情
    public static final int POPUP_ITEM_FILE_RENAME = 2; //文件重命名
    public static final int POPUP_ITEM_FILE_DELETE = 3; //文件删除
    //编辑
    public ViewGroup             mRenameLayout;
    /**
     * These edit-bar views may stay null; setRenameText and setDeleteText then do nothing, and
     * displayEidtConsle skips showing mEditLayout.
     */
    public ViewGroup             mDeleteLayout;
    public ViewGroup             mAllSeleteLayout;
    public ViewGroup             mEditLayout;
    public TextView              mRenameText;
    public TextView              mDeleteText;

    /**
     * Selected state per item index, filled with false for 0..count-1 by displayEidtConsle and
     * overwritten by the select calls; entries at or above a smaller later count are not removed.
     */
    public Map<Integer,Boolean> mCheckBoxSelected= new HashMap<Integer,Boolean>();
    public boolean mAllCheckBoxSelected = false;
    /**
     * Running count of selected items; delete is enabled while it is above zero and rename only
     * when it is exactly one.
     */
    public int     mCheckBoxSelectedTotalNum = 0;
    public EmptyVideoView mEmptyView = null;

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the full path from the video's folder and name. Only POPUP_ITEM_PLAY_MODE opens the
     * full-screen player; any other value takes the floating-window branch.
     */
    public void playVideo(VideoInfo info,int playMode) {
        String filePath = info.getPath() + File.separator + info.getName();
        if (playMode == POPUP_ITEM_PLAY_MODE) {
            NavigationUtils.toMediaPlayVideo(getContext(), filePath, 1, false);
        } else {
            // A new floating window opens only while the PERFS_PLAY_FLOAT_COUNT setting (default
            // 1) is at least one more than FloatDisplayViewIndex.mCurrentNumber. With the default
            // and mCurrentNumber 0, 1 >= 1 opens one; with mCurrentNumber 1 the file is instead
            // replayed in the existing floating view.
            if (CommonPref.instance().getInt("PERFS_PLAY_FLOAT_COUNT", 1)
                    >= (FloatDisplayViewIndex.mCurrentNumber + 1)) {
                File videoFile = null;
                videoFile = new File(filePath);
                // The controller is given the video's width and height before the window is shown;
                // a missing file does nothing here.
                if (videoFile != null && videoFile.exists()) {
                    FloatDisplayController.instance()
                            .initController(getContext(), info.getVideoWidth(), info.getVideoHeight());
                    FloatDisplayController.instance().showFloatWindows(filePath);
                }
            } else {
                // The replay index comes from the floating view's own play list; with no floating
                // view nothing happens.
                if (FloatDisplayController.instance().getFloatDisplayView() != null) {
                    int index = FloatDisplayController.instance().getFloatDisplayView().getPlayListIndex(filePath);
                    FloatDisplayController.instance().getFloatDisplayView().replay(index);
                }
            }
        }
    }

    /**
     * groupID and childID are only passed through to the subclass's rename and delete dialogs.
     */
    public void popupDialog(final VideoInfo info,final int  groupID,final int childID){

        File videoFile = null;
        try {
            videoFile =  new File(info.getPath() + File.separator + info.getName());
        }catch (Exception e){

        }

        // A missing file gets an error log and a long toast instead of the menu.
        if (videoFile != null && videoFile.exists()) {
            String title = videoFile.getName();
            // Entry 0 of the array is relabelled below, and the switch relies on the array's order
            // matching the POPUP_ITEM_* indices.
            String[] popMenuItems = getResources().getStringArray(R.array.dialog_openas_entries);
            final  int playMode;
            if (popMenuItems != null) {
                // The play-window setting 0 labels the first entry as floating play. playMode 1 is
                // used only because it differs from POPUP_ITEM_PLAY_MODE, which sends playVideo down
                // the floating branch.
                if (PerfsInitializer.getPlayMode() == 0) {
                    popMenuItems[0] = getResources().getString(R.string.menu_floatwindows_play);
                    playMode = POPUP_ITEM_VIEW_DETAILS;
                } else {
                    popMenuItems[0] = getResources().getString(R.string.menu_fullwindows_play);
                    playMode = POPUP_ITEM_PLAY_MODE;
                }
            }else {
                playMode = POPUP_ITEM_PLAY_MODE;
            }
            DialogManager dialogManager = getDialogManager();
            dialogManager.setCanceledOnClickBackKey(false);
            dialogManager.setCanceledOnClickOutside(false);

            dialogManager.showAndroidCommonPopupDialog(title, popMenuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case POPUP_ITEM_PLAY_MODE:
                            // playMode was fixed when the menu was built, so a setting change
                            // while the menu is open doesn't change which player opens.
                            playVideo(info,playMode);
                            break;
                        case POPUP_ITEM_VIEW_DETAILS:
                            fileInfoDialog(info);
                            break;
                        case  POPUP_ITEM_FILE_RENAME:
                            // false is passed as fromgroupitem because this menu is for a single
                            // file item.
                            fileRenameDialog(info,groupID, childID, false);
                            break;
                        case  POPUP_ITEM_FILE_DELETE:
                            fileDeleteDialog(info, groupID, childID, false);
                            break;
                        default:
                            break;
                    }
                }
            });
        }else {
            MLog.error(this, "file not exits");
            Toast.makeText(getContext(), "file not exists", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Implemented by each subclass; popupDialog always passes fromgroupitem false.
     */
    public  abstract  void fileRenameDialog(VideoInfo file,int groupindex,int childindex,final boolean fromgroupitem);
    public  abstract  void  fileDeleteDialog(VideoInfo file,int groupindex,int childindex,final boolean fromgroupitem);
    /**
     * Builds a multi-line summary of name, path, modify time, size, duration, video and audio
     * fields, and shows it in a dialog with one OK button.
     */
    public void fileInfoDialog(VideoInfo file){
        String type;
        String info = "";

        // Only names whose MIME type starts with video/ get the summary; for any other name info
        // stays empty and the dialog shows only its title and OK.
        type = FileUtil.mimeType(file.getName());
        if (type.startsWith("video/")){
            if (file != null) {
                // The duration is divided by 1000 before formatting, so a getDuration() of 90,000
                // is passed as 90.
                info = getResources().getString(R.string.media_info_filename) +":" + file.getName() + "\n"
                        + getResources().getString(R.string.media_info_filepath) +":"+ file.getPath() + "\n"
                        + getResources().getString(R.string.media_info_video_last_modifytime) +":"
                        + Util.dateTimeString(file.getLastModifyTime()) + "\n"
                        + getResources().getString(R.string.media_info_video_size) +":"
                        + Util.sizeString(file.getSize()) + "\n"
                        + getResources().getString(R.string.media_info_video_duration) +":"
                        + TimeUtil.formatDuration(file.getDuration()/1000) + "\n"
                        + getResources().getString(R.string.media_info_video) + ":\n"
                        + "  "
                        + getResources().getString(R.string.media_info_video_fps) +":"+ file.getVideoFramerate() + "Fps\n"
                        + "  "
                        + getResources().getString(R.string.media_info_video_bitrate) +":"+ file.getVideoBitrate() + "Kbs\n"
                        + "  "
                        + getResources().getString(R.string.media_info_video_wh) +":"+ file.getVideoWidth() + "x" + file.getVideoHeight() + "\n"
                        + "  "
                        + getResources().getString(R.string.media_info_video_coder) +":"+ file.getVideoCodec() + "\n"
                        + getResources().getString(R.string.media_info_audio) +":\n"
                        + "  "
                        + getResources().getString(R.string.media_info_audio_channles) +":"+ file.getAudioChannles() + "\n"
                        + "  "
                        + getResources().getString(R.string.media_info_audio_samp) +":"+ file.getAudioSampleRate() + "Hz\n"
                        + "  "
                        + getResources().getString(R.string.media_info_audio_coder) +":"+ file.getAudioCodec();
            }
        }

        new AlertDialog.Builder(getActivity()).setTitle(
                R.string.dialog_media_info_title).setPositiveButton(
                R.string.dialog_ok, null).setMessage(info).show();
    }
    /**
     * Enters edit mode for count items: shows the bar, disables delete and rename, clears the
     * selection and puts a bottom margin on contentView.
     */
    public void displayEidtConsle(int  count, View contentView,int parentType){

        if(mEditLayout != null)
            mEditLayout.setVisibility(View.VISIBLE);
        //删除按钮所有不可以显示不可操作
        setDeleteText(false);
        //重命名按钮不可显示不可操作
        setRenameText(false);

        // 为编辑的文件设置缓存,默认肯定是不全选的，所有文件设置成没有选中的状态。
        for (int i = 0; i < count; i++) {
            // Indices 0..count-1 are set to false; with count 0 the map is left as it was.
            mCheckBoxSelected.put(i, false);
        }
        // 保存到全选文件的个数为零个
        mCheckBoxSelectedTotalNum = 0;
        // 所有的文件都不是全选状态
        mAllCheckBoxSelected = false;
        if (contentView != null) {
            int editBarHeight = (int) ResolutionUtils.convertDpToPixel(42.0F, getContext());
            // parentType 0 means the view sits in a FrameLayout, otherwise a RelativeLayout. The
            // params class must match the real parent, or layout fails with a ClassCastException.
            if (parentType == 0) {
                // Fresh params replace contentView's old ones, so any other margins or layout
                // rules on it are dropped; dismissEidtConsle later sets this margin back to 0.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = editBarHeight;
                contentView.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = editBarHeight;
                contentView.setLayoutParams(layoutParams);
            }
        }
    }
    /**
     * Leaves edit mode and returns true only if the bar was visible before this call, so a caller
     * can tell whether anything was closed. The selection map and the button states are left as
     * they are.
     */
    public boolean dismissEidtConsle(View contentView,int parentType){
        boolean ret = false;
        if(mEditLayout != null) {
            if (mEditLayout.getVisibility() == View.VISIBLE) {
                ret = true;
            }
            mEditLayout.setVisibility(View.GONE);
        }
        // 保存到全选文件的个数为零个
        mCheckBoxSelectedTotalNum = 0;
        // 所有的文件都不是全选状态
        mAllCheckBoxSelected = false;
        if (contentView != null) {
            // parentType must match the value given to displayEidtConsle for the same view, for
            // the same params-class reason.
            if (parentType == 0){
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = 0;
                contentView.setLayoutParams(layoutParams);
            }else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.bottomMargin = 0;
                contentView.setLayoutParams(layoutParams);
            }
        }
        return ret;
    }
    /**
     * Enabled means full icon alpha, the enabled text colour and the enabled background; disabled
     * means alpha 126 out of 255 and no background resource. Returns silently while the text or
     * layout view is unbound.
     */
    public void setRenameText(boolean enable){
        if(mRenameText == null || mRenameLayout == null){
            return;
        }

        Drawable icon = getResources().getDrawable(R.drawable.bottombar_rename);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; without this the icon would have empty bounds and not show.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        if(enable){
            icon.setAlpha(255);
            mRenameText.setCompoundDrawables(icon, null, null, null);
            mRenameText.setTextColor(getResources().getColor(R.color.color_text_editconsol_enable));
            mRenameLayout.setBackgroundResource(R.drawable.bottombar_enable_bg);
        }else{
            icon.setAlpha(126);
            mRenameText.setCompoundDrawables(icon, null, null, null);
            mRenameText.setTextColor(getResources().getColor(R.color.color_text_editconsol_disable));
            mRenameLayout.setBackgroundResource(0);
        }
    }
    /**
     * Same scheme as setRenameText, using the delete icon.
     */
    public void setDeleteText(boolean enable){
        if(mDeleteText == null || mDeleteLayout == null){
            return;
        }

        Drawable icon = getResources().getDrawable(R.drawable.edit_delete);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        if(enable){
            icon.setAlpha(255);
            mDeleteText.setCompoundDrawables(icon, null, null, null);
            mDeleteLayout.setBackgroundResource(R.drawable.bottombar_enable_bg);
            mDeleteText.setTextColor(getResources().getColor(R.color.color_text_editconsol_enable));
        }else{
            icon.setAlpha(126);
            mDeleteText.setCompoundDrawables(icon, null, null, null);
            mDeleteLayout.setBackgroundResource(0);
            mDeleteText.setTextColor(getResources().getColor(R.color.color_text_editconsol_disable));
        }
    }

    /**
     * Records one item's new state and moves the counter by one, so it must be called once per
     * actual change; the counter never drops below 0. Example: select items 0, 2 and 5 (count 3),
     * then clear 2 and 5: count 1, so delete stays on and rename turns on.
     */
    public void seletorCheckBox(int position,boolean isCheck){
        MLog.info(this,"seletorCheckBox:positon="+position +" isCheck:"+isCheck);
        mCheckBoxSelected.put(position, isCheck);
        if(isCheck) {
            ++mCheckBoxSelectedTotalNum;
        }else{
            if(mCheckBoxSelectedTotalNum > 0) {
                --mCheckBoxSelectedTotalNum;
            }else{
                mCheckBoxSelectedTotalNum = 0;
            }
        }

        // mAllCheckBoxSelected is not changed here, so after select-all and then clearing one
        // item, the next all-select press still clears everything.
        if ( mCheckBoxSelectedTotalNum > 0) {
            setDeleteText(true);
        }else{
            setDeleteText(false);
        }

        if(mCheckBoxSelectedTotalNum == 1){
            setRenameText(true);
        }else{
            setRenameText(false);
        }
    }

    /**
     * Toggles on mAllCheckBoxSelected, not on the counter. Selecting sets indices 0..count-1 to
     * true and the counter to count; clearing sets them false and the counter to 0.
     */
    public void onClickAllSeletorButton(int count){
        boolean isCheck = mAllCheckBoxSelected;
        int totalnum = mCheckBoxSelectedTotalNum;
        // 如果没有全选，就全选
        if (isCheck) {
            isCheck = false;
            totalnum =  0;
            setDeleteText(false);
        } else {
            isCheck = true;
            setDeleteText(true);
        }
        for (int i = 0; i < count; i++) {
            mCheckBoxSelected.put(i, isCheck);
        }
        if(isCheck){
            totalnum = count;
        }
        mAllCheckBoxSelected = isCheck;
        mCheckBoxSelectedTotalNum = totalnum;

        // Rename ends up enabled only when select-all is applied to exactly one item: count 1
        // gives a counter of 1.
        if(mCheckBoxSelectedTotalNum == 1){
            setRenameText(true);
        }else{
            setRenameText(false);
        }
    }

    /**
     * Needs an attached fragment, since it uses both getContext() and getActivity(). With a
     * focused view the keyboard is hidden through that view's window token; with none, and an
     * active input method, the keyboard is toggled instead.
     */
    public void hideIM(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (imm.isActive()) {
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
