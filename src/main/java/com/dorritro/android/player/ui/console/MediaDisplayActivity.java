/*
 * Plays one video, or one entry of a local or online playlist, full screen through
 * MediaPlayerEngine, with popup controls, overlays, gestures and key handling around it. onCreate
 * reads the URI and extras from the intent and picks the android or ffmpeg engine, each with its
 * own SurfaceView. It then builds the console bar, battery/time bar, media info, playlist and ad
 * popups, and posts the first messages to uiHandler, which drives later work through numbered
 * messages. Playback moves through playerState codes: createMediaEngine sets 1, prepareVideo sets
 * 2, onPlaybackPrepared sets 4 and calls startPlayVideo (8), pausePlayVideo gives 16, stopPlay
 * gives 64 and completion gives 128. Engine errors and completion come back through uiHandler, and
 * the static helpers let the separate listener, receiver and task classes change this activity's
 * fields.
 */
package com.dorritro.android.player.ui.console;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dorritro.android.player.data.local.FileNameUtils;
import com.dorritro.android.player.data.local.PlayListDBHelper;
import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.mediaPlayerEngine.MediaPlayerEngine;
import com.dorritro.android.player.mediaPlayerEngine.OnBufferingUpdateListener;
import com.dorritro.android.player.mediaPlayerEngine.OnCompletionListener;
import com.dorritro.android.player.mediaPlayerEngine.OnErrorListener;
import com.dorritro.android.player.mediaPlayerEngine.OnInfoListener;
import com.dorritro.android.player.mediaPlayerEngine.OnPreparedListener;
import com.dorritro.android.player.mediaPlayerEngine.OnSeekCompleteListener;
import com.dorritro.android.player.mediaPlayerEngine.OnVideoSizeChangedListener;
import com.dorritro.android.player.mediaRetrieverEngine.MediaRetrieverEngine;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.ui.main.MediaItemStore;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.DisplayUtils;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own ad listener and receives every MediaPlayerEngine callback, so engine
 * events arrive here directly once createMediaEngine has registered them.
 */
