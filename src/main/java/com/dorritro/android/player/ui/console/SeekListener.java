/*
 * Drives seeking from the console's seek bar. While the bar is dragged, message 102's progress
 * updates and message 104's hiding are held off and the target time is previewed; on release it
 * seeks and restarts both timers.
 */
package com.dorritro.android.player.ui.console;

import android.widget.SeekBar;

import com.dorritro.android.player.util.TimeFormatter;

/**
 * Seeks to where the bar is let go; the bar's 0..10000 scale spans the duration.
 */
public class SeekListener implements SeekBar.OnSeekBarChangeListener {
	private final MediaDisplayActivity activity;

	public SeekListener(MediaDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.seekable) {
			// Example: progress 2500 with a duration of 200000 gives 50000 ms; the long cast keeps
			// progress times duration from overflowing an int.
			activity.seekPosition = (int) (progress * (long) activity.duration / 10000L);
			activity.currentTimeText.setText(TimeFormatter.formatTime(activity.seekPosition));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// the bar stops following the clock, and the bars stay, while it is dragged
		if (activity.uiHandler != null) {
			activity.uiHandler.removeMessages(102);
			activity.uiHandler.removeMessages(104);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On a source that cannot seek, letting go only restarts the timers.
		if (activity.seekable)
			activity.seekTo(activity.seekPosition);
		if (activity.uiHandler != null) {
			activity.uiHandler.sendEmptyMessageDelayed(102, 1000L);
			activity.uiHandler.sendEmptyMessageDelayed(104, 5000L);
		}
	}
}
