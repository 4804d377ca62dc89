/*
 * Builds a black frame holding a full-size SurfaceView and a close label in the top right corner,
 * and drives one FFmpeg engine on that surface. The engine and the surface may arrive in either
 * order: play attaches the display if the surface already exists, and surfaceCreated attaches it
 * if an engine already exists. When the engine reports prepared, it seeks to the requested start
 * and begins. Every play or close first releases the previous engine, so each view has at most one
 * live engine.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorritro.android.player.media.library.VideoItem;
import com.dorritro.android.player.mediaPlayerEngine.MediaPlayerEngine;
import com.dorritro.android.player.mediaPlayerEngine.OnPreparedListener;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.main.MainActivity;
import com.dorritro.android.player.util.Logger;

import java.io.File;

/**
 * The floating player: a view the caller adds to the WindowManager. It plays one video through the
 * FFmpeg engine on its SurfaceView until close() stops it and takes the view off the window.
 */
public class ConsoleHelper extends FrameLayout implements SurfaceHolder.Callback, OnPreparedListener {
	static String TAG = "<ConsoleHelper>";

	/**
	 * Starts as the application context's WindowManager and is replaced by the one passed to
	 * setup; close removes the view through it.
	 */
	private WindowManager windowManager;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayerEngine engine = null;
	/**
	 * Position in ms to seek to after prepare; 0 skips the seek.
	 */
	private int startPosition = 0;

	public ConsoleHelper(Context context) {
		super(context);
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView closeText = new TextView(context);
		closeText.setText(R.string.console_close);
		closeText.setTextColor(Color.WHITE);
		closeText.setBackgroundColor(0xA0303030);
		closeText.setPadding(20, 10, 20, 10);
		closeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		addView(closeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Plays item index of MainActivity.localVideoList (the browser's float play, its only caller,
	 * passes playType 1 and no external start) from position ms.
	 */
	public void setup(WindowManager wm, WindowManager.LayoutParams params, boolean fromExternal,
			int option, int playType, boolean netFile, int index, int position) {
		// Switched to the caller's WindowManager so that close removes the view through the same
		// manager it is shown with.
		windowManager = wm;
		// The list entry is cast to VideoItem, and its folder and name are joined with File to
		// form the path.
		VideoItem item = (VideoItem) MainActivity.localVideoList.get(index);
		play(new File(item.getFolderPath(), item.getFileName()).getPath(), position);
	}

	public void play(String path, int position) {
		Logger.info(TAG, "play " + path + " from " + position);
		// Stops and frees any earlier engine before a new one takes the surface.
		release();
		startPosition = position;
		engine = new MediaPlayerEngine(MediaPlayerEngine.MEDIA_FFMPEG);
		// The listener is set before prepare, so the prepared callback has somewhere to go.
		engine.setOnPreparedListener(this);
		try {
			engine.setDataSource(getContext(), path);
			// With no surface yet, surfaceCreated hands the display to the engine later.
			if (surfaceHolder != null) {
				engine.setDisplay(surfaceHolder);
			}
			engine.prepare();
		} catch (Exception e) {
			Logger.error(TAG, "play failed: " + e);
		}
	}

	public boolean isPlaying() {
		// False when there is no engine, for example after close.
		return engine != null && engine.isPlaying();
	}

	/** Stops the playback and removes the view from the window it was added to. */
	public void close() {
		release();
		// removeView runs only while the view is attached, so a view that was never added, or was
		// already removed, is not passed to it.
		if (getParent() != null) {
			windowManager.removeView(this);
		}
	}

	private void release() {
		if (engine != null) {
			// stop comes before release, and the field is cleared so that isPlaying and a late
			// prepared callback both see no engine.
			engine.stop();
			engine.release();
			engine = null;
		}
	}

	@Override
	public void onPlaybackPrepared() {
		// Ignores a prepared callback that arrives after release has cleared the engine.
		if (engine != null) {
			// The seek comes before start, so playback begins at the saved position: 90000 begins
			// at 1:30.
			if (startPosition > 0) {
				engine.seekTo(startPosition);
			}
			engine.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (engine != null) {
			engine.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the reference is dropped, and the engine is not stopped here; a new surface is
		// handed to it in surfaceCreated.
		surfaceHolder = null;
	}
}