public class MediaDisplayActivity extends Activity implements AdListener, 
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener {
	static String logTag = "<MediaDisplayActivity>";
	/**
	 * Static, so it is shared by all instances; onCreate sets it to true only when the system
	 * 12/24 setting reads "24".
	 */
	static boolean is24HourFormat = false;
	
	private ImageView floatScreenButton;
	ImageView lockScreenButton;
	private ImageView snapshotButton;
	private RelativeLayout consoleBarLayout;
	private PopupWindow consoleBarPopup;
	private RelativeLayout controlInfoPanel;
	TextView currentTimeText;
	private TextView endTimeText;
	SeekBar speedSeekBar;
	private RelativeLayout controlPanel;
	ImageView fillScreenButton;
	ImageView lastButton;
	ImageView playButton;
	ImageView nextButton;
	private ImageView playlistButton;
	private LinearLayout playlistLayout;
	PopupWindow playlistPopup;
	private ListView playlistListView;
	private LocalPlaylistAdapter localPlaylistAdapter;
	private OnlinePlaylistAdapter onlinePlaylistAdapter;
	/**
	 * Copied from AppConfig.playType in onCreate. The code treats 1 as a local file list, 2 as a
	 * non-live network stream, 4 as a live stream and 8 as an online list.
	 */
	int playType;
	RelativeLayout loadingLayout;
	private ProgressBar loadingBar;
	TextView loadingText;
	TextView notifyText;
	/**
	 * Copied from AppConfig.isFromExternal. When true, the previous, next and playlist buttons are
	 * disabled and resume uses playPercent from the intent.
	 */
	boolean fromExternal;
	/**
	 * Read from preferences in onCreate and written back in onStop. While true, onCreate pins the
	 * orientation the screen has at launch.
	 */
	boolean screenLocked;
	private LinearLayout adLayout;
	PopupWindow adPopup;
	AdView adView;
	/**
	 * Position in videoList or onlineVideoList of the entry being played. playIndex sets it, and
	 * onCreate forces it to 0 for external, live and single network sources.
	 */
	int currentIndex;
	/**
	 * At completion, 1 advances to the next entry, 2 replays the same entry, 3 shows the resume
	 * button, and any other value leaves the player.
	 */
	int playMode;
	AudioManager audioManager;
	MediaPlayerEngine mediaEngine;
	/**
	 * 0 fills the screen, 1 keeps the video's aspect ratio, and any other value also fills the
	 * screen. onCreate starts with 1.
	 */
	int scaleMode;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Whichever of the two video views matches engineType. All popups and overlays anchor to it.
	 */
	MyVideoView currentVideoView;
	SurfaceHolder currentSurfaceHolder;
	LinearLayout androidVideoLayout;
	MyVideoView androidVideoView;
	LinearLayout ffmpegVideoLayout;
	/**
	 * androidHolder pairs with androidVideoView and ffmpegHolder with ffmpegVideoView;
	 * currentSurfaceHolder always points to the holder of currentVideoView.
	 */
	SurfaceHolder androidHolder;
	MyVideoView ffmpegVideoView;
	SurfaceHolder ffmpegHolder;
	private ImageView resumeButton;
	private RelativeLayout batteryTimeLayout;
	private PopupWindow batteryTimePopup;
	TextView systemTimeText;
	TextView batteryText;
	private TextView displayUriText;
	private LinearLayout mediaInfoLayout;
	private PopupWindow mediaInfoPopup;
	private TextView fileInfoText;
	private TextView videoInfoText;
	/**
	 * Raw list of VideoItem entries copied from MainActivity in onCreate. It is the same list
	 * object the local adapter displays.
	 */
	public final List videoList = new ArrayList();
	public final List onlineVideoList = new ArrayList();
	/**
	 * Replaced by the stream maximum from getMaxVolume whenever volume is applied. 15 is used when
	 * no maximum can be read.
	 */
	int maxVolume = 15;
	/**
	 * Volume as a percentage, 0 to 100, mapped to a stream index as round(level × maxVolume /
	 * 100).
	 */
	int volumeLevel = 0;
	/**
	 * Brightness as a percentage. Gestures keep it between 10 and 100, and it is applied as level
	 * / 100 to the window.
	 */
	int brightnessLevel = 0;
	private boolean exitRequested = false;
	boolean returnToMain = false;
	boolean stoppedByUser = false;
	/**
	 * 128 means no prepared engine, 1 created, 2 preparing, 4 prepared, 8 playing, 16 paused, 64
	 * stopped. seekTo, startPlayVideo and pausePlayVideo each accept only some of these codes.
	 */
	int playerState = 128;
	/**
	 * MEDIA_ANDROID (1) uses the android surface and the HW label. MEDIA_FFMPEG (2) uses the ffmpeg
	 * surface and the SW label.
	 */
	int engineType = MediaPlayerEngine.MEDIA_ANDROID;
	/**
	 * False for SWF files, rtsp URLs and live streams. Resume seeking and the end-time label both
	 * depend on it.
	 */
	boolean seekable = true;
	private boolean prepared = false;
	int seekPosition = 0;
	int duration = 0;
	int videoWidth = 0;
	int videoHeight = 0;
	String playUrl = null;
	private String displayName = null;
	private String fileType = "MP4";
	boolean networkSource = false;
	/**
	 * Set from the intent and by onPlaybackError. playIndex reads it to choose the ffmpeg engine
	 * for the next attempt, and the media info shows SW while it is true.
	 */
	volatile boolean forceFfmpeg = false;
	private int originalOrientation = -1;
	boolean gestureActive = false;
	boolean gestureConsumed = false;
	private int swipeCount = 0;
	private GestureDetector gestureDetector = null;
	/**
	 * Pixel height of the console bar from the last showConsoleBar call, and 0 before the first
	 * one. The overlays and the playlist use it to sit above the bar.
	 */
	int consoleBarHeight = 0;
	private int mediaInfoOffset = 0;
	int playingIndex = 0;
	int playPercent = 0;
	private int retryCount = 0;
	volatile PlayerState state = PlayerState.IDLE;
	private int launchSource = 0;
	WindowManager.LayoutParams overlayParams = null;
	WindowManager windowManager = null;
	PreviewOverlayView previewOverlay = null;
	ThumbnailTask thumbnailTask = null;
	boolean flagAQ = false;
	boolean showRelatedAds = true;
	private boolean snapshotEnabled = true;
	/**
	 * Delay before message 114 is posted from showAdPopup: 20 s by default, 10 s for the countries
	 * listed in onCreate.
	 */
	int hideDelayMs = 20000;
	/**
	 * Delay before message 113 is posted from showAdDelayed: 10 s by default, 30 s for the listed
	 * countries.
	 */
	private int adDelayMs = 10000;
	private boolean adReady = false;
	/**
	 * 0 for a plain touch, 2 during a two-finger pinch. ACTION_UP toggles the console only while
	 * it is 0.
	 */
	int touchMode = 0;
	/**
	 * Pinch state: the finger distance at the last zoom step, the current distance, the video's
	 * height-to-width ratio, and the zoomed width and height applied to the view.
	 */
	private float lastFingerDistance = 1.0F;
	private float currentFingerDistance = 1.0F;
	private float widthHeightRatio = 1.0F;
	private int baseVideoWidth = 0;
	private int scaledVideoHeight = 0;
	private boolean zooming = false;
	/**
	 * Each listener is a separate class given this activity, and reaches its fields and the static
	 * helpers below.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener(this);
	private View.OnClickListener fillScreenListener = new FillScreenClickListener(this);
	ConsoleHelper consoleHelper = null;
	private View.OnClickListener floatScreenListener = new FloatScreenClickListener(this);
	private View.OnClickListener lockScreenListener = new LockScreenClickListener(this);
	private View.OnClickListener playListener = new PlayClickListener(this);
	private View.OnClickListener lastListener = new LastClickListener(this);
	private View.OnClickListener nextListener = new NextClickListener(this);
	private View.OnClickListener resumeListener = new ResumeClickListener(this);
	private View.OnClickListener playlistListener = new PlaylistClickListener(this);
	private View.OnClickListener snapshotListener = new SnapshotClickListener(this);
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
		
	/**
	 * Carries all delayed and cross-thread work as numbered messages. onDestroy sets it to null,
	 * which is why every sender checks it first.
	 */
	Handler uiHandler = new UiHandler(this);
	SnapshotOverlayView snapshotOverlay = null;
	SnapshotTask snapshotTask = null;
	/**
	 * When true, onResume replays currentIndex after 100 ms and then clears it.
	 */
	boolean resumedAfterUnlock = false;
	private boolean screenReceiverRegistered = false;
	private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
	private boolean batteryReceiverRegistered = false;
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	/**
	 * Registered on the matching holders in onCreate before any engine is created.
	 */
	SurfaceHolder.Callback androidSurfaceCallback = new AndroidSurfaceCallback(this);
	SurfaceHolder.Callback ffmpegSurfaceCallback = new FfmpegSurfaceCallback(this);
	
	/**
	 * Only moves from playing (8) to paused (16). In any other state, including a second call, it
	 * does nothing.
	 */
	static void pausePlayVideo(MediaDisplayActivity activity)
	{
		if(activity.mediaEngine != null && activity.playerState == 8)
		{
			Logger.verbose(logTag, "pausePlayVideo");
			activity.mediaEngine.pause();
			activity.playerState = 16;
		}
	}
	
	/**
	 * Adds a non-focusable system window for the snapshot preview and starts a SnapshotTask that
	 * grabs a frame of playUrl at seekPosition and reports back through uiHandler. The overlay is
	 * added hidden.
	 */
	static void showSnapshotOverlay(MediaDisplayActivity activity)
	{
		activity.windowManager = (WindowManager)activity.getApplicationContext().getSystemService(WINDOW_SERVICE);
		activity.overlayParams = new WindowManager.LayoutParams();
		activity.overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		activity.overlayParams.format = PixelFormat.RGBA_8888;
		activity.overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		activity.overlayParams.gravity = Gravity.LEFT | Gravity.TOP;
		activity.updateDisplayMetrics();
		float density = activity.getResources().getDisplayMetrics().density;
		// The shorter screen side in dp chooses the size: above 360 dp the content is 165×100 dp,
		// otherwise 124×75 dp, plus an 11 dp wide and 30 dp high frame. For example, 720×1280 px
		// at density 2 is exactly 360 dp and takes the small size, 135×105 dp in all.
		if(Math.min(activity.screenWidth, activity.screenHeight) / density > 360.0F)
		{
			int contentWidth = DisplayUtils.dpToPx(activity, 165.0F);
			int contentHeight = DisplayUtils.dpToPx(activity, 100.0F);
			activity.overlayParams.width = contentWidth + DisplayUtils.dpToPx(activity, 11.0F);
			activity.overlayParams.height = contentHeight + DisplayUtils.dpToPx(activity, 30.0F);
		}
		else
		{
			int contentWidth = DisplayUtils.dpToPx(activity, 124.0F);
			int contentHeight = DisplayUtils.dpToPx(activity, 75.0F);
			activity.overlayParams.width = contentWidth + DisplayUtils.dpToPx(activity, 11.0F);
			activity.overlayParams.height = contentHeight + DisplayUtils.dpToPx(activity, 30.0F);
		}
		// bottom right corner, just above the console bar
		activity.overlayParams.x = activity.screenWidth - activity.overlayParams.width;
		// The y value puts the window's bottom 15 dp below the console bar's top edge. With
		// consoleBarHeight still 0, the window sits 15 dp past the bottom of the screen.
		activity.overlayParams.y = activity.screenHeight - activity.consoleBarHeight - activity.overlayParams.height
				+ DisplayUtils.dpToPx(activity, 15.0F);
		activity.snapshotOverlay = new SnapshotOverlayView(activity, activity.screenWidth, activity.windowManager, activity.overlayParams);
		activity.windowManager.addView(activity.snapshotOverlay, activity.overlayParams);
		activity.snapshotOverlay.setVisibility(View.GONE);
		Logger.info(logTag, "snapshot time at:" + activity.seekPosition);
		// The task gets the video's pixel size and the millisecond position so it can grab the
		// matching frame.
		activity.snapshotTask = new SnapshotTask(activity.uiHandler, activity.videoWidth, activity.videoHeight, activity.seekPosition);
		activity.snapshotTask.execute(new String[]{activity.playUrl});
	}
	
	/**
	 * Stops the next ACTION_UP in onTouchEvent from toggling the console bar; ACTION_DOWN clears
	 * the flag again.
	 */
	static void markGestureConsumed(MediaDisplayActivity activity)
	{
		activity.gestureConsumed = true;
	}
	
	static void clearSnapshotOverlay(MediaDisplayActivity activity)
	{
		activity.snapshotOverlay = null;
	}
	
	static void clearForceFfmpeg(MediaDisplayActivity activity)
	{
		activity.forceFfmpeg = false;
	}
	
	/**
	 * Euclidean distance between the first two pointers. It needs at least two pointers in the
	 * event, which is why ACTION_MOVE wraps the call in try.
	 */
	private static float getFingerDistance(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * distance is a vertical drag in pixels: positive lowers the volume, negative raises it, by
	 * (int)(|distance| × 100 / screenHeight + 1) points, so every call moves at least one point.
	 * Example: screenHeight 1920, distance −96 gives 5 %, step 6, and 40 becomes 46, which sets
	 * stream index round(46 × 15 / 100) = 7 when the maximum is 15.
	 */
	static void adjustVolume(MediaDisplayActivity activity, float distance)
	{
		int level = 100;
		activity.screenHeight = activity.getScreenHeight();
		activity.maxVolume = activity.getMaxVolume();
		float percent = Math.abs(distance * 100.0F / activity.screenHeight);
		int current = activity.volumeLevel;
		int newLevel;
		if(distance > 0.0F)
			newLevel = current - (int)(percent + 1.0);
		else
			newLevel = (int)(percent + 1.0) + current;
		// level starts at 100, so a result above 100 leaves it at 100, and a result below 0 is
		// clamped to 0.
		if(newLevel <= 100)
		{
			if(newLevel < 0)
				level = 0;
			else
				level = newLevel;
		}
		// audioManager was just refreshed by getMaxVolume. The stream is written only when the
		// percentage actually changes, but the notice is shown every time.
		if(level != activity.volumeLevel && activity.audioManager != null)
		{
			activity.volumeLevel = level;
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round((float)activity.volumeLevel*activity.maxVolume/100.0F), 0);
		}
		activity.showNotifyMessage(activity.getResources().getString(R.string.console_volume)+activity.volumeLevel+"%");
	}
	
	static void showMessage(MediaDisplayActivity activity, String message)
	{
		activity.showNotifyMessage(message);
	}
	
	static void hideNotifyMessage(MediaDisplayActivity activity)
	{
		if(activity.notifyText != null)
			activity.notifyText.setVisibility(View.GONE);
	}
	
	/**
	 * Changes only the type. The matching view and holder are switched later by playIndex or by
	 * the failure path of prepareVideo.
	 */
	static void useFfmpegEngine(MediaDisplayActivity activity)
	{
		activity.engineType = MediaPlayerEngine.MEDIA_FFMPEG;
	}
	
	/**
	 * Resets playerState to 128, then builds an engine of engineType and routes all seven
	 * callbacks to this activity before moving to state 1, the only state prepareVideo accepts.
	 */
	static void createMediaEngine(MediaDisplayActivity activity)
	{
		activity.playerState = 128;
		activity.mediaEngine = new MediaPlayerEngine(activity.engineType);
		if(activity.mediaEngine != null)
		{
			activity.mediaEngine.setOnBufferingUpdateListener(activity);
			activity.mediaEngine.setOnCompletionListener(activity);
			activity.mediaEngine.setOnPreparedListener(activity);
			activity.mediaEngine.setOnVideoSizeChangedListener(activity);
			activity.mediaEngine.setOnErrorListener(activity);
			activity.mediaEngine.setOnInfoListener(activity);
			activity.mediaEngine.setOnSeekCompleteListener(activity);
			activity.playerState = 1;
			// Network sources show the loading panel here; startPlayVideo hides it once playback
			// starts.
			if(activity.networkSource)
			{
				activity.loadingLayout.setVisibility(View.VISIBLE);
				activity.loadingText.setText(activity.getResources().getString(R.string.network_loading));
			}
		}
	}
	
	/**
	 * Runs only in state 1, so it must follow createMediaEngine. State 2 is set before the engine
	 * calls, so a repeated call is ignored. The engine then reports success through
	 * onPlaybackPrepared or failure through onPlaybackError.
	 */
	static void prepareVideo(MediaDisplayActivity activity)
	{
		if(activity.mediaEngine != null && activity.playerState == 1)
		{
			try
			{
				activity.playerState = 2;
				activity.mediaEngine.setDataSource(null, activity.playUrl);
				activity.mediaEngine.setDisplay(activity.currentSurfaceHolder);
				activity.mediaEngine.setNetFile(activity.networkSource);
				// The order is data source, then surface, then network flag and CPU setting, then
				// prepare.
				activity.mediaEngine.setCPUParameter(1, 1000);
				activity.mediaEngine.prepare();
			}
			catch(Exception e)
			{
				Logger.error(logTag, "perpareVideo  Exception e"+e.getMessage());
				Logger.error(logTag, "android perpareVideo fail,chang to restart ffmpeg..");
				// On any failure the engine is reset and released and the ffmpeg surface is made
				// current. mediaEngine still holds the released object and playerState stays 2, so
				// playback only resumes after a new createMediaEngine and prepareVideo.
				activity.mediaEngine.reset();
				activity.mediaEngine.release();
				activity.engineType = MediaPlayerEngine.MEDIA_FFMPEG;
				if(activity.engineType == MediaPlayerEngine.MEDIA_ANDROID)
				{
					activity.currentVideoView = activity.androidVideoView;
					activity.currentSurfaceHolder = activity.androidHolder;
					activity.ffmpegVideoView.setVisibility(View.GONE);
					activity.ffmpegVideoLayout.setVisibility(View.GONE);
					activity.androidVideoView.setVisibility(View.VISIBLE);
					activity.androidVideoLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					activity.currentVideoView = activity.ffmpegVideoView;
					activity.currentSurfaceHolder = activity.ffmpegHolder;
					activity.androidVideoView.setVisibility(View.GONE);
					activity.androidVideoLayout.setVisibility(View.GONE);
					activity.ffmpegVideoView.setVisibility(View.VISIBLE);
					activity.ffmpegVideoLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Works like adjustVolume but with a floor of 10, so the window never goes below 10 %
	 * brightness. Example: screenHeight 1280, distance 256 gives 20 %, step 21, and 30 falls to 9,
	 * which is raised to 10. The new level is also stored in AppConfig.brightness.
	 */
	static void adjustBrightness(MediaDisplayActivity activity, float distance)
	{
		int level = 100;
		activity.screenHeight = activity.getScreenHeight();
		float percent = Math.abs(distance * 100.0F / activity.screenHeight);
		int current = activity.brightnessLevel;
		int newLevel;
		if(distance > 0.0F)
			newLevel = current - (int)(percent + 1.0);
		else
			newLevel = (int)(percent + 1.0) + current;
		if(newLevel <= 100)
		{
			if(newLevel < 10)
				level = 10;
			else
				level = newLevel;
		}
		if(level != activity.brightnessLevel)
		{
			activity.brightnessLevel = level;
			AppConfig.brightness = level;
			activity.setScreenBrightness(activity.brightnessLevel / 100.0F);
		}
		activity.showNotifyMessage(activity.getResources().getString(R.string.console_brightness)+activity.brightnessLevel+"%");
	}
	
	/**
	 * Opens the floating preview window with the same size rules as the snapshot overlay and
	 * starts a ThumbnailTask that renders playUrl into it, reporting through uiHandler.
	 */
	static void showFloatWindow(MediaDisplayActivity activity)
	{
		activity.previewOverlay = new PreviewOverlayView(activity);
		activity.windowManager = (WindowManager)activity.getApplicationContext().getSystemService(WINDOW_SERVICE);
		activity.overlayParams = new WindowManager.LayoutParams();
		activity.overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		activity.overlayParams.format = PixelFormat.RGBA_8888;
		activity.overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		activity.overlayParams.gravity = Gravity.LEFT | Gravity.TOP;
		activity.updateDisplayMetrics();
		float density = activity.getResources().getDisplayMetrics().density;
		int contentWidth;
		int contentHeight;
		if(Math.min(activity.screenWidth, activity.screenHeight) / density > 360.0F)
		{
			contentWidth = DisplayUtils.dpToPx(activity, 165.0F);
			contentHeight = DisplayUtils.dpToPx(activity, 100.0F);
			activity.overlayParams.width = DisplayUtils.dpToPx(activity, 11.0F) + contentWidth;
			activity.overlayParams.height = DisplayUtils.dpToPx(activity, 30.0F) + contentHeight;
		}
		else
		{
			contentWidth = DisplayUtils.dpToPx(activity, 124.0F);
			contentHeight = DisplayUtils.dpToPx(activity, 75.0F);
			activity.overlayParams.width = DisplayUtils.dpToPx(activity, 11.0F) + contentWidth;
			activity.overlayParams.height = DisplayUtils.dpToPx(activity, 30.0F) + contentHeight;
		}
		// The window starts half its own width from the left edge and at the same height as the
		// snapshot overlay.
		activity.overlayParams.x = activity.overlayParams.width / 2;
		activity.overlayParams.y = activity.screenHeight - activity.consoleBarHeight - activity.overlayParams.height
				+ DisplayUtils.dpToPx(activity, 15.0F);
		activity.windowManager.addView(activity.previewOverlay, activity.overlayParams);
		// The thumbnail task uses the retriever that matches the engine of the current playback.
		int floatEngineType = activity.engineType != MediaPlayerEngine.MEDIA_FFMPEG ? MediaRetrieverEngine.ANDROID_RETRIEVER : MediaRetrieverEngine.FFMPEG_RETRIEVER;
		activity.thumbnailTask = new ThumbnailTask(activity.uiHandler, floatEngineType);
		if(activity.thumbnailTask != null)
		{
			// The task gets the content size, without the 11 dp and 30 dp frame added to the
			// window.
			activity.thumbnailTask.setSource(activity.playUrl, contentWidth, contentHeight);
			activity.thumbnailTask.start();
		}
	}
	
	/**
	 * Re-arms message 114 for hideDelayMs on every call, even when the ad is already showing. The
	 * popup itself is placed only when it is hidden, offsetTopDp dp below the top edge, centred,
	 * full screen width and 50 dp high.
	 */
	static void showAdPopup(MediaDisplayActivity activity, int offsetTopDp)
	{
		if(activity.uiHandler != null)
		{
			activity.uiHandler.removeMessages(114);
			activity.uiHandler.sendEmptyMessageDelayed(114, activity.hideDelayMs);
		}
		if(activity.currentVideoView != null && activity.adPopup != null && !activity.adPopup.isShowing())
		{
			int adHeight = DisplayUtils.dpToPx(activity, 50.0F);
			activity.updateDisplayMetrics();
			int offSetTop = DisplayUtils.dpToPx(activity, offsetTopDp);
			Logger.info(logTag, "showmAdViewPop offSetTop= "+offSetTop);
			activity.adPopup.showAtLocation(activity.currentVideoView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offSetTop);
			activity.adPopup.update(0, offSetTop, activity.screenWidth, adHeight);
		}
	}
	
	static void setReturnToMain(MediaDisplayActivity activity)
	{
		activity.returnToMain = true;
	}
	
	/**
	 * Drops the reference only; the engine is neither stopped nor released here.
	 */
	static void clearMediaEngine(MediaDisplayActivity activity)
	{
		activity.mediaEngine = null;
	}
	
	@Override
	public final void onVideoSizeChanged()
	{
		Logger.info(logTag, "MediaPlayerEngine--- onVideoSizeChanged()");
	}
	
	@Override
	public final void onBufferingUpdate(int code)
	{
		Logger.info(logTag, "MediaPlayerEngine--- onBufferingUpdate("+code+")");
		// Only the ffmpeg engine reports these codes. Audio is paused while the loading panel
		// shows and restarted when buffering ends, so sound does not run ahead of a stalled
		// picture.
		if((engineType == MediaPlayerEngine.MEDIA_FFMPEG) 
			&& (mediaEngine!=null))
		{
			// buffering started
			if(code == 200)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setText(getResources().getString(R.string.network_buffering));				
				mediaEngine.pauseAudio();
			}
			// buffering finished
			if(code == 201)
			{
				loadingLayout.setVisibility(View.GONE);					
				mediaEngine.startAudio();
			}
		}
	}
	
	/**
	 * An android engine error sets forceFfmpeg so the next playIndex uses ffmpeg. For ffmpeg,
	 * extra 107 is only logged and playback continues. Extra 102 counts retries: the first four
	 * keep forcing ffmpeg, and the fifth clears the flag and shows a connection toast. playIndex
	 * resets the count to 0.
	 */
	@Override
	public final boolean onPlaybackError(int what, int extra)
	{
		Logger.error(logTag, "MediaPlayerEngine--onError("+what+","+extra+")");
		if(engineType == MediaPlayerEngine.MEDIA_ANDROID)
		{
			Logger.error(logTag, "mForceUseFfmpeg="+forceFfmpeg);
			forceFfmpeg = true;
		}
		else
		{
			if(extra == 107)
			{
				Logger.error(logTag, "prepare audio Error ");
				return true;
			}
			if(extra == 102)
			{
				retryCount +=1;
				if(retryCount < 5)
				{
					forceFfmpeg = true;
				}
				else
				{ 
					forceFfmpeg = false;
					Toast.makeText(this, (R.string.info_onlinevideo_connect_fail), Toast.LENGTH_LONG).show();
				}
				Logger.error(logTag, "ERROR_URL_RESOURCE_NOT_AVAILABLE mTryagainTimes:"+retryCount);
			}
		}
		// Every error other than ffmpeg's 107 posts message 106 with state EXTING. The callback
		// always reports the error as handled.
		if(uiHandler != null)
		{
			Logger.info(logTag, "local file onCompletion()/return to main view");
			state = PlayerState.EXTING;
			uiHandler.sendEmptyMessage(106);
		}
		return true;
	}
	
	@Override
	public final boolean onPlaybackInfo(int what, int extra)
	{
		Logger.info(logTag, "MediaPlayerEngine onInfo("+what+","+extra+")");
		return false;
	}
	
	/**
	 * Resets the position and seek bar and clears forceFfmpeg, so the next entry starts on the
	 * android engine. A local, non-external file is then stored as 100 % watched under the key of
	 * the entry at AppConfig.playingIndex.
	 */
	@Override
	public final void onPlaybackCompletion()
	{
		Logger.info(logTag, "MediaPlayerEngine--- onCompletion()");
		playerState = 128;				
		seekPosition = 0;
		speedSeekBar.setProgress(0);
		forceFfmpeg = false;
		if(!fromExternal && (playType == 1))
		{
			playingIndex = AppConfig.playingIndex;
			playPercent = 100;
			PlayListDBHelper.savePlayPercent(((VideoItem)videoList.get(playingIndex)).getKey(), playPercent);			
		}
		
		if((playType == 1) || (playType == 8)) //local or online
		{
			// Example: three online entries with currentIndex 2 and playMode 1 fail the next-entry
			// test. Since playMode is not 2 or 3, that case falls through to the exit branch.
			int listSize = (playType == 8) ? onlineVideoList.size() : videoList.size();
			if( (playMode == 1) //playlist model
					&& (currentIndex < listSize-1) )
			{
				Logger.info(logTag, "onCompletion()/play next one");
				if(uiHandler != null)
				{
					// Message 110 after 1.5 s for the next entry; the repeat branch below sends
					// 108 with currentIndex after 2 s instead.
					uiHandler.sendEmptyMessageDelayed(110, 1500L);
				}
			}
			else if(playMode == 2) //repeat model, play video from begin
			{
				Logger.info(logTag, "onCompletion()/replay ");
				showNotifyMessage(getString(R.string.mediainfo_replay));
				if(uiHandler != null)
				{
					Message msgNext = Message.obtain();
					msgNext.what = 108;
					msgNext.arg1 = currentIndex;
					uiHandler.sendMessageDelayed(msgNext, 2000L);
				}
			}
			else if(playMode == 3)
			{
				playButton.setBackgroundResource(R.drawable.play_seletors);
				resumeButton.setVisibility(View.VISIBLE);
		        currentTimeText.setText(TimeFormatter.formatTime(0L));
			}
			else if(state != PlayerState.EXTING)
			{
				if(uiHandler != null)
				{
					Logger.info(logTag, "local file onCompletion()/return to main view");
					state = PlayerState.EXTING;	
					returnToMain = true;
					uiHandler.sendEmptyMessage(106);	
				}
			}
		}
		else if(state != PlayerState.EXTING)
		{
			if(uiHandler != null)
			{
				Logger.info(logTag, "local file onCompletion()/return to main view");
				state = PlayerState.EXTING;
				returnToMain = true;
				uiHandler.sendEmptyMessage(106);
			}
		}
	}
	
	/**
	 * Called once prepare succeeds. It reads duration and size, fills the media info text, sizes
	 * and starts the video, then restores the saved position and shows the controls.
	 */
	@Override
	public final void onPlaybackPrepared()
	{
		Logger.info(logTag, "MediaPlayerEngine--- onPrepared()");
		playerState = 4;
		try
		{
			Logger.verbose(logTag, "getVideoAudioInfo");
			duration = 0;
			videoWidth = 0;
			videoHeight = 0;
			prepared = false;
			// playerState was just set to 4, so only a null mediaEngine skips this block. Any
			// failure in the three reads leaves the rest of them at 0.
			if(mediaEngine != null && (playerState == 8 || playerState == 4 || playerState == 16))
			{
				try 
				{
					duration = mediaEngine.getDuration();
					videoWidth = mediaEngine.getVideoWidth();
					videoHeight = mediaEngine.getVideoHeight();
				} catch (Exception e) {}
				String info = null;
				if(playType == 4)
				{
					info = getResources().getString(R.string.mediainfo_network_livestream)+" | "+fileType;
				}
				else if(playType == 2 || playType == 8)
				{
					info = getResources().getString(R.string.mediainfo_network_not_livestream)+" | "+fileType;
				}
				else if(playType == 1)
				{
					info = getResources().getString(R.string.mediainfo_local)+" | "+fileType;
				}
				// HW is shown only when ffmpeg was neither forced nor chosen, so an android engine
				// picked while forceFfmpeg is set still shows SW.
				if((!forceFfmpeg) && (engineType != MediaPlayerEngine.MEDIA_FFMPEG))
				{
					info = info+" | "+getResources().getString(R.string.mediainfo_HW);
				}
				else
				{
					info = info+" | "+getResources().getString(R.string.mediainfo_SW);
				}
				fileInfoText.setText(info);
				videoInfoText.setText(getResources().getString(R.string.mediainfo_video)+videoWidth+"x"+videoHeight);
				if(uiHandler != null)
				{
					uiHandler.sendEmptyMessageDelayed(102, 1000L);
				}
				prepared = true;
			}
			// Both run inside the outer try, so an exception here is swallowed and the button and
			// time updates below still happen.
			adjustVideoDisplaySize(scaleMode);
			startPlayVideo();			
		}
		catch(Exception e) {}
		
		resumeButton.setVisibility(View.GONE);
		playButton.setBackgroundResource(R.drawable.pause_seletors);
		if(seekable || (playType==1))
			endTimeText.setText(TimeFormatter.formatTime(duration));
		
		// resume a local file from the position saved for it
		if(!fromExternal && seekable && (playType==1) 
			&& PerfsInitializer.getResumeMode().equals("0"))
		{
			playingIndex = AppConfig.playingIndex;
			playPercent = PlayListDBHelper.getPlayPercent(((VideoItem)(videoList.get(playingIndex))).getKey());
			// The percentage is turned into milliseconds in int arithmetic: 25 % of 600000 ms
			// gives 150000. The product overflows once playPercent × duration passes
			// Integer.MAX_VALUE, which for 100 % means durations above about 21,474,836 ms.
			seekPosition = playPercent*duration/100;
			// No seek for a zero position or one within the last second, so a finished file starts
			// from the beginning.
			if( (seekPosition > 0)
					&& (seekPosition < duration-1000) ) 
			{
				Logger.info(logTag, playingIndex+" begin seek to "+seekPosition/1000+"s "+playPercent);		
				seekTo(seekPosition);
			}
		}
		// External launches reuse playPercent from the intent extras rather than the database.
		if(fromExternal && seekable)
		{
			seekPosition = playPercent*duration/100;
			if( (seekPosition > 0)
					&& (seekPosition < duration-1000) )
			{
				Logger.info(logTag, playingIndex+" begin seek to "+seekPosition/1000+"s "+playPercent);		
				seekTo(seekPosition);
			}
		}
		if((consoleBarPopup != null) 
				&& (!consoleBarPopup.isShowing()))
		{
			showMediaInfo();
			showConsoleBar();
		}	
	}

	/**
	 * Returns false for a null intent, a null URI or an empty decoded URL. The decoded URL goes to
	 * both playUrl and AppConfig.playUrl, and missing extras leave index and percent 0 and
	 * forceFfmpeg false.
	 */
	private boolean parseIntent(Intent intent)
	{
		if(intent==null) 
		{
			Logger.error(logTag, "intent=null ");
			return false;
		}	
		Uri uri = intent.getData();
		if(uri == null) 
		{
			Logger.error(logTag, "url=null ");
			return false;
		}
		else
		{
			playUrl = AppConfig.playUrl = Uri.decode(uri.toString());
			if (playUrl==null || playUrl.length()<=0)
			{
				Logger.error(logTag, "mPlayUrl=null ");
				return false;
			}
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				playingIndex = bundle.getInt("playing_index");
				playPercent = bundle.getInt("play_precent");
				forceFfmpeg = bundle.getBoolean("force_useffmpeg_play");
				launchSource = bundle.getInt("lanuch_from");
			}
			Logger.info(logTag, "pareIntent()/ mPlayUrl:"+playUrl
				+" mPlayingIndex:"+playingIndex
				+" mPlayPercent:"+playPercent
				+" mForceUseFfmpeg:"+forceFfmpeg
				+" mLanuchFrom:"+launchSource);
			return true;
		}
	}
	
	/**
	 * Sizes currentVideoView for the given scale mode. Exceptions are logged and the view keeps
	 * its old size.
	 */
	final void adjustVideoDisplaySize(int scaleMode)
	{
		int displayWidth = videoWidth;
		int displayHeight = videoHeight;
		screenWidth = getScreenWidth();
		screenHeight = getScreenHeight();
		try
		{		
			switch(scaleMode)
			{
			case 0:
				displayWidth = getScreenWidth();
				displayHeight = getScreenHeight();
				Logger.info(logTag, "adjustVideoDispaySize to SCREEN_FULLSCREEN "+displayWidth+" x "+displayHeight);
				break;
				
			case 1:
				// displayHeight still equals videoHeight here. A 0×0 video gives NaN, which fails
				// the comparison, so the view becomes 0 wide and screen high.
				float videoAspectRatio = (float)videoWidth/displayHeight;
				float screenAspectRatio = (float)screenWidth/screenHeight;				
				// Example: a 1280×720 video on a 1080×1920 portrait screen (1.78 > 0.56) becomes
				// 1080 × 720·1080/1280 = 607. A 640×480 video on a 1920×1080 screen (1.33 < 1.78)
				// becomes 1080·640/480 = 1440 × 1080.
				if(videoAspectRatio > screenAspectRatio)
				{
					displayWidth = screenWidth;
					if(videoWidth > 0)
						displayHeight = displayHeight*screenWidth/videoWidth;
				} else
				{
					if(displayHeight > 0)					
						displayWidth = screenHeight*videoWidth/displayHeight;					
					displayHeight = screenHeight;
				}
				Logger.info(logTag, "adjustVideoDispaySize to SCREEN_KEEP_ASPECT "+displayWidth+" x "+displayHeight);
				break;
			default:
				displayWidth = getScreenWidth();
				displayHeight = getScreenHeight();
				Logger.info(logTag, "adjustVideoDispaySize to default "+displayWidth+" x "+displayHeight);
				break;
			}
			currentVideoView.setLayoutSize(displayWidth, displayHeight);
		} 
		catch(Exception e)
		{
			Logger.error(logTag, "adjustVideoDispaySize()/" + e.toString());
		}
	}
	
	/**
	 * Affects only this window; level 0.35 means 35 % brightness and the system setting is
	 * untouched.
	 */
	private void setScreenBrightness(float screenBrightness)
	{
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = screenBrightness;
		getWindow().setAttributes(attributes);
	}
	
	/**
	 * Ignored unless the engine is prepared (4), playing (8) or paused (16). The result arrives
	 * through onSeekComplete.
	 */
	final void seekTo(int seekPosition)
	{
		if(mediaEngine == null)
			return;
		if((playerState==8)
			|| (playerState==4)
			|| (playerState==16))
		{
			Logger.verbose(logTag, "seekTo "+seekPosition+"msec");
			mediaEngine.seekTo(seekPosition);
		}
	}

	/**
	 * Does nothing before the first ad arrives. It also skips while the media info is showing, or
	 * while a video plays in landscape. Otherwise it cancels pending 113 and 114 and posts 113
	 * with arg1 5 after adDelayMs.
	 */
	private void showAdDelayed()
	{
		if(adReady)
		{			
			updateDisplayMetrics();
			boolean showAdPopup = (mediaInfoPopup == null || !mediaInfoPopup.isShowing()) 
					&& (screenWidth <= screenHeight || playerState != 8);
			if(uiHandler != null && showAdPopup)
			{
				uiHandler.removeMessages(114);
				uiHandler.removeMessages(113);
				Message msg = Message.obtain();
				msg.what = 113;
				msg.arg1 = 5;
				uiHandler.sendMessageDelayed(msg, adDelayMs);
			}
		}
	}
	
	/**
	 * Shows the battery/time bar at the top and the console bar at the bottom, laying out the five
	 * 60 dp buttons to fill the width. It returns early when either popup is missing or already
	 * showing.
	 */
	private void showConsoleBar()
	{
		if((currentVideoView==null) || (consoleBarPopup==null)
			|| consoleBarPopup.isShowing() || (batteryTimePopup==null)
			||batteryTimePopup.isShowing() )
			return;
		updateDisplayMetrics();
		int batteryTimeHeight = DisplayUtils.dpToPx(this, 25F);
		int iconSize = DisplayUtils.dpToPx(this, 60F);
		int consoleBarHeight;
		int marginLeftRight;
		int marginTop;
		int marginTopPanel;						
		int marginBottomPanel;
		int buttonMarginH;
		int panelMarginH;
		if(screenWidth > screenHeight)
		{
			consoleBarHeight = DisplayUtils.dpToPx(this, 119F);
			marginLeftRight = DisplayUtils.dpToPx(this, 6F);
			marginTop = DisplayUtils.dpToPx(this, 10F);
			marginTopPanel = DisplayUtils.dpToPx(this, 0F);						
			marginBottomPanel = DisplayUtils.dpToPx(this, 3F);
			// The width left after five icons is split between two panel margins of 5/34 and four
			// button gaps of 6/34, which add up to the whole remainder. Example: 1920 px with 180
			// px icons leaves 1020, giving margins of 150 and gaps of 180.
			buttonMarginH = screenWidth-DisplayUtils.dpToPx(this, 60F)*5;
			panelMarginH = buttonMarginH * 5/ 34;
			buttonMarginH = buttonMarginH*6/ 34;	
		} else
		{
			consoleBarHeight = DisplayUtils.dpToPx(this, 150F);
			marginLeftRight = DisplayUtils.dpToPx(this, 4F);
			marginTop = DisplayUtils.dpToPx(this, 16F);
			marginTopPanel = DisplayUtils.dpToPx(this, 15F);						
			marginBottomPanel = DisplayUtils.dpToPx(this, 20F);
			buttonMarginH = screenWidth-DisplayUtils.dpToPx(this, 60F)*5;
			
			float density = getResources().getDisplayMetrics().density;
			// In portrait the test uses the screen width in dp. Narrow screens get 6/64 + 1
			// margins and 12/64 + 2 gaps, which use 60/64 of the remainder plus 10 px.
			if(Math.min(screenWidth, screenWidth)/density > 360F)
			{
				panelMarginH = buttonMarginH * 5/ 34;
				buttonMarginH = buttonMarginH*6/ 34;						
			} else
			{
				panelMarginH = buttonMarginH * 6/ 64+1;
				buttonMarginH = buttonMarginH*12/ 64+2;
			}					
		}
		RelativeLayout.LayoutParams controlInfoPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		controlInfoPanelParams.leftMargin = marginLeftRight;
		controlInfoPanelParams.rightMargin = controlInfoPanelParams.leftMargin;
		controlInfoPanelParams.topMargin = marginTop;
		controlInfoPanel.setLayoutParams(controlInfoPanelParams);
		RelativeLayout.LayoutParams controlPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		controlPanelParams.addRule(RelativeLayout.BELOW, controlInfoPanel.getId());
		controlPanelParams.leftMargin = panelMarginH;
		controlPanelParams.rightMargin = controlPanelParams.leftMargin;
		controlPanelParams.topMargin = marginTopPanel;
		controlPanelParams.bottomMargin = marginBottomPanel;
		controlPanel.setLayoutParams(controlPanelParams);
		RelativeLayout.LayoutParams fillScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fillScreenParams.leftMargin = 0;
		fillScreenParams.width = iconSize;
		fillScreenParams.height = iconSize;		
		fillScreenButton.setLayoutParams(fillScreenParams);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.RIGHT_OF, fillScreenButton.getId());
		backParams.leftMargin = buttonMarginH;
		backParams.width = iconSize;
		backParams.height = iconSize;		
		lastButton.setLayoutParams(backParams);
		RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		playParams.addRule(RelativeLayout.RIGHT_OF, lastButton.getId());
		playParams.leftMargin = buttonMarginH;
		playParams.width = iconSize;
		playParams.height = iconSize;		
		playButton.setLayoutParams(playParams);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nextParams.addRule(RelativeLayout.RIGHT_OF, playButton.getId());
		nextParams.leftMargin = buttonMarginH;
		nextParams.width = iconSize;
		nextParams.height = iconSize;		
		nextButton.setLayoutParams(nextParams);
		RelativeLayout.LayoutParams playlistParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		playlistParams.addRule(RelativeLayout.RIGHT_OF, nextButton.getId());
		playlistParams.leftMargin = buttonMarginH;
		playlistParams.width = iconSize;
		playlistParams.height = iconSize;		
		playlistButton.setLayoutParams(playlistParams);
		batteryTimePopup.showAtLocation(currentVideoView, Gravity.LEFT | Gravity.TOP, 0, 0);
		batteryTimePopup.update(0, 0, screenWidth, batteryTimeHeight);		
		consoleBarPopup.showAtLocation(currentVideoView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
		consoleBarPopup.update(0, 0, screenWidth, consoleBarHeight);
		// Stored only now, so the overlays and the playlist measure from the bar as it was last
		// shown.
		this.consoleBarHeight = consoleBarHeight;		
	}
	
	final void hideConsoleBar()
	{
		Logger.info(logTag, "hideConsoleBar ");
		if(consoleBarPopup!=null && consoleBarPopup.isShowing())
		{
			consoleBarPopup.dismiss();
		}
		if(batteryTimePopup!=null && batteryTimePopup.isShowing())
		{
			batteryTimePopup.dismiss();
		}			
	}

	final void hideAdPopup()
	{
		if(adPopup!=null && adPopup.isShowing())
		{
			Logger.info(logTag, "hide mAdViewPop ");
			adPopup.dismiss();
		}
	}
	
	/**
	 * Re-arms message 104 for 5 s on every call, even when the panel is already visible. It also
	 * cancels a pending ad message 113 and posts 114 at once. The panel sits 25 dp down, just
	 * under the battery bar, full width and 100 dp high.
	 */
	private void showMediaInfo()
	{
		if(uiHandler != null)
		{
			uiHandler.removeMessages(104);
			uiHandler.sendEmptyMessageDelayed(104, 5000L);
			uiHandler.removeMessages(113);
			uiHandler.removeMessages(114);
			uiHandler.sendEmptyMessage(114);
		}
		if((currentVideoView==null) || (mediaInfoPopup==null) || mediaInfoPopup.isShowing())
			return;
		int mediaInfoHeight = DisplayUtils.dpToPx(this, 100F);
		// Stored for showPlaylist, which subtracts it from the free height in portrait.
		mediaInfoOffset = DisplayUtils.dpToPx(this, 52F);			
		updateDisplayMetrics();
		int offSetTop = DisplayUtils.dpToPx(this, 25F);
		Logger.info(logTag, "showMediaInfo offSetTop= "+offSetTop);		
		mediaInfoPopup.showAtLocation(currentVideoView, Gravity.LEFT | Gravity.TOP, 0, offSetTop);
		mediaInfoPopup.update(0, offSetTop, screenWidth, mediaInfoHeight);			
	}
	
	final void hideMediaInfo()
	{
		if(mediaInfoPopup!=null && mediaInfoPopup.isShowing())
		{
			Logger.info(logTag, "hideMediaInfo ");
			mediaInfoPopup.dismiss();	
			// Dismissing the panel is what schedules the next ad attempt.
			showAdDelayed();
		}
	}
	
	/**
	 * Opens the playlist at the bottom right, above the console bar, half as wide as the shorter
	 * screen side. Play types other than 1 and 8 give it zero height.
	 */
	final void showPlaylist()
	{
		if((currentVideoView==null) || (playlistPopup==null) || playlistPopup.isShowing())
			return;
		updateDisplayMetrics();			
		int batteryTimeHeight = DisplayUtils.dpToPx(this, 25F);
		int customAreaHeight = consoleBarHeight;
		
		int playlistAreaHeight = 0;
		if( (playType==1) 
				&& (localPlaylistAdapter!=null) )
		{
			int totalCount = localPlaylistAdapter.getCount();				
			// Each row is 42 dp, and lists longer than two show one row fewer. Example: five
			// entries give four rows, 168 dp.
			if(totalCount > 2)
				totalCount--;
			playlistAreaHeight = DisplayUtils.dpToPx(this, 42F)*totalCount;					
		} else
		{ 
			if( (playType==8) 
					&& (onlinePlaylistAdapter!=null) )
			{
				int totalCount = onlinePlaylistAdapter.getCount();				
				if(totalCount > 2)
					totalCount--;
				playlistAreaHeight = DisplayUtils.dpToPx(this, 42F)*totalCount;					
			} 
		}	
		// Free height is the screen minus the 25 dp top bar and the console bar, minus the media
		// info offset in portrait. The list height is capped to it.
		int availableHeight = (screenHeight-batteryTimeHeight)-customAreaHeight;
		if(screenWidth < screenHeight)
		{
			availableHeight = availableHeight-mediaInfoOffset;	
		}
		int playlistWidth;
		if(playlistAreaHeight > availableHeight)
		{
			playlistAreaHeight = availableHeight;			
		}
		playlistWidth = Math.min(screenHeight, screenWidth)/2;					
		playlistPopup.setOutsideTouchable(true);
		playlistPopup.showAtLocation(currentVideoView, Gravity.RIGHT | Gravity.BOTTOM, 0, customAreaHeight);
		playlistPopup.update(0, customAreaHeight, playlistWidth, playlistAreaHeight);
		// Scrolls to playingIndex, which may differ from currentIndex after playIndex.
		playlistListView.setSelection(playingIndex);					
	}
	
	final void hidePlaylist()
	{
		Logger.info(logTag, "hidePlayListBar ");
		if(playlistPopup!=null && playlistPopup.isShowing())
		{
			playlistPopup.dismiss();			
		}
		
	}

	
	/**
	 * Unlike getScreenWidth and getScreenHeight, stores the size in the public fields and does not
	 * replace 0 with -1.
	 */
	final void updateDisplayMetrics()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		Logger.info(logTag, "getDisplayMetrics():screenWidth = "+screenWidth+" height = "+screenHeight);
	}
	
	private int getScreenWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		// A value below 1 comes back as -1.
		if(displayWidth<=0)
			displayWidth = -1;
		return displayWidth;
	}
	
	final int getScreenHeight()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		// A value below 1 comes back as -1, just like getScreenWidth.
		if(displayHeight<=0)
			displayHeight = -1;
		return displayHeight;
	}
	
	/**
	 * As a side effect, refreshes audioManager, which the volume code relies on right after
	 * calling it. 15 is returned when the service is missing or reports no positive maximum.
	 */
	final int getMaxVolume()
	{
		int maxVolume;
		audioManager =(AudioManager)getSystemService(AUDIO_SERVICE);
		
		if(audioManager != null)
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if(maxVolume <= 0)
				maxVolume = 15;
		} else
		{
			maxVolume = 15;
		}
		return maxVolume;
	}
	
	/**
	 * Does nothing until a video view exists. A new message cancels the pending 103, so each
	 * message stays for a full two seconds.
	 */
	private void showNotifyMessage(String message)
	{
		if((currentVideoView != null) 
			&& (notifyText != null)
			&& (message!=null))
		{
			if(uiHandler != null)
				uiHandler.removeMessages(103);
			notifyText.setText(message);
			if(!notifyText.isShown())
			{
				notifyText.setVisibility(View.VISIBLE);
				notifyText.setGravity(Gravity.NO_GRAVITY);				
			}
			// hide the message again after two seconds
			if(uiHandler != null)
				uiHandler.sendEmptyMessageDelayed(103, 2000L);
		}
	}

	/**
	 * Accepted from prepared (4), paused (16) or stopped (64). The surface buffer is sized to the
	 * video before start, replacing the 800×480 set in onCreate.
	 */
	final void startPlayVideo()
	{
		if((mediaEngine == null) 
			|| ((playerState != 4) 
					&& (playerState != 16) 
					&& (playerState != 64)))
			return;
		Logger.verbose(logTag, "startPlayVideo:WxH="+videoWidth+" x "+videoHeight);
		currentSurfaceHolder.setFixedSize(videoWidth, videoHeight);
		mediaEngine.start();
		playerState = 8;		
		if(networkSource)
			loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * While playing, asks the engine and maps a negative value or an exception to -1. In any other
	 * state it returns seekPosition, the last stored position.
	 */
	final int getPlaybackPosition()
	{
		int playPosition = seekPosition;
		if(mediaEngine != null && playerState == 8)
		{
			try
			{
				playPosition = mediaEngine.getCurrentPosition();
				if(playPosition < 0)
					return -1;
			} catch(Exception exception)
			{
				return -1;
			}
		}
		return playPosition;
	}
	
	/**
	 * If any of stop, reset or release throws, the rest are skipped and mediaEngine stays set.
	 * playerState becomes 64 either way.
	 */
	final void stopPlay()
	{
		if(mediaEngine != null)
		{
			Logger.verbose(logTag, "stopPlay");
			try 
			{
				mediaEngine.stop();
				mediaEngine.reset();
				mediaEngine.release();
				mediaEngine = null;
			} catch(Exception e) {}
		}
		playerState = 64;
	}
	
	/**
	 * Switches to entry index: updates the adapters, URL, title, file type and seek flag, tears
	 * down the current engine and shows the surface for the chosen engine type. It does not create
	 * or prepare a new engine.
	 */
	public final void playIndex(int index)
	{
		AppConfig.playingIndex = index; 
		currentIndex = index;
		if(playType == 1)
		{
			localPlaylistAdapter.setPlayingIndex(currentIndex);
			// The local path is folder + "/" + file name, and that full path is also what the
			// title bar shows.
			playUrl = AppConfig.playUrl = new StringBuilder(String.valueOf(((VideoItem)videoList.get(currentIndex)).getFolderPath()))
				.append("/")
				.append((Object)((VideoItem)videoList.get(currentIndex)).getFileName())
				.toString();
			displayName = playUrl;
			displayUriText.setText(FileNameUtils.getFileName(displayName));
			fileType = FileNameUtils.getExtension(playUrl).toUpperCase();
			seekable = true;
			if(fileType.equals("SWF")) //Macromedia Flash animation
			{
				seekable = false;
			}
		}
		else if(playType==8) //online
		{
			onlinePlaylistAdapter.setPlayingIndex(currentIndex);
			// The results of these get calls are discarded, but they still throw
			// IndexOutOfBoundsException when currentIndex is outside onlineVideoList.
			onlineVideoList.get(currentIndex);
			playUrl = AppConfig.playUrl = MediaItemStore.getUrl(currentIndex);
			onlineVideoList.get(currentIndex);
			displayName = MediaItemStore.getTitle(currentIndex);
			TextView uriText = displayUriText;
			onlineVideoList.get(currentIndex);
			uriText.setText(MediaItemStore.getTitle(currentIndex));
			
			// The order of the checks matters: a URL containing both ".mp4" and ".m3u8" is
			// labelled MP4.
			if( playUrl.contains(".mp4") )
				AppConfig.fileType = "MP4";
			else if( playUrl.contains(".3gp") )
				AppConfig.fileType = "3GP";
			else if( playUrl.contains(".m3u8") )
				AppConfig.fileType = "M3U8";
			else if( playUrl.contains(".flv") )
				AppConfig.fileType = "FLV";
			else 
				AppConfig.fileType = "Unkown";							
			fileType = AppConfig.fileType;
			seekable = true;	
		}
		Logger.info(logTag, "currentPlayFileIndex:"+currentIndex+" mPlayUrl:"+playUrl);
		stopPlay();		
		// stopPlay normally leaves this null. A release here happens only when stopPlay threw
		// before clearing the reference.
		if(mediaEngine != null)
			mediaEngine.release();
		mediaEngine = null;		
		ffmpegVideoView.setVisibility(View.GONE);
		ffmpegVideoLayout.setVisibility(View.GONE);
		androidVideoView.setVisibility(View.GONE);
		androidVideoLayout.setVisibility(View.GONE);
		// A forced ffmpeg from a previous error carries into this entry, and the retry count
		// starts again.
		if(forceFfmpeg)
			engineType = MediaPlayerEngine.MEDIA_FFMPEG;
		else
			engineType = MediaPlayerEngine.MEDIA_ANDROID;
		retryCount = 0;
		if(engineType == MediaPlayerEngine.MEDIA_ANDROID)
		{
			currentVideoView = androidVideoView;
			currentSurfaceHolder = androidHolder;
			ffmpegVideoView.setVisibility(View.GONE);
			ffmpegVideoLayout.setVisibility(View.GONE);
			androidVideoView.setVisibility(View.VISIBLE);
			androidVideoLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			currentVideoView = ffmpegVideoView;
			currentSurfaceHolder = ffmpegHolder;
			androidVideoView.setVisibility(View.GONE);
			androidVideoLayout.setVisibility(View.GONE);
			ffmpegVideoView.setVisibility(View.VISIBLE);
			ffmpegVideoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) 
	{
		Logger.info(logTag, "onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
	{
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
		Logger.info(logTag, "onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
		Logger.info(logTag, "onPresentScreen");
	}

	/**
	 * Only the first received ad schedules the popup; later ads just log.
	 */
	@Override
	public void onReceiveAd(Ad ad) 
	{
		Logger.info(logTag, "onReceiveAd.");
		if(!adReady)
		{
			adReady = true;
			showAdDelayed();
		}
	}	

	@Override
	public final void onSeekComplete()
	{
		Logger.info(logTag, "MediaPlayerEngine--- onSeekComplete()");
		
	}
	
	/**
	 * Menu on release toggles the console, media info and playlist. Back on release posts message
	 * 105 and still passes the key to the system. Each volume key press moves the volume one
	 * percentage point.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent)
	{
		int iKeyCode = keyevent.getKeyCode();
		int iAction = keyevent.getAction();
		boolean handled = false;
		Logger.info(logTag, "dispatchKeyEvent (KeyCode = "+iKeyCode+" Action = "+iAction+")");
		if(iKeyCode == KeyEvent.KEYCODE_MENU && iAction == KeyEvent.ACTION_UP)
		{
			if(consoleBarPopup != null && !consoleBarPopup.isShowing())
			{				
				showMediaInfo();
				showConsoleBar();				
			} else
			{
				hideMediaInfo();
				hideConsoleBar();
				hidePlaylist();
			}
			handled = true;
		} else if(iKeyCode==KeyEvent.KEYCODE_BACK && iAction==KeyEvent.ACTION_UP)
		{
			Logger.debug(logTag, "key back,quest exit mediaplayer activity");
			if(uiHandler != null)			
				uiHandler.sendEmptyMessage(105);
		}
		
		
		if(iKeyCode==KeyEvent.KEYCODE_VOLUME_UP && iAction==KeyEvent.ACTION_DOWN)
		{
			maxVolume = getMaxVolume();
			if(volumeLevel >= 100)
				volumeLevel = 100;
			else
				volumeLevel++;
			if(audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round((float)volumeLevel*maxVolume/100.0F), 0);
			showNotifyMessage((new StringBuilder()).append(getResources().getString(R.string.console_volume)).append(volumeLevel).append("%").toString());
			handled = true;
		} 
		else if(iKeyCode==KeyEvent.KEYCODE_VOLUME_DOWN && iAction==KeyEvent.ACTION_DOWN)
		{
			maxVolume = getMaxVolume();
			if(volumeLevel <= 0)
				volumeLevel = 0;
			else
				volumeLevel--;
			if(audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round((float)volumeLevel*maxVolume/100F), 0);
			showNotifyMessage((new StringBuilder()).append(getResources().getString(R.string.console_volume)).append(volumeLevel).append("%").toString());
			handled = true;
		}
		else if(iKeyCode==KeyEvent.KEYCODE_MENU && iAction==KeyEvent.ACTION_UP)
		{
			handled = true;
		}
		else if(iKeyCode==KeyEvent.KEYCODE_SEARCH)		
		{
			handled = true;
		}
		else if(iKeyCode==KeyEvent.KEYCODE_POWER)
		{
			handled = super.dispatchKeyEvent(keyevent);
		}
		else if(iKeyCode==KeyEvent.KEYCODE_CALL || iKeyCode==KeyEvent.KEYCODE_ENDCALL)
		{
			handled = super.dispatchKeyEvent(keyevent);
		}
		else
		{
			handled = super.dispatchKeyEvent(keyevent);
		}
		return handled;
	}
	
	/**
	 * Stops the thumbnail task and removes the preview window, ignoring removal errors.
	 * windowManager and overlayParams are shared with the snapshot overlay, so after this call
	 * onStop skips its snapshot cleanup.
	 */
	public final void removePreviewOverlay()
	{
		if(thumbnailTask != null)
			thumbnailTask.quit();
		if(previewOverlay != null)
		{
			previewOverlay.setVisibility(View.GONE);
			try
			{
				if(windowManager != null)
				{
					windowManager.removeView(previewOverlay);
				}
			}
			catch(Exception exception){ }
		}
		previewOverlay = null;
		windowManager = null;
		overlayParams = null;
	}

	@Override
	public void finish()
	{
		Logger.debug(logTag, "finish()...");
		// The result is set as OK before finishing, which sends it; the exit time is recorded
		// after.
		setResult(RESULT_OK);
		super.finish();
		AppConfig.exitTime = System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.info(logTag, "onActivityResult()"+"requestCode = "+requestCode+" resultCode = "+resultCode);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		// The popups are re-laid out only when the console and media info are both showing.
		// Otherwise the ad is hidden and rescheduled for the new size.
		super.onConfigurationChanged(configuration);
		Logger.info(logTag, "onConfigurationChanged()..");
		if(consoleBarPopup!=null && consoleBarPopup.isShowing()
			&& mediaInfoPopup!=null && mediaInfoPopup.isShowing())
		{					
			hideConsoleBar();				
			hideMediaInfo();					
			showConsoleBar();										
			showMediaInfo();
		}
		else
		{
			hideAdPopup();
			showAdDelayed();			
		}		
		if(playlistPopup!=null && playlistPopup.isShowing())
		{
			hidePlaylist();
			// Hiding and showing again recomputes the playlist size for the new screen.
			showPlaylist();
		}
		// The video is resized only while an engine and a view exist.
		if((mediaEngine!=null) && (currentVideoView!=null))
			adjustVideoDisplaySize(scaleMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.info(logTag, "onCreate ");
		// Without a usable URI the activity finishes before any view or receiver is set up.
		if(!parseIntent(getIntent())) 
		{
			Logger.error(logTag, "pareIntent() fail!  ");
			finish();
			return;
		}
		// Keeps the display awake while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_display_windows);
		originalOrientation = getRequestedOrientation();
		engineType = MediaPlayerEngine.MEDIA_ANDROID;
		playerState = 128;
		scaleMode = 1;
		AppConfig.currentActivity = this;
		prepared = false;
		seekable = true;
		retryCount = 0;
		playType = AppConfig.playType;
		fromExternal = AppConfig.isFromExternal;
		currentIndex = AppConfig.playingIndex;
		playMode = 0;
		volumeLevel = PerfsInitializer.getVolume();
		brightnessLevel = AppConfig.brightness;
		screenLocked = PerfsInitializer.isScreenLocked();
		snapshotEnabled = PerfsInitializer.isSnapshotEnabled();
		showRelatedAds = PerfsInitializer.isRelatedAdsEnabled();
		// An intent that asks for ffmpeg starts on that engine; otherwise android is tried first.
		if(forceFfmpeg)
			engineType = MediaPlayerEngine.MEDIA_FFMPEG;
		else
			engineType = MediaPlayerEngine.MEDIA_ANDROID;
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		resumeButton = (ImageView)findViewById(R.id.resume);
		androidVideoLayout = (LinearLayout)findViewById(R.id.android_videoview_layout);
		androidVideoView = (MyVideoView)findViewById(R.id.android_videoview);
		androidHolder = androidVideoView.getHolder();
		androidHolder.addCallback(androidSurfaceCallback);
		// The buffer size is a placeholder until startPlayVideo sets the video's own size.
		androidHolder.setFixedSize(800, 480);
		androidHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		ffmpegVideoLayout = (LinearLayout)findViewById(R.id.ffmpeg_videoview_layout);
		ffmpegVideoView = (MyVideoView)findViewById(R.id.ffmpeg_videoview);
		ffmpegHolder = ffmpegVideoView.getHolder();
		ffmpegHolder.addCallback(ffmpegSurfaceCallback);
		ffmpegHolder.setFixedSize(800, 480);
		ffmpegHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		if(engineType == MediaPlayerEngine.MEDIA_ANDROID)
		{
			currentVideoView = androidVideoView;
			currentSurfaceHolder = androidHolder;
			androidVideoView.setVisibility(View.VISIBLE);
			androidVideoLayout.setVisibility(View.VISIBLE);
			ffmpegVideoView.setVisibility(View.GONE);
			ffmpegVideoLayout.setVisibility(View.GONE);
		}
		else
		{
			currentVideoView = ffmpegVideoView;
			currentSurfaceHolder = ffmpegHolder;
			ffmpegVideoView.setVisibility(View.VISIBLE);
			ffmpegVideoLayout.setVisibility(View.VISIBLE);
			androidVideoView.setVisibility(View.GONE);
			androidVideoLayout.setVisibility(View.GONE);
		}
		// The popups are inflated once and reused. Their controls are looked up inside each
		// inflated layout, not in the activity view.
		consoleBarLayout = (RelativeLayout)layoutInflater.inflate(R.layout.consolebar_pop, null);
		consoleBarPopup = new PopupWindow(consoleBarLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currentTimeText = (TextView)consoleBarLayout.findViewById(R.id.start_time);
		endTimeText = (TextView)consoleBarLayout.findViewById(R.id.end_time);
		speedSeekBar = (SeekBar)consoleBarLayout.findViewById(R.id.speed_bar);
		// The seek bar runs from 0 to 10000.
		speedSeekBar.setMax(10000);
		controlInfoPanel = (RelativeLayout)consoleBarLayout.findViewById(R.id.control_info_panle);
		controlPanel = (RelativeLayout)consoleBarLayout.findViewById(R.id.control_panle);
		fillScreenButton = (ImageView)consoleBarLayout.findViewById(R.id.fill_screen);
		lastButton = (ImageView)consoleBarLayout.findViewById(R.id.last);
		playButton = (ImageView)consoleBarLayout.findViewById(R.id.play);
		nextButton = (ImageView)consoleBarLayout.findViewById(R.id.next);
		playlistButton = (ImageView)consoleBarLayout.findViewById(R.id.player_list);
		batteryTimeLayout = (RelativeLayout)layoutInflater.inflate(R.layout.battery_time_pop, null);		
		batteryTimePopup = new PopupWindow(batteryTimeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		systemTimeText = (TextView)batteryTimeLayout.findViewById(R.id.systerm_time);
		batteryText = (TextView)batteryTimeLayout.findViewById(R.id.battery);
		displayUriText = (TextView)batteryTimeLayout.findViewById(R.id.display_uri);
		mediaInfoLayout = (LinearLayout)layoutInflater.inflate(R.layout.media_info_pop, null);		
		mediaInfoPopup = new PopupWindow(mediaInfoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fileInfoText = (TextView)mediaInfoLayout.findViewById(R.id.file_info);
		videoInfoText = (TextView)mediaInfoLayout.findViewById(R.id.video_info);
		floatScreenButton = (ImageView)mediaInfoLayout.findViewById(R.id.float_screen);
		lockScreenButton = (ImageView)mediaInfoLayout.findViewById(R.id.lock_screen);
		lockScreenButton.setBackgroundResource(screenLocked ? R.drawable.lock_selector : R.drawable.unlock_selector);
		snapshotButton = (ImageView)mediaInfoLayout.findViewById(R.id.snapshot_btn);
		if(snapshotEnabled)
			snapshotButton.setVisibility(View.VISIBLE);
		else
			snapshotButton.setVisibility(View.GONE);
		consoleBarPopup.setAnimationStyle(R.style.PopupAnimation);
		batteryTimePopup.setAnimationStyle(R.style.PopdownAnimation);
		mediaInfoPopup.setAnimationStyle(R.style.PopdownAnimation);
		playlistLayout = (LinearLayout)layoutInflater.inflate(R.layout.playlist_popwindow, null);
		playlistPopup = new PopupWindow(playlistLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		playlistListView = (ListView)playlistLayout.findViewById(R.id.playlist_listview);
        playlistPopup.setAnimationStyle(R.style.PopRightAnimation);	
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        adLayout = (LinearLayout)layoutInflater.inflate(R.layout.consolebar_adsmob_pop, null);
        adPopup = new PopupWindow(adLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(adView);
        adView.setAdListener(this);
        adReady=false;
        if(uiHandler != null)
        	uiHandler.sendEmptyMessageDelayed(115, 1L);
        // For the listed ISO country codes, ads hide after 10 s and wait 30 s before showing.
        String iso3Country = Locale.getDefault().getISO3Country();
		if(iso3Country!=null && (iso3Country.equalsIgnoreCase("USA")
        		|| iso3Country.equalsIgnoreCase("FRA")
        		|| iso3Country.equalsIgnoreCase("GBR")
        		|| iso3Country.equalsIgnoreCase("DEU")
        		|| iso3Country.equalsIgnoreCase("JPN")
        		|| iso3Country.equalsIgnoreCase("ITA")
        		|| iso3Country.equalsIgnoreCase("KOR")
        		|| iso3Country.equalsIgnoreCase("ARE")
        		|| iso3Country.equalsIgnoreCase("CAN")
        		|| iso3Country.equalsIgnoreCase("AUS")
        		|| iso3Country.equalsIgnoreCase("PRT")
        		|| iso3Country.equalsIgnoreCase("NLD")
        		|| iso3Country.equalsIgnoreCase("FIN")
        		|| iso3Country.equalsIgnoreCase("ESP")
        		|| iso3Country.equalsIgnoreCase("SGP")
        		|| iso3Country.equalsIgnoreCase("POL")	) )
		{
			hideDelayMs = 10000;
			adDelayMs = 30000;
		}
		playlistListView.setOnScrollListener(new PlaylistScrollListener(this));
		if(!fromExternal)
		{
			if(playType == 1)
			{
				// The adapter gets the same list object that is filled just after, so it shows the
				// copied entries.
				localPlaylistAdapter = new LocalPlaylistAdapter((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)
					,videoList, uiHandler);
				playlistListView.setAdapter(localPlaylistAdapter);
				if(MainActivity.localVideoList!=null)
				{
					for(int i=0; i<MainActivity.localVideoList.size(); i++)
					{
						VideoItem entry = (VideoItem)MainActivity.localVideoList.get(i);
						videoList.add(entry);
					}
				}	
				localPlaylistAdapter.setPlayingIndex(currentIndex);
			} else
			{
				if(playType==8)
				{
					onlinePlaylistAdapter = new OnlinePlaylistAdapter((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)
						,onlineVideoList, uiHandler);
					playlistListView.setAdapter(onlinePlaylistAdapter);
					if(MainActivity.onlineVideoList !=null)
					{
						// The loop stops one short of the source size, so the last online entry is
						// not copied.
						for(int i=0; i<MainActivity.onlineVideoList.size()-1; i++)
						{
							OnlineVideoItem item = (OnlineVideoItem)MainActivity.onlineVideoList.get(i);
							onlineVideoList.add(item);
						}
					}
					onlinePlaylistAdapter.setPlayingIndex(currentIndex);
				}
			
			}
		}
		notifyText = (TextView)findViewById(R.id.notify_message);
		loadingLayout = (RelativeLayout)findViewById(R.id.loading);
		loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
		loadingText = (TextView)findViewById(R.id.loading_txt);
		loadingLayout.setVisibility(View.GONE);
		speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
		fillScreenButton.setOnClickListener(fillScreenListener);
		lastButton.setOnClickListener(lastListener);
		playButton.setOnClickListener(playListener);
		nextButton.setOnClickListener(nextListener);
		playlistButton.setOnClickListener(playlistListener);		
		gestureDetector = new GestureDetector(gestureListener);		
		floatScreenButton.setOnClickListener(floatScreenListener);
		lockScreenButton.setOnClickListener(lockScreenListener);
		resumeButton.setOnClickListener(resumeListener);
		snapshotButton.setOnClickListener(snapshotListener);		
		// Each play type sets title, file type, seek flag and network flag: local paths use the
		// file name and extension, online entries the stored title, live streams are never
		// seekable, and other network sources are.
		if(playType==1)
		{
			playMode = AppConfig.playMode;
			displayName = playUrl;
			displayUriText.setText(FileNameUtils.getFileName(displayName));
			fileType = FileNameUtils.getExtension(playUrl).toUpperCase();
			if(fileType.equals("SWF"))
			{
				seekable = false;
			}
		} else
		{ 
			if(playType==8)
			{
				playMode = AppConfig.playMode;
				displayName = playUrl;
				if(onlineVideoList != null)
				{
					TextView uriText = displayUriText;
					onlineVideoList.get(currentIndex);
					uriText.setText(MediaItemStore.getTitle(currentIndex));
				}
			
				if( playUrl.contains(".mp4") )
					AppConfig.fileType = "MP4";
				else if( playUrl.contains(".3gp") )
					AppConfig.fileType = "3GP";
				else if( playUrl.contains(".m3u8") )
					AppConfig.fileType = "M3U8";
				else if( playUrl.contains(".flv") )
					AppConfig.fileType = "FLV";
				else 
					AppConfig.fileType = "Unkown";							
				fileType = AppConfig.fileType;
				networkSource = true;
				// rtsp URLs cannot be seeked.
				if(playUrl.contains("rtsp:"))
				{
					seekable = false;					
				}
			} else
			{
				if(playType==4)
				{
					displayName = AppConfig.displayName;
					if( playUrl.contains(".mp4") )
						AppConfig.fileType = "MP4";
					else if( playUrl.contains(".3gp") )
						AppConfig.fileType = "3GP";
					else if( playUrl.contains(".m3u8") )
						AppConfig.fileType = "M3U8";
					else if( playUrl.contains(".flv") )
						AppConfig.fileType = "FLV";
					else 
						AppConfig.fileType = "Unkown";
					
					fileType = AppConfig.fileType;
				
					seekable = false;
					networkSource = true;
					displayUriText.setText(displayName);
				} else
				{	
					if( playUrl.contains(".mp4") )
						AppConfig.fileType = "MP4";
					else if( playUrl.contains(".3gp") )
						AppConfig.fileType = "3GP";
					else if( playUrl.contains(".m3u8") )
						AppConfig.fileType = "M3U8";
					else 
						AppConfig.fileType = "Unkown";
					displayName = AppConfig.displayName;
					fileType = AppConfig.fileType;
					seekable = true;
					networkSource = true;
					displayUriText.setText(displayName);
				}				
			}
		}
		// Single sources have no list to move through, so previous, next and playlist are disabled
		// and shown greyed.
		if((fromExternal) 
			|| (playType==4) 
			|| (playType==2) ) 
		{
			currentIndex = 0;
			lastButton.setClickable(false);
			nextButton.setClickable(false);
			playlistButton.setClickable(false);
			lastButton.setBackgroundResource(R.drawable.btn_last_disable);
			nextButton.setBackgroundResource(R.drawable.btn_next_disable);
			playlistButton.setBackgroundResource(R.drawable.btn_playlist_disable);
		}
		
		// Previous is enabled only after the first entry, and next only before the last entry of
		// the matching list.
		if(currentIndex == 0)
		{
			lastButton.setClickable(false);
			lastButton.setBackgroundResource(R.drawable.btn_last_disable);
		} else
		{
			lastButton.setClickable(true);
			lastButton.setBackgroundResource(R.drawable.last_seletors);
		}
		if((playType==1) && (!fromExternal))
		{
			if(currentIndex == videoList.size() - 1)
			{
				nextButton.setClickable(false);
				nextButton.setBackgroundResource(R.drawable.btn_next_disable);
			} else
			{
				nextButton.setClickable(true);
				nextButton.setBackgroundResource(R.drawable.next_seletors);
			}
		} else
		{
			if((playType==8) && (!fromExternal))
			{
				if(currentIndex == onlineVideoList.size() - 1)
				{
					nextButton.setClickable(false);
					nextButton.setBackgroundResource(R.drawable.btn_next_disable);
				} else
				{
					nextButton.setClickable(true);
					nextButton.setBackgroundResource(R.drawable.next_seletors);
				}
			}
		}
		// Saved levels outside 0 to 100 are not applied.
		if(brightnessLevel>=0 && brightnessLevel<=100)
			setScreenBrightness(brightnessLevel / 100F);
		if(volumeLevel>=0 && volumeLevel<=100)
		{
			maxVolume = getMaxVolume();
			if(audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round((float)volumeLevel*maxVolume/100.0F), 0);
		}
		lockScreenButton.setBackgroundResource(screenLocked ? R.drawable.lock_selector : R.drawable.unlock_selector);
		int orientation;
		// A locked screen is pinned to its current orientation, reverse landscape when the display
		// is rotated 270 degrees. Unlocked it follows the sensor.
		switch(getResources().getConfiguration().orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			Logger.info(logTag, "mLockScreenBtn.onClick()...SCREEN_ORIENTATION_PORTRAIT...");
			if(screenLocked)
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			Logger.info(logTag, "mLockScreenBtn.onClick()..SCREEN_ORIENTATION_LANDSCAPE..");
			if(screenLocked)
			{
				if(getWindowManager().getDefaultDisplay().getRotation()==Surface.ROTATION_270)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				else 
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else
			{
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
			break;
		default:
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		setRequestedOrientation(orientation);
		touchMode = 0;		
		String time12_24 = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		is24HourFormat = (time12_24!=null) && (time12_24.equals("24")); 
		// Message 101 starts one second after creation.
		if(uiHandler != null)
			uiHandler.sendEmptyMessageDelayed(101, 1000L);				

		// The flags are reset just before registering, so each receiver is registered once here
		// and unregistered in onDestroy.
		batteryReceiverRegistered = false;
		screenReceiverRegistered = false;
		resumedAfterUnlock = false;
		if(batteryReceiver != null && !batteryReceiverRegistered)
		{
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, batteryFilter);
			batteryReceiverRegistered = true;
		}
		if(!screenReceiverRegistered && screenStateReceiver != null)
		{
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(screenStateReceiver, screenFilter);
			screenReceiverRegistered = true;
		}
	}
	
	/**
	 * Hides every popup, unregisters both receivers, removes the pending messages and drops
	 * uiHandler, so later callbacks that check it do nothing.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.info(logTag, "onDestroy()...");
		hideConsoleBar();
		hideMediaInfo();
		hidePlaylist();
		hideAdPopup();		
		if(batteryReceiver != null && batteryReceiverRegistered)
		{
			try
			{
				unregisterReceiver(batteryReceiver);				
				batteryReceiver = null;
				batteryReceiverRegistered = false;
			}			
			catch(IllegalArgumentException e) 
			{
				
			}
		}
		if(screenStateReceiver != null && screenReceiverRegistered)
		{
			try
			{
				unregisterReceiver(screenStateReceiver);
				screenStateReceiver = null;
				screenReceiverRegistered = false;
			}
			catch(IllegalArgumentException e) {
				}
			}	
		if(uiHandler != null)
		{
			uiHandler.removeMessages(101);
			uiHandler.removeMessages(103);
			uiHandler.removeMessages(104);
			uiHandler.removeMessages(107);
			uiHandler.removeMessages(108);
			uiHandler.removeMessages(109);
			uiHandler.removeMessages(110);
			uiHandler.removeMessages(111);
			uiHandler.removeMessages(102);
			uiHandler.removeMessages(105);
			uiHandler.removeMessages(106);
			uiHandler.removeMessages(113);
			uiHandler.removeMessages(114);
			uiHandler.removeMessages(115);
			uiHandler = null;
			
		}		
		// The ad view is destroyed last.
		if(adView != null)
			adView.destroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Logger.debug(logTag, "onLowMemory()...");		
	}

	/**
	 * Ignored while stoppedByUser is set. Otherwise the new URI and extras replace the current
	 * ones, and message 108 plays playingIndex after one second.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Logger.info(logTag, "onNewIntent()");		
		if (stoppedByUser)
			return;
		else if(parseIntent(intent))
		{
			Logger.error(logTag, "pareIntent() /ok!  ");
			if(uiHandler != null)
			{
				Message msgNext = Message.obtain();
				msgNext.what = 108;
				currentIndex = playingIndex;
				msgNext.arg1 = currentIndex;
				uiHandler.sendMessageDelayed(msgNext, 1000L);				
			}			
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.info(logTag, "onPause()...");		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Logger.info(logTag, "onReStart()...");
		AppConfig.currentActivity = this;

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.info(logTag, "onResume()...");
		AppConfig.currentActivity = this;
		// Coming back to the foreground clears the flag set by onStop, so onNewIntent accepts
		// intents again.
		if (stoppedByUser)
			stoppedByUser = false;

		// A pending replay after unlock restarts playingIndex after 100 ms.
		if (resumedAfterUnlock) 
			{
				Logger.error(logTag, "resume when unlock!  ");
				if(uiHandler != null)
				{
					Message msgNext = Message.obtain();
					msgNext.what = 108;
					currentIndex = playingIndex;
					msgNext.arg1 = currentIndex;
					uiHandler.sendMessageDelayed(msgNext, 100L);				
				}
				resumedAfterUnlock = false;
			}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Logger.info(logTag, "onStart ");

	}

	/**
	 * Removes an unsaved snapshot overlay with a toast and cancels its task. If the user left
	 * without returning to the main view, it marks the stop and posts message 105. It always saves
	 * volume, brightness and the lock flag.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		Logger.info(logTag, "onStop()...");		
		if(snapshotOverlay != null && windowManager!=null)
		{
			if(!snapshotOverlay.isSaved())
			{
				try
				{
					windowManager.removeViewImmediate(snapshotOverlay);
					Toast.makeText(AppConfig.currentActivity, R.string.console_snapshot_not_save, Toast.LENGTH_LONG).show();	
				}
				catch(Exception e)
				{
					
				}
			}
			snapshotOverlay = null;
			if(snapshotTask!=null)
				snapshotTask.cancel(true);
		}
		// A stop caused by completion or an error has set returnToMain, so no 105 is posted for
		// it.
		if(!returnToMain && !exitRequested)
		{
			stoppedByUser = true;
			if(uiHandler != null)
				uiHandler.sendEmptyMessage(105);
		}
		PerfsInitializer.setVolume(volumeLevel);
		PerfsInitializer.setBrightness(brightnessLevel);
		PerfsInitializer.setScreenLocked(screenLocked);	
	}
	
	/**
	 * A single tap toggles the console and media info; two fingers more than 10 px apart start a
	 * pinch. Every event is then passed on to the gesture detector, whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionevent)
	{			
		switch(motionevent.getAction() & MotionEvent.ACTION_MASK)
		{
		default:
			break;		
		case MotionEvent.ACTION_DOWN:
			touchMode = 0;
			gestureConsumed = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastFingerDistance = getFingerDistance(motionevent);
			if(lastFingerDistance > 10F) 
			{
				// two fingers apart: start pinch zoom
				touchMode = 2;
				baseVideoWidth = currentVideoView.getWidth();
				try
				{
					// Float division does not throw, so a zero videoWidth gives infinity or NaN
					// and the 0.5625 fallback only applies if another exception occurs.
					widthHeightRatio = (float)videoHeight / videoWidth;
				} catch(Exception e)
				{
					widthHeightRatio = 0.5625F;
				}
				
				Logger.info(logTag, " mOrgWidth="+baseVideoWidth+" mWidthHeightRatio="+widthHeightRatio);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchMode == 2)
			{
				try
				{
					currentFingerDistance = getFingerDistance(motionevent);
				}
				catch (Exception e)
				{
					break;
				}
				float zoomedWidth = baseVideoWidth;
				zooming = false;
				// Each move of more than 10 px between fingers scales the width by 1.08 or 0.92,
				// within 0.2 to 10 times the video width. Example: 1080 grows to 1166, shown as 91
				// % of a 1280 wide video.
				if(currentFingerDistance - lastFingerDistance > 10F)
				{
					if(zoomedWidth < videoWidth*10) 
					{
						zooming = true;
						zoomedWidth = zoomedWidth*1.08F;//zooming as a geometry series
						lastFingerDistance = currentFingerDistance;
					}
				}
				else if(currentFingerDistance - lastFingerDistance < -10F 
					&& zoomedWidth > videoWidth*2/10) 
				{				      
					lastFingerDistance = currentFingerDistance;
					zooming = true;
					zoomedWidth = zoomedWidth*0.92F;
				}
				if(zooming)
				{
					baseVideoWidth = (int)zoomedWidth;
					scaledVideoHeight = (int)(widthHeightRatio * zoomedWidth);
					currentVideoView.setLayoutSize(baseVideoWidth, scaledVideoHeight);
					if(videoWidth > 0)
					{
						int zoomPercent = (int)(zoomedWidth*100F/videoWidth);
						showNotifyMessage((new StringBuilder()).append(zoomPercent).append("%").toString());						    	  
					}						      
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A pinch or a consumed gesture leaves the controls as they are.
			if(touchMode==0 && !gestureConsumed)
			{
				if(consoleBarPopup != null && !consoleBarPopup.isShowing())
				{					
					showMediaInfo();
					showConsoleBar();					
				} else
				{
					hideMediaInfo();
					hideConsoleBar();
					hidePlaylist();
				}
				gestureConsumed = false;
			}			
			touchMode = 0;
			break;
		}
		if(gestureDetector == null)
		{
			return super.onTouchEvent(motionevent);
		} else
		{
			return gestureDetector.onTouchEvent(motionevent);
		}
	}
}
