/*
 * Runs the main screen of a video player. It has a two-page pager with a local-video grid and an
 * online-video grid, a shared edit bar for selecting, renaming and deleting entries, a banner ad,
 * and a floating playback console. Both grids read static lists, and per-tab state (edit mode,
 * checked map, checked count, selected index) lives in parallel local and online fields chosen by
 * currentTab. The layout methods compute columns, spacing and bottom padding from scratch, while
 * the edit-mode and ad callbacks shift that padding step by step, so the two paths must stay in
 * step. Scroll positions and the active tab are saved to preferences on destroy and restored on
 * create.
 */
package com.dorritro.android.player.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.media.library.MediaInfo;
import com.dorritro.android.player.media.library.MediaUtils;
import com.dorritro.android.player.media.library.PlayHistory;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.console.ConsoleHelper;
import com.dorritro.android.player.ui.console.FloatWindowUtils;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.DisplayUtils;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own ad listener, so a banner loading or failing directly changes adHeight
 * and the grid padding.
 */
public class MainActivity extends Activity implements AdListener {

    static String TAG = "<MainActivity>";

    /**
     * Static, so every instance shares it. The local adapter, the delete dialog, the console and
     * the open-as dialog all index into this list, so localSelectedIndex and the keys of
     * localChecked are positions in it.
     */
    public static final List localVideoList = new ArrayList<>();
    /**
     * Holds one OnlineVideoItem per stored online entry. Titles, URLs and categories are read from
     * MediaItemStore by the same index, not from the elements.
     */
    public static final List onlineVideoList = new ArrayList<>();

    // for local video gridview.
    TextView emptyView = null;
    GridView localGridView = null;
    LocalVideoAdapter localAdapter = null;
    /**
     * Filled with false for every position when edit mode starts. The multi-delete dialog unboxes
     * the entry for each index, so every index up to the list size needs one.
     */
    Map localChecked = new HashMap(); // Map<Position,isChecked>
    boolean localEditMode = false;
    boolean localAllChecked = false;
    /**
     * Kept in step with the checkboxes by setItemChecked. Delete is lit when this is above 0,
     * rename only when it is exactly 1.
     */
    int localCheckedCount = 0;

    /**
     * Same role as localChecked, for positions in onlineVideoList.
     */
    Map onlineChecked = new HashMap(); // Map<Position,isChecked>
    boolean onlineEditMode = false;
    boolean onlineAllChecked = false;
    int onlineCheckedCount = 0;

    /**
     * Position of the item last acted on in the local grid. The console and the open-as dialog
     * read the local list at this index, so it must lie within the list's bounds.
     */
    int localSelectedIndex = 0;
    int onlineSelectedIndex = 0;

    boolean ready = true;

    /**
     * Refreshed by updateLocalGridLayout and showConsole. updateOnlineGridLayout reads these
     * without refreshing them, so it relies on a local refresh having run first.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    // save local video gridview last visible item index, for continue showing next time.
    int lastIndex = 0;

    // addtional for online videoview
    int onlineScrollPosition = 0;
    GridView onlineGridView = null;
    OnlineVideoAdapter onlineAdapter = null;
    /**
     * Number of stored online entries, computed as the store's last index plus one; a last index
     * of -1 gives 0.
     */
    int onlineCount = 0;

    // Define multi-tabs ui
    private MyPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    private LayoutInflater inflater = null;
    /**
     * Page views in pager order: index 0 is the local page and index 1 the online page, matching
     * the values of currentTab.
     */
    private List pageViews = null;

    ImageView cursorView = null;
    /**
     * Pixel shift that centres the tab cursor within half the screen width; set by
     * initCursorImage.
     */
    int cursorOffset = 0;// movelocate
    int currentTab = 0;// 0=local videoview, 1=online videoview, 2=..other tab
    /**
     * Pixel width of the decoded cursor bitmap, read by initCursorImage.
     */
    int cursorWidth = 0;// cursorimage width

    // define float console
    WindowManager.LayoutParams consoleParams = null;
    WindowManager windowManager = null;
    ConsoleHelper consoleView = null;

    // defined button clicklistener
    public ViewGroup editLayout;
    public ViewGroup selectAllLayout;
    public ViewGroup deleteLayout;
    public TextView deleteText;
    public ImageView deleteButton;
    public ViewGroup renameLayout;
    public ImageView renameButton;
    public TextView renameText;
    public TextView titleText;
    public ImageButton menuButton;

    // ads relative
    boolean adsEnabled = true;
    public LinearLayout adLayout;
    AdView adView;
    /**
     * Stored in dp and converted with DisplayUtils.dpToPx wherever it enters padding.
     */
    private int adHeight = 0; // ads height,0:failed,50:successful
    /**
     * Lets onReceiveAd add the banner height to grid padding on the first loaded ad only, not on
     * every later refresh.
     */
    private boolean adPaddingApplied = false; // applied after over 1 time

    // popupmenu
    PopupMenu popupMenu = null;

    // gridview mode
    private int gridMode = 0;// 0:grid mode(list row),1:flow mode(scroll bottom
							// row)

    // folderlist choose dialog
    private Map folderCountMap;//Map<folder,count>
    /**
     * Folder File objects in the order PlayHistory.getFolders returns them. folderNames,
     * folderChecked and folderInitialChecked all use this index order.
     */
    ArrayList mediaFolders;
    String[] folderNames = null;
    boolean[] folderChecked = null;
    /**
     * Checked state of each folder as it was when the chooser opened, kept apart from
     * folderChecked, which the dialog updates as the user toggles.
     */
    boolean[] folderInitialChecked = null;

    // add handler responsible for all kind of video list init
    Handler handler = new MainHandler(this);

