/*
 * A SurfaceView whose measurement keeps the video's aspect ratio when both stored video dimensions
 * are positive, and which can also be resized directly by rewriting its layout params.
 */
package com.dorritro.android.player.ui.console;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dorritro.android.player.util.Logger;

public class MyVideoView extends SurfaceView {
	private int videoHeight;
	private int videoWidth;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs layout params already set, since it edits the existing object before passing it back
	 * to setLayoutParams to request a new layout.
	 */
	public final void setLayoutSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		Logger.info("<VideoView>", "setLayoutParams w=" + layoutParams.width + ",h=" + layoutParams.height);
		this.setLayoutParams(layoutParams);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Shrink one side so the view keeps the video's aspect ratio.
		if (videoWidth > 0 && videoHeight > 0) {
			// Example: a 1920x1080 video in a 1000x1000 space gives 1920*1000 above 1080*1000, so
			// height becomes 1080*1000/1920 = 562 after integer division.
			if (videoWidth * height > videoHeight * width) {
				height = videoHeight * width / videoWidth;
			} else if (videoWidth * height < videoHeight * width) {
				width = videoWidth * height / videoHeight;
			}
		}
		Logger.info("<VideoView>", "setting size: " + width + "x" + height);
		setMeasuredDimension(width, height);
	}


}
