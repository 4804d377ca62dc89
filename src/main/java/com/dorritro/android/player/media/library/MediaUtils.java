/*
 * Stateless formatting helpers for the media library: a MIME type taken from the file extension, a
 * readable timestamp and a readable byte size.
 */
package com.dorritro.android.player.media.library;

import com.dorritro.core.localVideo.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {
	/** "video/<ext>" for a video file name, else an empty string. */
	public static String getMimeType(String fileName) {
		if (Utils.isQualifiedFile(new File(fileName))) {
			// The extension is lowercased with Locale.US, so "A.MKV" gives "video/mkv" whatever
			// the device locale.
			return "video/" + fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		}
		return "";
	}

	public static String formatTime(long ms) {
		// A new formatter is built on each call, and it formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
	}

	/**
	 * Each unit starts at 1024 of the one below: 1023 gives "1023B", 1536 gives "1.5KB", 1048576
	 * gives "1.0MB", and from 1 GiB up the size is shown in GB with two decimals.
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024L) {
			return bytes + "B";
		} else if (bytes < 1024L * 1024L) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		} else if (bytes < 1024L * 1024L * 1024L) {
			return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0));
		}
		return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024.0 * 1024.0));
	}
}