    // select all button clicklistener
    public View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);

    // select all button touchlistener
    public View.OnTouchListener selectAllTouchListener = new SelectAllTouchListener(this);

    public View.OnClickListener renameClickListener = new RenameClickListener(this);
    public View.OnTouchListener renameTouchListener = new RenameTouchListener(this);

    public View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    public View.OnTouchListener deleteTouchListener = new DeleteTouchListener(this);

    /**
     * Dialog id for the open-as item list. onCreateDialog builds it, and onPrepareDialog removes
     * it so it is rebuilt on every show.
     */
    static final int DIALOG_OPENAS = 0;
    
    /*onitemselectlistener and listview-localscrollistener*/
    AdapterView.OnItemSelectedListener localItemSelectedListener = new LocalItemSelectedListener(this);
    /* local gridview itemclicklistener */
    AdapterView.OnItemClickListener localItemClickListener = new LocalItemClickListener(this);

    AdapterView.OnItemLongClickListener localItemLongClickListener = new LocalItemLongClickListener(this);

    AbsListView.OnScrollListener localScrollListener = new LocalScrollListener(this);
    
    /*onitemselectlistener and listview-webscrollistener*/
    AdapterView.OnItemSelectedListener onlineItemSelectedListener = new OnlineItemSelectedListener(this);
    AdapterView.OnItemClickListener onlineItemClickListener = new OnlineItemClickListener(this);

    AdapterView.OnItemLongClickListener onlineItemLongClickListener = new OnlineItemLongClickListener(this);
       

    /**
     * Picks the column count from the pixel size and from the short side in dp. Landscape gets 4
     * only when wider than 720 px with a short side above 360 dp, else 3. Portrait gets 3 under
     * the same two conditions, else 2. For example, 1280x800 at density 1 gives 4; 1920x1080 at
     * density 3 gives 3, because a short side of exactly 360 dp is not above 360; 1080x1920 at
     * density 3 gives 2. Zero width and height take the portrait branch and give 2.
     */
    private int computeColumnCount(int width, int height) {
        int columnCount = 3;
        float densityRatio = getResources().getDisplayMetrics().density;
        // Short side in density-independent pixels, e.g. 1080 px at density 3 is 360 dp.
        float shortSideDp = (float) Math.min(width, height) / densityRatio;

        if (width > height) {
            if (width > 720) {
                if (shortSideDp > 360.0F) {
                    columnCount = 4;
                }
            }
        } else {
            if (width > 720) {
                if (!(shortSideDp > 360.0F)) {
                    columnCount = 2;
                }
            } else {
                columnCount = 2;
            }
        }
        return columnCount;
    }
    /**
     * Sets up the local page from its inflated view: it finds the grid, attaches an adapter over
     * the static local list, installs the four listeners, sizes the layout, then starts the
     * storage scan. A null view does nothing. The adapter must exist before updateLocalGridLayout
     * runs, because that method returns early without it.
     */
    static void initLocalVideoPage(MainActivity activity, View view) {
        Logger.info(TAG, "initLocalVideoPage()");
        if (view != null) {
            activity.localGridView = (GridView) view.findViewById(R.id.video_gridview);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            activity.localAdapter = new LocalVideoAdapter(inflater,
                    localVideoList);
            activity.localGridView.setAdapter(activity.localAdapter);
            // A transparent selector hides the platform highlight on touch and focus, leaving item
            // styling to the adapter.
            activity.localGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            activity.localGridView.setOnItemClickListener(activity.localItemClickListener);
            activity.localGridView.setOnItemLongClickListener(activity.localItemLongClickListener);
            activity.localGridView.setOnScrollListener(activity.localScrollListener);
            activity.localGridView
                    .setOnItemSelectedListener(activity.localItemSelectedListener);

            // calculate margin
            activity.updateLocalGridLayout();

            // scan the storage for the local video list data
            activity.loadLocalVideos();
        }
    }
    /**
     * Sets up the online page in the same way as the local page, but loads its data through the
     * handler rather than inline. The layout uses screenWidth and screenHeight as they were last
     * stored; if no local refresh has run yet they are 0, which gives 2 columns.
     */
    static void initOnlineVideoPage(MainActivity activity, View view) {
        Logger.info(TAG, "initOnlineVideoPage()");

        if (view != null) {
            activity.onlineGridView = (GridView) view.findViewById(R.id.online_video_gridview);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            activity.onlineAdapter = new OnlineVideoAdapter(inflater, onlineVideoList);
            activity.onlineGridView.setAdapter(activity.onlineAdapter);
            activity.onlineGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            activity.onlineGridView.setOnItemClickListener(activity.onlineItemClickListener);
            activity.onlineGridView
                    .setOnItemLongClickListener(activity.onlineItemLongClickListener);
            activity.onlineGridView.setOnItemSelectedListener(activity.onlineItemSelectedListener);

            // calculate margin,to reserve space for adview first time.
            activity.updateOnlineGridLayout();

            // ask the handler to load the online video list data
            if (activity.handler != null) {
                // Message 1000 is sent with no delay, so the online list is filled in a later pass
                // of the handler, after the grid and adapter are in place.
                activity.handler.sendEmptyMessageDelayed(1000, 0L);
            }
        }
    }

    /**
     * Builds a fresh popup on each call, anchored at the given view. Tab 1 gets the online menu
     * and any other tab the local menu; both share one click listener that receives this activity.
     * Pressing the Menu key calls this with menuButton as the anchor.
     */
    public void showPopupMenu(View view) {
        popupMenu = new PopupMenu(this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        // Only tab 1 counts as online here, so any other tab value falls back to the local menu.
        if (currentTab == 1) {
            inflater.inflate(R.menu.popupmenu_online, popupMenu.getMenu()); // onlinevideo popupmenu
		} else {
			inflater.inflate(R.menu.popupmenu, popupMenu.getMenu()); //localvideo popupmenu
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenuClickListener(this));
		popupMenu.show();
	}

    /**
     * Toggles the checkbox held in the row's view holder, records the new state in that tab's
     * checked map under the adapter position, and moves that tab's counter by one. The view's tag
     * must be the holder type of the given tab. A tab other than 0 or 1 leaves the counter at 0,
     * which dims both action buttons.
     */
    static void setItemChecked(MainActivity activity, View view, int position, int currentTab) {
        int checkedCounter = 0;

        if (currentTab == 0) {// local tab
            LocalViewHolder localHolder = (LocalViewHolder) view.getTag();
            localHolder.checkBox.toggle();
            activity.localChecked.put(position, localHolder.checkBox.isChecked());// set item checked/unchecked
            if (localHolder.checkBox.isChecked()) {// item Check
				activity.localCheckedCount++;
			} else {
				activity.localCheckedCount--;
			}
			checkedCounter = activity.localCheckedCount;
		} else if (currentTab == 1) {// online tab
			OnlineViewHolder onlineHolder = (OnlineViewHolder) view.getTag();
			onlineHolder.checkBox.toggle();
			activity.onlineChecked.put(position, onlineHolder.checkBox.isChecked());// set
																// item
																// checked/unchecked
			if (onlineHolder.checkBox.isChecked()) {// item Check
				activity.onlineCheckedCount++;
			} else {
				activity.onlineCheckedCount--;
			}
			checkedCounter = activity.onlineCheckedCount;
		}

        Logger.info(TAG, "ListView have " + checkedCounter + " CheckBox Selected.");

        // Delete needs at least one checked item. 95 dims the icon, and the text colour 0x5F505050
        // uses the same alpha (0x5F is 95) on the same grey, so icon and label fade together.
        if (checkedCounter > 0) {
            activity.deleteButton
                    .setAlpha(255);
            activity.deleteText
                    .setTextColor(0xFF505050);
        } else {// unselected
            activity.deleteButton
                    .setAlpha(95);
            activity.deleteText
            .setTextColor(0x5F505050);
        }

        // Rename works on a single file, so it is lit only when exactly one item is checked; a
        // second checked item dims it again.
        if (checkedCounter == 1) {
            activity.renameButton
                    .setAlpha(255);
            activity.renameText
                    .setTextColor(0xFF505050);
        } else {// unselected
            activity.renameButton
                    .setAlpha(95);
            activity.renameText
            .setTextColor(0x5F505050);
        }
    }

    /**
     * Shows a dialog of file and stream details. Text is built only for names whose MediaUtils
     * MIME type starts with video/ and that have a MediaInfo in PlayHistory; otherwise the dialog
     * opens with an empty message. The MIME result is used directly, so it must not be null.
     */
    static void showMediaInfo(MainActivity activity, File file) {
        String mediaFullPathString = file.getAbsolutePath();
        String mimeTypeString = MediaUtils.getMimeType(file.getName());
        String message = "";

        if (mimeTypeString.startsWith("video/")) {
            Logger.verbose(TAG, mediaFullPathString);
            MediaInfo mediaInfo = PlayHistory.getMediaInfo(mediaFullPathString);
            // Details come from PlayHistory keyed by the absolute path, so a file not yet recorded
            // there shows nothing beyond the empty message.
            if (mediaInfo != null) {
                // The stored duration is divided by 1000 before formatting, e.g. 95000 becomes 95.
                String durationString = TimeFormatter.formatDuration((mediaInfo.duration / 1000L));
                message = activity.getResources().getString(R.string.media_info_filename) + ":"
                        + file.getName() + "\n" + activity.getResources().getString(
                        R.string.media_info_filepath)
                        + ":" + file.getParent() + "\n"
                        + activity.getResources().getString(R.string.media_info_video_last_modifytime)
                        + ":" + MediaUtils.formatTime(file.lastModified()) + "\n"
                        + activity.getResources().getString(R.string.media_info_video_size)
                        + ":" + MediaUtils.formatSize(file.length()) + "\n"
                        + activity.getResources().getString(R.string.media_info_video_duration)
                        + ":" + durationString + "\n"
                        + activity.getResources().getString(R.string.media_info_video) + ":\n  "
                        + activity.getResources().getString(R.string.media_info_video_fps)
                        + ":" + mediaInfo.frameRate + "Fps\n  "
                        + activity.getResources().getString(R.string.media_info_video_bitrate)
                        + ":" + mediaInfo.bitRate + "Kbs\n  "
                        + activity.getResources().getString(R.string.media_info_video_wh)
                        + ":" + mediaInfo.width + "x"
                        + mediaInfo.height + "\n  "
                        + activity.getResources().getString(R.string.media_info_video_coder)
                        + ":" + mediaInfo.videoCodec + "\n"
                        + activity.getResources().getString(R.string.media_info_audio) + ":\n  "
                        + activity.getResources().getString(R.string.media_info_audio_channles)
                        + ":" + mediaInfo.audioChannels + "\n  "
                        + activity.getResources().getString(R.string.media_info_audio_samp)
                        + ":" + mediaInfo.sampleRate + "Hz\n  "
                        + activity.getResources().getString(R.string.media_info_audio_coder)
                        + ":" + mediaInfo.audioCodec;
            }
        }

		// The positive button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(
				R.string.dialog_media_info_title).setPositiveButton(
				R.string.dialog_ok, null).setMessage(message).show();
    }

    /**
     * Opens a rename dialog prefilled with the file name minus its last extension. Confirm hands
     * the file, the text field and the index to RenameConfirmListener; cancel and dismiss go to
     * their own listeners.
     */
    static void showRenameDialog(MainActivity activity, File file, int localIndex) {
        Logger.info(TAG, "rename " + file + " listview index:" + localIndex);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.rename_file_dialog, null, false);
        final EditText editText = (EditText) dialogLayout.findViewById(
                R.id.rename_edittext);

        String fileNameString = file.getName();
        // The extension is taken from the last dot, so clip.v1.mp4 gives .mp4 and the prefill
        // clip.v1.
        String fileExtString = fileNameString.substring(fileNameString.lastIndexOf("."));
        // When the last dot is the first character, as in .mp4, the extension equals the whole
        // name; the base becomes null and the field shows the literal filename.
        String fileNameNoExtString = (fileExtString == null || fileExtString.length() == 0
                || fileExtString.equals(fileNameString)) ? null : fileNameString.substring(0,
                fileNameString.lastIndexOf("."));
        editText.setText((fileNameNoExtString == null || fileNameNoExtString.length() == 0) ? "filename"
                : fileNameNoExtString);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_file_rename_title);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.dialog_ok, new RenameConfirmListener(
                activity, file, editText, localIndex)).setNegativeButton(
                R.string.dialog_cancel, new RenameCancelListener(activity));
        AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new RenameDismissListener(activity));
        alertDialog.show();

        // Set after show, once the dialog's window exists, so the keyboard opens with the text
        // field ready for typing.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * A null file with index 0 requests a multi-delete of every checked local item, numbered 1.,
     * 2. and so on in the message. Any other call lists only the given file, which must then be
     * non-null. The flag, index and file go to DeleteConfirmListener, which does the deleting on
     * confirm; cancel only closes the dialog.
     */
    static void showDeleteDialog(MainActivity activity, File file, int localIndex) {
        String msg = activity.getString(R.string.dialog_delete_notify) + "\n\n";
        int index = 0;
        boolean checkedItems = false;

        if (file == null && localIndex == 0) {
            checkedItems = true;// multi selete
            for (int i = 0; i < localVideoList.size(); i++) {
                // Relies on enterEditMode having stored an entry for every index; a missing one
                // would fail when unboxed.
                if (((Boolean) activity.localChecked.get(i)) == true) {
                    index++;
                    msg += index + "." + ((VideoItem) localVideoList.get(i)).getFileName()
                            + "\n";
                }
            }
        } else {
            checkedItems = false;
            msg += file.getName() + "\n";
        }

        new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_title).setMessage(
                msg).setPositiveButton(R.string.dialog_ok, new DeleteConfirmListener(
                activity, checkedItems, localIndex, file)).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Opens the floating console for the local item at localSelectedIndex as a system overlay
     * window (TYPE_PHONE). The window takes no key focus, may extend past the screen edges and
     * keeps the screen on. Its size follows the video's aspect ratio inside 90% of the shorter
     * screen side. It is centred horizontally, with its starting height taken from
     * FloatWindowUtils.
     */
    static void showConsole(MainActivity activity) {
        activity.consoleView = new ConsoleHelper(activity);
        activity.windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        activity.consoleParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places the console above normal application windows rather than inside this
        // activity's layout.
        activity.consoleParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        activity.consoleParams.format = PixelFormat.RGBA_8888;
        activity.consoleParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        activity.consoleParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.consoleParams.gravity = Gravity.TOP | Gravity.LEFT;

        // evaluate windowsize
        activity.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        activity.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Box edge is 90% of the shorter side: on 1080x1920 that is 972. A 1280x720 video then
        // gets 972x546 (972*720/1280 rounded down), and a 720x1280 video gets 546x972.
        int smallerParam = Math.min(activity.screenWidth, activity.screenHeight) * 90 / 100;
        int origWidth = ((VideoItem) localVideoList.get(activity.localSelectedIndex)).getVideoWidth();
        int origHeight = ((VideoItem) localVideoList.get(activity.localSelectedIndex)).getVideoHeight();
        if (origWidth > 0 && origHeight > 0) {
            if (origWidth > origHeight) {
                activity.consoleParams.width = smallerParam;
                activity.consoleParams.height = smallerParam * origHeight / origWidth;
            } else {
                activity.consoleParams.height = smallerParam;
                activity.consoleParams.width = smallerParam * origWidth / origHeight;
            }
        } else {
            // With no known video size the box is 10:9, 972 by 874 in the same example.
            activity.consoleParams.width = smallerParam;
            activity.consoleParams.height = smallerParam * 9 / 10;
        }

        // Centres the window horizontally, e.g. (1080-972)/2 = 54.
        activity.consoleParams.x = (activity.screenWidth - activity.consoleParams.width) / 2;
        activity.consoleParams.y = FloatWindowUtils.getInitialY(
                activity, activity.consoleParams.height);
        activity.consoleView.setup(activity.windowManager,
                activity.consoleParams, false, AppConfig.consoleOption, 1,
                false, activity.localSelectedIndex, 0);
        activity.windowManager.addView(activity.consoleView,
                activity.consoleParams);
    }

    /**
     * Moves the tab cursor image with a matrix translation of cursorOffset pixels. The offset
     * centres a cursorWidth-wide image in half the screen, the slot of one of two tabs: width 1080
     * and cursor 200 give (540-200)/2 = 170. cursorWidth must be set before this runs; with 0 the
     * offset is a quarter of the width.
     */
    private void initCursorImage() {
        Logger.info(TAG, "initCursorImageView()");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        cursorOffset = (dm.widthPixels / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        // The offset is still computed when the cursor view is missing, so the field is ready if
        // another caller reads it.
        if (cursorView != null) {
            cursorView.setImageMatrix(matrix);
        }
    }

    /**
     * Recomputes the local grid from scratch: thumbnail size in AppConfig, columns, stretch mode,
     * padding and spacing. It refreshes screenWidth and screenHeight, which updateOnlineGridLayout
     * then reuses. Nothing happens until both the adapter and the grid exist.
     */
    final void updateLocalGridLayout() {
        if (localAdapter != null && localGridView != null) {
            int localPaddingSide = 5;
            int localVerticalSpace = 0;
            int localHorizontalSpace = 7;
            int bottomSpace = 0;

            // calculate gridview itemwh
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Thumbnails are half the short side minus 8 dp, at a 170:108 aspect. 1080x1920 at
            // density 3 gives 540-24 = 516 wide and 516*108/170 = 327 high.
            AppConfig.thumbWidth = (Math.min(screenWidth, screenHeight) / 2 -
                    DisplayUtils.dpToPx(
                            this, 8.0f));
            AppConfig.thumbHeight = (AppConfig.thumbWidth * 108 / 170);
            Logger.info(TAG, "Screen WxH:" + screenWidth + "x" + screenHeight
                    + " Thumb WxH:" + AppConfig.thumbWidth + "x"
                    + AppConfig.thumbHeight);

            int columnCount = computeColumnCount(screenWidth, screenHeight);
            // Grid mode uses the full column count. Landscape widens the side padding to 30 dp and
            // the spacing to 10 dp; portrait keeps 5 dp sides and 8 dp between rows.
            if (PerfsInitializer.getGridMode() == 0) {// mode=0:GridView,1:FlowView
                gridMode = 0;
                localAdapter.setDisplayMode(0);
                AppConfig.columnCount = columnCount;
                localGridView.setNumColumns(columnCount);
                localGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                if (screenWidth > screenHeight) {
                    localPaddingSide = 30;
                    localVerticalSpace = 10;
                    localHorizontalSpace = 10;
                } else {
                    localVerticalSpace = 8;
                }

                // reserve room for the edit bar (height in pixels)
                if (editLayout != null && localEditMode) {
                    // Before the edit bar has been laid out its height reads 0, so 40 dp is used
                    // until it is measured.
                    bottomSpace = editLayout.getHeight() > 0 ? editLayout.getHeight()
                            : DisplayUtils.dpToPx(this, 40.0f);
                } else {
                    bottomSpace = 0;
                }
            } else { // for flowview mode currently
                // Flow mode uses one column fewer, but never fewer than one, giving 1 to 3 here.
                // Columns request the full screen width.
                if ((columnCount - 1) > 0) {
                    AppConfig.columnCount = columnCount - 1;
                } else {
                    AppConfig.columnCount = 1;
                }
                gridMode = 1;
                localAdapter.setDisplayMode(1);
                localGridView.setNumColumns(AppConfig.columnCount);
                localGridView.setColumnWidth(screenWidth);

                localHorizontalSpace = 7;
                bottomSpace = 0;
            }

			// Ad space goes into the bottom padding only outside edit mode, because edit mode
			// hides the banner. With adHeight 50 at density 3 that adds 150 px, and the fixed 5 dp
			// is added on top.
			if (!localEditMode) {
				bottomSpace += DisplayUtils.dpToPx(this, adHeight);
			}
			localGridView.setPadding(DisplayUtils.dpToPx(this, localPaddingSide),
					DisplayUtils.dpToPx(this, 5.0f),
					DisplayUtils.dpToPx(this, localPaddingSide),
					bottomSpace + DisplayUtils.dpToPx(this, 5.0f));
			localGridView.setVerticalSpacing(DisplayUtils.dpToPx(this, localVerticalSpace));
			localGridView.setHorizontalSpacing(DisplayUtils.dpToPx(this, localHorizontalSpace));
		}
    }

    /**
     * Lays out the online grid the same way, but reads screenWidth and screenHeight as last stored
     * instead of refreshing them, and leaves the AppConfig thumbnail sizes alone. In grid mode it
     * does not write AppConfig.columnCount, while flow mode does, so both grids share that value
     * in flow mode. gridMode is written here as well, from the same preference as in the local
     * layout.
     */
    final void updateOnlineGridLayout() {
        if (onlineAdapter != null && onlineGridView != null) {
            int webPaddingSide = 5;
            int webVerticalSpace = 0;
            int webHorizontalSpace = 7;
            int bottomSpace = 0;

            // With both stored sizes still 0, this yields 2 columns.
            int columnCount = computeColumnCount(screenWidth, screenHeight);
            if (PerfsInitializer.getGridMode() == 0) {// mode=0:GridView,1:FlowView
                gridMode = 0;
                onlineAdapter.setDisplayMode(0);
                onlineGridView.setNumColumns(columnCount);
                onlineGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                if (screenWidth > screenHeight) {
                    webPaddingSide = 30;
                    webVerticalSpace = 10;
                    webHorizontalSpace = 10;
                } else {
                    webVerticalSpace = 8;
                }

                // reserve room for the edit bar (height in pixels)
                if (editLayout != null && onlineEditMode) {
                    bottomSpace = editLayout.getHeight() > 0 ? editLayout.getHeight()
                            : DisplayUtils.dpToPx(this, 40.0f);
                } else {
                    bottomSpace = 0;
                }
            } else { // for flowview mode currently
                if ((columnCount - 1) > 0) {
                    AppConfig.columnCount = columnCount - 1;
                } else {
                    AppConfig.columnCount = 1;
                }
                gridMode = 1;
                onlineAdapter.setDisplayMode(1);
                onlineGridView.setNumColumns(AppConfig.columnCount);
                onlineGridView.setColumnWidth(screenWidth);

                webHorizontalSpace = 7;
                bottomSpace = 0;
            }

			if (!onlineEditMode) {
				bottomSpace += DisplayUtils.dpToPx(this, adHeight);
			}
			onlineGridView.setPadding(DisplayUtils.dpToPx(this, webPaddingSide),
					DisplayUtils.dpToPx(this, 5.0f),
					DisplayUtils.dpToPx(this, webPaddingSide),
					bottomSpace + DisplayUtils.dpToPx(this, 5.0f));
			onlineGridView.setVerticalSpacing(DisplayUtils.dpToPx(this, webVerticalSpace));
			onlineGridView.setHorizontalSpacing(DisplayUtils.dpToPx(this, webHorizontalSpace));
		}
    }

    /**
     * Index -1 requests a multi-delete of the checked online entries, each named by its
     * MediaItemStore title; any other index lists that one entry. The flag and index go to
     * OnlineDeleteConfirmListener, which acts on confirm.
     */
    static void showOnlineDeleteDialog(MainActivity activity, int onlineIndex) {
        String msg = activity.getString(R.string.dialog_delete_notify) + "\n\n";
        int index = 0;
        boolean checkedItems = false;

        if (onlineIndex == -1) {
            checkedItems = true;// multi selete
            for (int i = 0; i < onlineVideoList.size() - 1; i++) {
                // Reads the checked map by index; enterEditMode fills it for every position
                // beforehand.
                if (((Boolean) activity.onlineChecked.get(i)) == true) {
                    index++;
                    onlineVideoList.get(i);
                    msg += index + "." + MediaItemStore.getTitle(i) + "\n";
                }
            }
        } else {
            checkedItems = false;
            onlineVideoList.get(onlineIndex);
            msg += MediaItemStore.getTitle(onlineIndex) + "\n";
        }

        new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_title).setMessage(
                msg).setPositiveButton(R.string.dialog_ok, new OnlineDeleteConfirmListener(
                activity, checkedItems, onlineIndex)).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Loads the stored online entries, appends one OnlineVideoItem per index from 0 to the store's
     * last index to the static list, then restores the saved scroll position on both the grid and
     * the adapter. A last index of -1 adds nothing.
     */
    static void initOnlineVideoListView(MainActivity activity) {
        Logger.debug(TAG, "Begin init inOnlineVideoListView Data..");

        MediaItemStore.load(activity);
        // getLastIndex is zero-based, so a last index of 7 means 8 entries.
        activity.onlineCount = MediaItemStore.getLastIndex() + 1;
        if (activity.onlineCount > 0) {
            for (int i = 0; i < activity.onlineCount; i++) {
                onlineVideoList.add(new OnlineVideoItem(i));
            }
        }

        if (activity.onlineGridView != null && activity.onlineAdapter != null
                && onlineVideoList != null) {
            activity.onlineScrollPosition = PerfsInitializer
                    .getOnlineLastIndex();
            // Caps the saved position at the list size: a saved 12 with 8 entries becomes 8.
            if (activity.onlineScrollPosition > onlineVideoList.size()) {
                activity.onlineScrollPosition = onlineVideoList.size();
            }
            activity.onlineGridView.setSelection(activity.onlineScrollPosition);
            activity.onlineAdapter.setScrollPosition(activity.onlineScrollPosition);
        }
    }

    /**
     * Shows the title, URL and category of one online entry, all read from MediaItemStore at the
     * given index. The index must be valid for the list, since each field lookup is preceded by a
     * get on it.
     */
    static void showOnlineMediaInfo(MainActivity activity, int onlineIndex) {
        String message = null;

        if (onlineVideoList != null) {
            onlineVideoList.get(onlineIndex);
            String title = MediaItemStore.getTitle(onlineIndex);
            onlineVideoList.get(onlineIndex);
            String url = MediaItemStore.getUrl(onlineIndex);
            onlineVideoList.get(onlineIndex);
            String category = MediaItemStore.getCategory(onlineIndex);
            message = activity.getResources().getString(
                    R.string.media_info_online_title)
                    + ":"
                    + title + "\n"
                    + activity.getResources().getString(
                    R.string.media_info_online_url)
                    + ":"
                    + url + "\n"
                    + activity.getResources().getString(
                    R.string.media_info_online_class)
                    + ":"
                    + category + "\n";
        }

        new AlertDialog.Builder(activity).setTitle(R.string.dialog_media_info_title)
                .setPositiveButton(R.string.dialog_ok, null).setMessage(message).show();
    }

    /**
     * Turns on selection for the current tab. The local tab needs at least one video and the
     * online tab more than one entry; otherwise a toast explains and nothing changes. It shows the
     * edit bar, hides the banner, dims delete and rename, clears every checked flag and hands the
     * map to the adapter.
     */
    public final void enterEditMode() {
        if (currentTab == 0) {
            if (localVideoList != null && localVideoList.size() > 0) {
                if (editLayout != null) {
                    editLayout.setVisibility(View.VISIBLE);

                    if (adsEnabled) {
                        if (adView != null)
                            adView.setVisibility(View.GONE);
                    }
                }

                // Nothing is checked yet, so both action buttons start dimmed, matching
                // setItemChecked's styling for a count of 0. These views come from onCreate and
                // must exist.
                deleteButton.setAlpha(95);
                deleteText.setTextColor(0x5F505050);
                renameButton.setAlpha(95);
                renameText.setTextColor(0x5F505050);
                // Puts an entry for every position, which the delete dialogs rely on when they
                // unbox.
                for (int i = 0; i < localVideoList.size(); i++) {
                    localChecked.put(i, false);
                }
                localCheckedCount = 0;
                localAllChecked = false;
                localEditMode = true;

                if (localAdapter != null) {
                    localAdapter.setEditMode(localEditMode, localChecked);
                }

                // set new padding
                int selectedPaddingTop = localGridView.getPaddingTop();
                // Swaps the banner's share of the bottom padding for the edit bar's. It adds 40
                // dp, or the measured bar height once the bar is laid out, and subtracts adHeight
                // in dp. At density 3 with a 120 px bar and a loaded ad, 165 px becomes
                // 165+120-150 = 135, the same value updateLocalGridLayout computes in edit mode.
                int selectedPaddingBottom = localGridView.getPaddingBottom()
                        + DisplayUtils.dpToPx(this, 40) - DisplayUtils.dpToPx(this, adHeight);
                if (editLayout != null && editLayout.getHeight() > 0) {
                    selectedPaddingBottom = localGridView.getPaddingBottom() + editLayout.getHeight()
                            - DisplayUtils.dpToPx(this, adHeight);
                }
                int selectedPaddingLeft = localGridView.getPaddingLeft();
                int selectedPaddingRight = localGridView.getPaddingRight();
                localGridView.setPadding(selectedPaddingLeft, selectedPaddingTop,
                        selectedPaddingRight, selectedPaddingBottom);
            } else {
                Toast.makeText(this, R.string.dialog_localvideo_listview_empty, Toast.LENGTH_LONG).show();
            }
        }
        else if (currentTab == 1) {
            // The online tab requires at least two entries before selection can start.
            if (onlineVideoList != null && onlineVideoList.size() > 1) {
                if (editLayout != null) {
                    editLayout.setVisibility(View.VISIBLE);

                    if (adsEnabled) {
                        if (adView != null)
                            adView.setVisibility(View.GONE);
                    }
                }

                deleteButton.setAlpha(95);
                deleteText.setTextColor(0x5F505050);
                renameButton.setAlpha(95);
                renameText.setTextColor(0x5F505050);
                for (int i = 0; i < onlineVideoList.size(); i++) {
                    onlineChecked.put(i, false);
                }
                onlineCheckedCount = 0;
                onlineAllChecked = false;
                onlineEditMode = true;

                if (onlineAdapter != null) {
                    onlineAdapter.setEditMode(onlineEditMode, onlineChecked);
                }

                // for online videoview,set newpadding
                int selectedPaddingTop = onlineGridView.getPaddingTop();
                // Same padding swap as the local tab, applied to the online grid.
                int selectedPaddingBottom = onlineGridView.getPaddingBottom()
                        + DisplayUtils.dpToPx(this, 40) - DisplayUtils.dpToPx(this, adHeight);
                if (editLayout != null && editLayout.getHeight() > 0) {
                    selectedPaddingBottom = onlineGridView.getPaddingBottom() + editLayout.getHeight()
                            - DisplayUtils.dpToPx(this, adHeight);
                }
                int selectedPaddingLeft = onlineGridView.getPaddingLeft();
                int selectedPaddingRight = onlineGridView.getPaddingRight();
                onlineGridView.setPadding(selectedPaddingLeft, selectedPaddingTop,
                        selectedPaddingRight, selectedPaddingBottom);
            } else {
                Toast.makeText(this, R.string.dialog_onlinevideo_listview_empty, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Leaves selection mode on the current tab and reverses enterEditMode's padding change. It
     * returns false when the edit bar is absent or was already hidden, or when the tab is neither
     * 0 nor 1, so callers can tell whether anything was open. The adapter gets a null checked map.
     */
    public final boolean exitEditMode() {
        boolean retValue = true;

        if (currentTab == 0) {
            if (editLayout != null) {
                if (editLayout.getVisibility() != View.VISIBLE)
                    retValue = false;
                editLayout.setVisibility(View.GONE);

                if (adsEnabled) {
                    if (adView != null)
                        adView.setVisibility(View.VISIBLE);
                }
            } else {
                retValue = false;
            }

            localEditMode = false;
            if (localAdapter != null) {
                localAdapter.setEditMode(localEditMode, null);
            }
            localCheckedCount = 0;
            localAllChecked = false;

            // set orig padding
            int selectedPaddingTop = localGridView.getPaddingTop();
            // Inverse of enterEditMode's change: it removes 40 dp, or the measured bar height, and
            // adds the banner height back. A matched enter and exit return the padding to where it
            // started, as long as the bar height has not changed in between.
            int selectedPaddingBottom = localGridView.getPaddingBottom()
                    - DisplayUtils.dpToPx(this, 40) + DisplayUtils.dpToPx(this, adHeight);
            if (editLayout != null && editLayout.getHeight() > 0) {
                selectedPaddingBottom = localGridView.getPaddingBottom() - editLayout.getHeight()
                        + DisplayUtils.dpToPx(this, adHeight);
            }
            int selectedPaddingLeft = localGridView.getPaddingLeft();
            int selectedPaddingRight = localGridView.getPaddingRight();
            localGridView.setPadding(selectedPaddingLeft, selectedPaddingTop,
                    selectedPaddingRight, selectedPaddingBottom);
        } else if (currentTab == 1) {
            if (editLayout != null) {
                if (editLayout.getVisibility() != View.VISIBLE)
                    retValue = false;
                editLayout.setVisibility(View.GONE);

                if (adsEnabled) {
                    if (adView != null)
                        adView.setVisibility(View.VISIBLE);
                }
            } else {
                retValue = false;
            }

            onlineEditMode = false;
            if (onlineAdapter != null) {
                onlineAdapter.setEditMode(onlineEditMode, null);
            }
            onlineCheckedCount = 0;
            onlineAllChecked = false;

            // for online videoview,set orig padding
            int selectedPaddingTop = onlineGridView.getPaddingTop();
            int selectedPaddingBottom = onlineGridView.getPaddingBottom()
                    - DisplayUtils.dpToPx(this, 40) + DisplayUtils.dpToPx(this, adHeight);
            if (editLayout != null && editLayout.getHeight() > 0) {
                selectedPaddingBottom = onlineGridView.getPaddingBottom() - editLayout.getHeight()
                        + DisplayUtils.dpToPx(this, adHeight);
            }
            int selectedPaddingLeft = onlineGridView.getPaddingLeft();
            int selectedPaddingRight = onlineGridView.getPaddingRight();
            onlineGridView.setPadding(selectedPaddingLeft, selectedPaddingTop,
                    selectedPaddingRight, selectedPaddingBottom);
        } else {
            retValue = false;
        }

        return retValue;
    }

    /**
     * Lets the user pick which scanned folders are shown. Folder counts come from PlayHistory:
     * with none, an explanatory dialog opens; with counts but no folders, the method returns
     * without showing anything. The local adapter is reset first, so it must already exist.
     */
    public final void showFolderChooser() {
		Logger.info(TAG, "showChooseMediaFolderDialog()");
		localAdapter.reset();

		folderCountMap = PlayHistory.getFolderCounts();
		// An empty or missing count map is the case where no video folder has been recorded yet.
		if (folderCountMap != null && folderCountMap.size() != 0) {
			mediaFolders = PlayHistory.getFolders(folderCountMap);
			if (mediaFolders != null && mediaFolders.size() > 0) {
				folderNames = new String[mediaFolders.size()];
				folderChecked = new boolean[mediaFolders.size()];
			} else {
				return;
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_seletfilefold_title);
			builder.setMessage(R.string.dialog_folder_empty);
			builder.setNegativeButton(R.string.dialog_cancel, null);
			builder.show();
			return;
		}

		int index = 0;
		// Each label is the absolute path, a slash and the count in parentheses: a folder /a/b
		// holding 4 videos becomes /a/b/ (4). The count is looked up with the same absolute path
		// as the key.
		for (File folder : (ArrayList<File>) mediaFolders) {
			folderNames[index] = folder.getAbsolutePath() + "/ ("
					+ folderCountMap.get(folder.getAbsolutePath()) + ")";
			File hideFolder = new File(folder.getAbsolutePath() + "/.hide");
			// A folder starts unchecked only when it holds a .hide subdirectory; a plain file of
			// that name does not count.
			if (hideFolder.exists() && hideFolder.isDirectory()) {
				folderChecked[index] = false;
			} else {
				folderChecked[index] = true;
			}
			index++;
		}
		// store initial folderchecked state
		folderInitialChecked = new boolean[folderChecked.length];
		// The dialog records the user's toggles in folderChecked itself, so a copy keeps the state
		// as it was on opening.
		for (int j = 0; j < folderChecked.length; j++) {
			folderInitialChecked[j] = folderChecked[j];
		}

		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								R.string.menu_seletfilefold_title))
				.setMultiChoiceItems(folderNames, folderChecked,
						new FolderChoiceListener(this))
				.setPositiveButton(R.string.dialog_ok,
						new FolderConfirmListener(this))
				.setNegativeButton(R.string.dialog_cancel,
						new FolderCancelListener(this)).show();
	}

    /**
     * init, which receives the application context and this activity's handler, runs before
     * startScan begins the storage scan.
     */
    public final void loadLocalVideos() {
        Logger.debug(TAG, "Begin init LocalListView Data..");
        PlayHistory.init(this.getApplicationContext(), handler);
        // addtional actions before displaying local video list
        PlayHistory.startScan();
    }

    /**
     * Handles Menu and Back on key release. Their key-down events return false without reaching
     * the superclass, so only the up event acts. Other keys go straight to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return false;
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                break;
            }
        }

        if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
	    	    // The popup is anchored at the title bar's menu button, as if that button had been
	    	    // tapped.
	    	    showPopupMenu(menuButton);
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back first closes an open edit mode on the current tab and consumes nothing
                // further.
                if (localEditMode && currentTab == 0) {
                    exitEditMode();
                    return false;
                } else if (onlineEditMode && currentTab == 1) {
                    exitEditMode();
                    return false;
                }
                else if (System.currentTimeMillis() - AppConfig.exitTime > 1000) {
                    // Otherwise the activity finishes only when more than 1000 ms have passed
                    // since AppConfig.exitTime; the event then still goes to the superclass.
                    finish();
                }
                break;
            }
            default:
                break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        Logger.info(TAG, "finish()...");
        super.finish();
    }

    /**
     * Acts only on RESULT_OK. Code 0 only logs, code 1 lays out both grids again, code 2 appends
     * the entry just stored by the address page, and code 3 refreshes the online adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult()...requestCode=" + requestCode
                + " resultCode=" + resultCode);

        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Logger.info(TAG, "return from MediaDisplayActivity,update play percent...");
            } else if (requestCode == 1) {
                Logger.info(TAG, "return from SettingActivity,update perfs setting...");
                // The grids are laid out again only when the grid mode preference no longer
                // matches the mode last applied.
                if (PerfsInitializer.getGridMode() != gridMode) {
                    Logger.info(TAG, "update VideoGridViewLayout...");
                    updateLocalGridLayout();

                    // for online videoview here
                    updateOnlineGridLayout();
                }
            } else if (requestCode == 2) {
				Logger.info(TAG,
						"return from AddWebAddressPage,got online video info.");
				if (onlineVideoList != null && onlineAdapter != null) {
					// The new item goes at index onlineCount - 1, so the list must already hold
					// exactly that many items. With a store last index of 5, the list has 5 items
					// and the new one lands at position 5.
					onlineCount = MediaItemStore.getLastIndex() + 1; // get OnlineList
															// Count
					onlineVideoList.add(onlineCount - 1, new OnlineVideoItem(
							onlineCount - 1));
					onlineAdapter.notifyDataSetChanged();
					// Only logs each title for tracing; the list itself is not changed here.
					for (int k = 0; k < onlineCount; k++) {
						onlineVideoList.get(k);
						Logger.info(TAG, "mOnlineListData="
								+ MediaItemStore.getTitle(k));
					}
				}
			} else if (requestCode == 3) {
				Logger.info(TAG,
						"return from AddWebAddressPage,update online video info.");
				if (onlineAdapter != null) {
					onlineAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * Refreshes the cursor and both grids after a rotation or size change. The local grid comes
     * first because it updates screenWidth and screenHeight, which the online layout reads. Any
     * exception is discarded, so a failure in one step skips the remaining steps without notice.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged...");

        try {
            initCursorImage();

            // for local videoview here
            updateLocalGridLayout();

            // for online videoview here
            updateOnlineGridLayout();
        } catch (Exception e) {
        }

    }

    /**
     * Builds the whole screen. It restores the tab, inflates the main layout, wires the edit bar,
     * creates the banner unless the locale's country is excluded, and sets up the two pager pages
     * and the tab cursor. The grids themselves are configured by initLocalVideoPage and
     * initOnlineVideoPage from the page views, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate()");

        // restore last active tabindex from perfs
        currentTab = PerfsInitializer.getInt("tab_index");
        // A stored tab above 1 is reset to the local tab, since only two pages exist.
        if (currentTab > 1) {
            currentTab = 0;
        }

        // initView entrance
        Logger.info(TAG, "initView()");
        setContentView(R.layout.main);
        titleText = (TextView) findViewById(R.id.title_text);

        // add mainactivity default alternative ui for emptyview
        emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        emptyView.setText(R.string.info_localvideo_listview_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // global variable
        ready = true;

        menuButton = (ImageButton) this.findViewById(R.id.btn_menu);
        menuButton.setClickable(true);

        editLayout = (ViewGroup) this.findViewById(R.id.edit_layout);
        // Hidden until enterEditMode shows it.
        editLayout.setVisibility(View.GONE);

        // judge banner ad display condition
        String iso3CountryString = Locale.getDefault().getISO3Country();
        Logger.info(TAG, "ISO3Country:" + iso3CountryString);
		if (iso3CountryString != null
				&& (iso3CountryString.equalsIgnoreCase("USA")
						|| iso3CountryString.equalsIgnoreCase("FRA")
						|| iso3CountryString.equalsIgnoreCase("GBR")
						|| iso3CountryString.equalsIgnoreCase("DEU")
						|| iso3CountryString.equalsIgnoreCase("JPN")
						|| iso3CountryString.equalsIgnoreCase("ITA")
						|| iso3CountryString.equalsIgnoreCase("KOR")
						|| iso3CountryString.equalsIgnoreCase("ARE")
						|| iso3CountryString.equalsIgnoreCase("CAN")
						|| iso3CountryString.equalsIgnoreCase("AUS")
						|| iso3CountryString.equalsIgnoreCase("PRT")
						|| iso3CountryString.equalsIgnoreCase("NLD")
						|| iso3CountryString.equalsIgnoreCase("FIN")
						|| iso3CountryString.equalsIgnoreCase("ESP")
						|| iso3CountryString.equalsIgnoreCase("SGP") || iso3CountryString
						.equalsIgnoreCase("POL"))) {
			adsEnabled = false;
		}

		if (adsEnabled) {
			// create ads - global variable
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adLayout = (LinearLayout) findViewById(R.id.adview_layout);
			adLayout.addView(adView);
			adView.setAdListener(this);
			// Starts at 0, so no ad space is reserved until onReceiveAd reports a loaded banner.
			adHeight = 0;
			adPaddingApplied = false;
		}

        // initview select all button handler(ImageButton/TextView,localized)
        selectAllLayout = (ViewGroup) editLayout.findViewById(R.id.allselete_layout);
        deleteLayout = (ViewGroup) editLayout.findViewById(R.id.delete_layout);
        renameLayout = (ViewGroup) editLayout.findViewById(R.id.edit_rename_layout);

        deleteText = (TextView) deleteLayout.findViewById(R.id.delete_text);
        deleteButton = (ImageView) deleteLayout.findViewById(R.id.delete_btn);
        // The delete and rename labels start at alpha 0x5F, as nothing is selected yet.
        deleteText.setTextColor(0x5F505050);
        renameButton = (ImageView) renameLayout.findViewById(R.id.edit_rename_btn);
        renameText = (TextView) renameLayout.findViewById(R.id.edit_rename_text);
        renameText.setTextColor(0x5F505050);

        // Each edit-bar action gets both a click and a touch listener, built from this activity in
        // the field initialisers.
        selectAllLayout.setClickable(true);
        selectAllLayout.setOnClickListener(selectAllClickListener);
        selectAllLayout.setOnTouchListener(selectAllTouchListener);
        deleteLayout.setClickable(true);
        deleteLayout.setOnClickListener(deleteClickListener);
        deleteLayout.setOnTouchListener(deleteTouchListener);
        renameLayout.setClickable(true);
        renameLayout.setOnClickListener(renameClickListener);
        renameLayout.setOnTouchListener(renameTouchListener);

        localEditMode = false;
        localAllChecked = false;
        localCheckedCount = 0;

        onlineEditMode = false;
        onlineAllChecked = false;
        onlineCheckedCount = 0;

        // initial tab inflate,for multi-tab(view) support in right way
        inflater = this.getLayoutInflater();
        pageViews = new ArrayList();
        // The order matters: index 0 is the local page and 1 the online page, matching currentTab,
        // which setCurrentItem then selects.
        pageViews.add(inflater.inflate(R.layout.local_video, null));
        pageViews.add(inflater.inflate(R.layout.online_video, null));

        pagerAdapter = new MyPagerAdapter(this, pageViews);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));

        // Only the online tab changes the title; the local tab keeps the layout's own text.
        if (titleText != null && currentTab == 1) {
            titleText.setText(R.string.tab_online_video);
        }

        // init cursorview for movelocate effect here
        cursorView = (ImageView) findViewById(R.id.cursor);
        // The cursor width is the pixel width of the decoded tab_slide_show bitmap, which
        // initCursorImage needs right after.
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_slide_show).getWidth();
        initCursorImage();

        // Keeps the keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Logger.info(TAG, "initView()/OK");
    }

    /**
     * Builds the open-as list for the item selected on the current tab, titled with its file name
     * or online title. On the local tab a missing file ends the case with a null dialog.
     * OpenAsClickListener receives the file, which stays null on the online tab.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

        case DIALOG_OPENAS: {
            Logger.info(TAG, "DIALOG_OPENAS");
            File mediaFile = null;
            String title = null;

            if (currentTab == 0) {
                mediaFile = new File(((VideoItem) localVideoList.get(
                        localSelectedIndex)).getFolderPath(), ((VideoItem) localVideoList.get(
                        localSelectedIndex)).getFileName());
                // A file deleted outside the app since the scan leaves the dialog null instead of
                // offering actions on it.
                if (!mediaFile.exists()) {
                    break;
                }
                title = mediaFile.getName();
            } else if (currentTab == 1) {
                if (onlineVideoList != null) {
                    onlineVideoList.get(onlineSelectedIndex);
                    title = MediaItemStore.getTitle(onlineSelectedIndex);
                }
            }

            String[] entries = getResources().getStringArray(R.array.dialog_openas_entries);
            if (entries != null) {
                // Play mode 0 labels the first entry as floating-window play, any other mode as
                // full-window play.
                if (PerfsInitializer.getPlayMode() == 0) {
                    entries[0] = getResources().getString(
                            R.string.menu_floatwindows_play);
                } else {
                    entries[0] = getResources().getString(
                            R.string.menu_fullwindows_play);
                }
                // On the online tab the third entry becomes the label for editing the entry's
                // info.
                if (currentTab == 1) {
                    entries[2] = getResources().getString(
                            R.string.menu_rename_onlinevideo_info);
                }
            }
            dialog = new AlertDialog.Builder(this).setTitle(title).setItems(
                    entries, new OpenAsClickListener(this, mediaFile)).create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Saves the local first-visible index, the online scroll position and the tab index so the
     * next onCreate and list setup can restore them, then destroys the banner if one exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy()...");
        // save firstvisible index on before closing
        PerfsInitializer.saveLocalLastIndex(lastIndex);

        // for online videoview here
        PerfsInitializer.saveOnlineLastIndex(onlineScrollPosition);
        // save currentTab here
        PerfsInitializer.putInt("tab_index", currentTab);

        if (adsEnabled) {
			if (adView != null) {
				adView.destroy();
			}
		}

        getApplication().onTerminate();
    }

    @Override
    public void onDismissScreen(Ad ad) {
        Logger.info(TAG, "onDismissScreen");

    }

    /**
     * Marks the banner as absent, so later layout passes reserve no ad space.
     */
    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        Logger.info(TAG, String.format("onFailedToReceiveAd (%s)", error));

        adHeight = 0;
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Logger.info(TAG, "onLeaveApplication");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
    }

    /**
     * Removing the open-as dialog makes the next showDialog call rebuild it through
     * onCreateDialog, so it always reflects the currently selected item. The case falls through to
     * the default break.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {
        case DIALOG_OPENAS: {
            removeDialog(id);
        }
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Logger.info(TAG, "onPresentScreen");
    }

    /**
     * Records a 50 dp banner. On the first loaded ad only, it adds that height to the bottom
     * padding of whichever grids exist; at density 3 the padding grows by 150 px.
     */
    @Override
    public void onReceiveAd(Ad ad) {
        adHeight = 50;// applied add success
        Logger.info(TAG, "onReceiveAd..mAdViewHeight=" + adHeight);

        // adjust local video gridview padding layout
        if (localGridView != null) {
			// Skipped once adPaddingApplied is true, so ad refreshes do not keep growing the
			// padding.
			if (!adPaddingApplied) {
				// adjust local video gridview padding layout
				int paddingTop = localGridView.getPaddingTop();
				int paddingBottom = localGridView.getPaddingBottom()
						+ DisplayUtils.dpToPx(this, adHeight);
				int paddingLeft = localGridView.getPaddingLeft();
				int paddingRight = localGridView.getPaddingRight();
				localGridView.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
			}
		}

		// adjust online video gridview padding layout
		if (onlineGridView != null) {
			if (!adPaddingApplied) {
				int paddingTop = onlineGridView.getPaddingTop();
				int paddingBottom = onlineGridView.getPaddingBottom()
						+ DisplayUtils.dpToPx(this, adHeight);
				int paddingLeft = onlineGridView.getPaddingLeft();
				int paddingRight = onlineGridView.getPaddingRight();
				onlineGridView.setPadding(paddingLeft, paddingTop,
						paddingRight, paddingBottom);
			}
		}

        // Set even when neither grid exists yet. In that case the ad space comes only from later
        // updateLocalGridLayout and updateOnlineGridLayout calls, which read adHeight.
        adPaddingApplied = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
    }

    /**
     * Adds nothing to the bundle; the tab and scroll positions are persisted in onDestroy instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop");
    }
}
