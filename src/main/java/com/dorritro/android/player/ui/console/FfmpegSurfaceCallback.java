package com.dorritro.android.player.ui.console;

/**
 * The surface callback of the FFmpeg engine's view.
 */
public class FfmpegSurfaceCallback extends AndroidSurfaceCallback {
	public FfmpegSurfaceCallback(MediaDisplayActivity activity) {
		super(activity, 2);
	}
}
