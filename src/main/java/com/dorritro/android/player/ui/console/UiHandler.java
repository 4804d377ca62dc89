/*
 * Dispatches numbered messages for the player screen: clock and progress ticks that repost
 * themselves, delayed hiding of the bars, frames from the background tasks, ad popups, and moves
 * between items. play, restart and exit write MediaDisplayActivity's shared fields (state,
 * seekPosition, engine views) and end by starting the engine or closing the screen.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.dorritro.android.player.data.local.PlayListDBHelper;
import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.mediaPlayerEngine.MediaPlayerEngine;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Carries out, on the main thread, the messages of MediaDisplayActivity, of its listeners and of
 * the snapshot and thumbnail tasks.
 */
public class UiHandler extends Handler {
	static String logTag = "<UiHandler>";
	private final MediaDisplayActivity activity;

	public UiHandler(MediaDisplayActivity activity) {
		// Bound to the main looper, so messages sent from ThumbnailTask's thread are handled where
		// views may be touched.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		MediaDisplayActivity a = activity;
		switch (msg.what) {
		case 101: // clock and battery, every second
			// A new formatter on each tick picks up the 24-hour setting as it currently stands;
			// the battery text is left alone while BatteryReceiver.level is negative.
			a.systemTimeText.setText(new SimpleDateFormat(MediaDisplayActivity.is24HourFormat ? "HH:mm" : "hh:mm a", Locale.getDefault()).format(new Date()));
			if (BatteryReceiver.level >= 0)
				a.batteryText.setText(BatteryReceiver.level + "%");
			// Dropping any queued 101 before reposting keeps exactly one tick pending, however
			// often 101 is sent.
			removeMessages(101);
			sendEmptyMessageDelayed(101, 1000L);
			break;
		case 102: // played time and seek bar, every second
			int position = a.getPlaybackPosition();
			// A negative position leaves the texts as they are, and the tick still reposts.
			if (position >= 0) {
				a.seekPosition = position;
				a.currentTimeText.setText(TimeFormatter.formatTime(position));
				// Example: position 50000 with duration 200000 gives 2500, a quarter of the bar; a
				// duration of 0 leaves the bar unchanged.
				if (a.duration > 0)
					a.speedSeekBar.setProgress((int) (position * 10000L / a.duration));
			}
			removeMessages(102);
			sendEmptyMessageDelayed(102, 1000L);
			break;
		case 103:
			MediaDisplayActivity.hideNotifyMessage(a);
			break;
		case 104:
			a.hideMediaInfo();
			a.hideConsoleBar();
			a.hidePlaylist();
			break;
		case 105: // back or stop
			exit(true);
			break;
		case 106: // end of the item or an engine error
			if (a.forceFfmpeg) {
				// the engine failed: the same address again, on the FFmpeg engine
				Logger.info(logTag, "replay with ffmpeg");
				MediaDisplayActivity.clearForceFfmpeg(a);
				MediaDisplayActivity.useFfmpegEngine(a);
				restart();
			} else {
				exit(false);
			}
			break;
		case 107: // SnapshotTask's frame
			if (a.snapshotOverlay != null) {
				a.snapshotOverlay.setFrame((Bitmap) msg.obj);
				a.snapshotOverlay.setVisibility(View.VISIBLE);
			}
			break;
		case 108:
			play(msg.arg1);
			break;
		case 109: // ThumbnailTask's frame
			if (a.previewOverlay != null)
				a.previewOverlay.setFrame((Bitmap) msg.obj);
			break;
		case 110:
			play(a.currentIndex + 1);
			break;
		case 113:
			MediaDisplayActivity.showAdPopup(a, msg.arg1);
			break;
		case 114:
			a.hideAdPopup();
			break;
		case 115:
			a.adView.loadAd(new AdRequest());
			break;
		default:
			break;
		}
	}

	/**
	 * A list item by its index; an external or single source plays its address again.
	 */
	private void play(int index) {
		MediaDisplayActivity a = activity;
		// Only playType 1 and 8 index a list; any other type, or an external source, ignores the
		// index and restarts the current address on the engine that forceFfmpeg selects.
		if (a.fromExternal || (a.playType != 1 && a.playType != 8)) {
			a.engineType = a.forceFfmpeg ? MediaPlayerEngine.MEDIA_FFMPEG : MediaPlayerEngine.MEDIA_ANDROID;
			restart();
			return;
		}
		int count = (a.playType == 8) ? a.onlineVideoList.size() : a.videoList.size();
		// An index out of range, such as currentIndex + 1 on the last item, does nothing.
		if (index < 0 || index >= count)
			return;
		a.state = PlayerState.IDLE;
		a.seekPosition = 0;
		a.playIndex(index);
		// Example: with 5 items and index 4, last stays clickable and next is disabled; with a
		// single item both are disabled.
		a.lastButton.setClickable(index > 0);
		a.lastButton.setBackgroundResource(index > 0 ? R.drawable.last_seletors : R.drawable.btn_last_disable);
		a.nextButton.setClickable(index < count - 1);
		a.nextButton.setBackgroundResource(index < count - 1 ? R.drawable.next_seletors : R.drawable.btn_next_disable);
		AndroidSurfaceCallback.startEngine(a);
	}

	/**
	 * The current address from the start, on the surface of a.engineType.
	 */
	private void restart() {
		MediaDisplayActivity a = activity;
		// stopPlay runs before the views swap, so the old engine is stopped before the other
		// surface shows.
		a.state = PlayerState.IDLE;
		a.stopPlay();
		boolean ffmpeg = (a.engineType == MediaPlayerEngine.MEDIA_FFMPEG);
		a.currentVideoView = ffmpeg ? a.ffmpegVideoView : a.androidVideoView;
		a.currentSurfaceHolder = ffmpeg ? a.ffmpegHolder : a.androidHolder;
		a.androidVideoLayout.setVisibility(ffmpeg ? View.GONE : View.VISIBLE);
		a.androidVideoView.setVisibility(ffmpeg ? View.GONE : View.VISIBLE);
		a.ffmpegVideoLayout.setVisibility(ffmpeg ? View.VISIBLE : View.GONE);
		a.ffmpegVideoView.setVisibility(ffmpeg ? View.VISIBLE : View.GONE);
		AndroidSurfaceCallback.startEngine(a);
	}

	/**
	 * Stops the engine and returns to the browser. savePercent keeps how far a local list item
	 * was played, for the next open to resume from.
	 */
	private void exit(boolean savePercent) {
		MediaDisplayActivity a = activity;
		// EXTING is set before anything else, which PlayerState's rule against a second exit
		// message relies on.
		a.state = PlayerState.EXTING;
		// Example: position 30000 of duration 120000 stores 25 for the item at
		// AppConfig.playingIndex; a duration of 0 skips the save, so nothing is divided by zero.
		if (savePercent && !a.fromExternal && a.playType == 1 && a.duration > 0) {
			int position = a.getPlaybackPosition();
			if (position >= 0)
				PlayListDBHelper.savePlayPercent(((VideoItem) a.videoList.get(AppConfig.playingIndex)).getKey(),
						(int) (position * 100L / a.duration));
		}
		a.removePreviewOverlay();
		// onStop removes an unsaved snapshot overlay through the window manager that this cleared
		a.windowManager = (WindowManager) a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		a.stopPlay();
		MediaDisplayActivity.setReturnToMain(a);
		a.finish();
	}
}
