/*
 * An overlay view, added to the window through the given window manager, that shows a snapshot
 * bitmap with Save and Close. setFrame fills it when SnapshotTask's frame arrives. Save tries to
 * write the frame, and after either button the view removes itself through the same window manager
 * and tells the activity to clear its reference. The saved flag tells others whether the frame
 * reached the disk.
 */
package com.dorritro.android.player.ui.console;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a snapshot over the player with Save and Close; Save writes it as a PNG file under the
 * storage's Pictures folder.
 */
public class SnapshotOverlayView extends LinearLayout implements View.OnClickListener {
	static String logTag = "<SnapshotOverlayView>";
	private final MediaDisplayActivity activity;
	private final WindowManager windowManager;
	private final ImageView imageView;
	/**
	 * Null until SnapshotTask's frame arrives, so pressing Save before then just closes the
	 * overlay.
	 */
	private Bitmap frame = null;
	private boolean saved = false;

	public SnapshotOverlayView(MediaDisplayActivity activity, int screenWidth, WindowManager windowManager, WindowManager.LayoutParams params) {
		super(activity);
		this.activity = activity;
		this.windowManager = windowManager;
		LayoutInflater.from(activity).inflate(R.layout.snapshot_overlay, this);
		imageView = (ImageView) findViewById(R.id.snapshot_image);
		findViewById(R.id.snapshot_save).setOnClickListener(this);
		findViewById(R.id.snapshot_close).setOnClickListener(this);
	}

	public void setFrame(Bitmap frame) {
		this.frame = frame;
		imageView.setImageBitmap(frame);
	}

	public boolean isSaved() {
		return saved;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.snapshot_save && frame != null) {
			File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
			// The name carries the current time in milliseconds, so each save gets a name of its
			// own.
			File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
			try {
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 100 has no effect.
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				saved = true;
				Toast.makeText(activity, activity.getString(R.string.console_snapshot_saved, file.getPath()), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Logger.error(logTag, "save snapshot: " + e.getMessage());
				Toast.makeText(activity, R.string.console_snapshot_not_save, Toast.LENGTH_LONG).show();
				// On failure the overlay stays open, so the user can try again or press Close.
				return;
			}
		}
		windowManager.removeView(this);
		MediaDisplayActivity.clearSnapshotOverlay(activity);
	}
}
