/*
 * A view inflated from preview_overlay that titles itself with the file name of the activity's
 * playUrl and shows each frame UiHandler passes in from message 109. A tap anywhere on it asks the
 * activity to remove it.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritro.android.player.data.local.FileNameUtils;
import com.dorritro.android.player.pro.R;

/**
 * The small preview window over the player: the source's name and its frames as ThumbnailTask
 * takes them. A tap closes it.
 */
public class PreviewOverlayView extends LinearLayout implements View.OnClickListener {
	private final MediaDisplayActivity activity;
	private final ImageView imageView;

	public PreviewOverlayView(MediaDisplayActivity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.preview_overlay, this);
		imageView = (ImageView) findViewById(R.id.preview_image);
		((TextView) findViewById(R.id.preview_title)).setText(FileNameUtils.getFileName(activity.playUrl));
		setOnClickListener(this);
	}

	public void setFrame(Bitmap frame) {
		imageView.setImageBitmap(frame);
	}

	@Override
	public void onClick(View v) {
		activity.removePreviewOverlay();
	}
}
