/*
 * Reuses AndroidSurfaceCallback's start and stop logic, but acts only while the activity's current
 * engine is MEDIA_FFMPEG.
 */
package com.dorritro.android.player.ui.console;

import com.dorritro.android.player.mediaPlayerEngine.MediaPlayerEngine;

/**
 * The surface callback of the FFmpeg engine's view.
 */
public class FfmpegSurfaceCallback extends AndroidSurfaceCallback {
	public FfmpegSurfaceCallback(MediaDisplayActivity activity) {
		super(activity, MediaPlayerEngine.MEDIA_FFMPEG);
	}
}
