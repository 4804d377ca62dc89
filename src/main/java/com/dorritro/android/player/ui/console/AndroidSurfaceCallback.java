/*
 * Ties a surface's lifecycle to the activity's player. Each instance belongs to one engine type
 * and acts only while the activity's current engine is that type. When its surface appears and the
 * player is idle or stopped, it creates and prepares the engine; when the surface goes, it stops
 * playback. FfmpegSurfaceCallback binds the same logic to the FFmpeg type, so the callbacks of the
 * two views never both act on one engine.
 */
package com.dorritro.android.player.ui.console;

import android.view.SurfaceHolder;

import com.dorritro.android.player.mediaPlayerEngine.MediaPlayerEngine;

/**
 * Starts the engine when the surface of the current engine is created, and stops it when that
 * surface goes.
 */
public class AndroidSurfaceCallback implements SurfaceHolder.Callback {
	final MediaDisplayActivity activity;
	/**
	 * Fixed for each instance and compared with activity.engineType on every callback.
	 */
	private final int engineType;

	public AndroidSurfaceCallback(MediaDisplayActivity activity) {
		this(activity, MediaPlayerEngine.MEDIA_ANDROID);
	}

	AndroidSurfaceCallback(MediaDisplayActivity activity, int engineType) {
		this.activity = activity;
		this.engineType = engineType;
	}

	/**
	 * Creates the engine of activity.engineType and prepares it. When prepareVideo has moved to
	 * the FFmpeg engine because the Android one cannot take the source, that one is created and
	 * prepared at once.
	 */
	static void startEngine(MediaDisplayActivity activity) {
		// Remembered so that the second pass runs only when prepareVideo changed
		// activity.engineType, for example from MEDIA_ANDROID to MEDIA_FFMPEG.
		int engineType = activity.engineType;
		MediaDisplayActivity.createMediaEngine(activity);
		MediaDisplayActivity.prepareVideo(activity);
		if (activity.engineType != engineType) {
			MediaDisplayActivity.createMediaEngine(activity);
			MediaDisplayActivity.prepareVideo(activity);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// only while no engine is busy: idle (128) or stopped (64)
		if (activity.engineType == engineType && (activity.playerState == 128 || activity.playerState == 64))
			startEngine(activity);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops in any player state, so playback does not carry on after its surface is gone.
		if (activity.engineType == engineType)
			activity.stopPlay();
	}
}
