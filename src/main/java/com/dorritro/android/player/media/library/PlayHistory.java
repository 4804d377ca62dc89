/*
 * Scans the storage volumes for videos on a background thread and skips folders marked hidden.
 * Each remaining file gets its metadata from a cache that fills on first read, and the list,
 * sorted by full path, goes to the handler given to init. init must run before startScan, because
 * the scan's context and its target handler both come from static fields that init sets. The
 * metadata cache lasts for the life of the process. Each scan also records a per-folder video
 * count, which getFolderCounts and getFolders expose.
 */
package com.dorritro.android.player.media.library;

import android.content.Context;
import android.os.Handler;

import com.dorritro.android.player.mediaRetrieverEngine.MediaRetrieverEngine;
import com.dorritro.android.player.util.Logger;
import com.dorritro.core.localVideo.VideoFileScan;
import com.dorritro.framework.mediaEngine.VideoInfo;
import com.dorritro.framework.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local video library of the main screen: scans the storage volumes in the background and
 * posts the list of VideoItems (message MSG_SCAN_FINISHED) to the handler given to init.
 */
public class PlayHistory {
	static String TAG = "<PlayHistory>";
	public static final int MSG_SCAN_FINISHED = 1001;

	/**
	 * Set by init; startScan and scan read these without null checks.
	 */
	private static Context context;
	private static Handler handler;
	/**
	 * Metadata cache keyed by full file path; entries are only added, and only inside the
	 * synchronized getMediaInfo.
	 */
	private static final Map<String, MediaInfo> mediaInfos = new HashMap<String, MediaInfo>();
	// folder path -> number of videos, hidden folders included so they can be shown again
	private static Map<String, Integer> folderCounts = new HashMap<String, Integer>();

	public static void init(Context ctx, Handler h) {
		context = ctx;
		handler = h;
	}

	public static void startScan() {
		// The handler is captured before the thread starts, so a later init call does not redirect
		// a scan that is already running.
		final Handler target = handler;
		new Thread(new Runnable() {
			public void run() {
				// scan runs on the new thread; its result list travels as the message's obj and is
				// handled on the handler's own looper.
				target.obtainMessage(MSG_SCAN_FINISHED, scan()).sendToTarget();
			}
		}).start();
	}

	/** Videos of every folder that holds no ".hide" directory, sorted by path. */
	static List<VideoItem> scan() {
		List<VideoInfo> found = VideoFileScan.getInstance().loadVideoDataFromSreachDisk(
				StorageUtil.getVolumePaths(context));
		// Counts go into a fresh local map, which replaces folderCounts only after the whole loop
		// has finished.
		Map<String, Integer> counts = new HashMap<String, Integer>();
		List<VideoItem> items = new ArrayList<VideoItem>();
		for (VideoInfo info : found) {
			// info.path is the folder, so this tallies videos per folder: three files in
			// /sdcard/Movies give that key the value 3.
			Integer count = counts.get(info.path);
			counts.put(info.path, count == null ? 1 : count + 1);
			// A folder counts as hidden when it contains a sub-directory named .hide; a plain file
			// with that name does not hide it.
			if (new File(info.path, ".hide").isDirectory()) {
				continue;
			}
			// The file's full path is the cache key here, the same folder-plus-name string that
			// VideoItem.getKey builds.
			MediaInfo mediaInfo = getMediaInfo(new File(info.path, info.name).getPath());
			items.add(new VideoItem(info.path, info.name, info.size, mediaInfo.duration,
					mediaInfo.width, mediaInfo.height));
		}
		// Sorting by full path keeps the files of one folder together, with folders in string
		// order.
		Collections.sort(items, new Comparator<VideoItem>() {
			public int compare(VideoItem a, VideoItem b) {
				return a.getKey().compareTo(b.getKey());
			}
		});
		folderCounts = counts;
		Logger.info(TAG, "scan found " + found.size() + " videos, " + items.size() + " shown");
		return items;
	}

	/** Reads the file's metadata once through the FFmpeg retriever; null for a missing file. */
	public static synchronized MediaInfo getMediaInfo(String path) {
		// The retriever runs only on a cache miss for a file that exists; a path that fails the
		// exists check is not cached, so it is checked again on the next call.
		MediaInfo info = mediaInfos.get(path);
		if (info == null && new File(path).exists()) {
			// A new retriever is made for each file and released once every key has been read.
			MediaRetrieverEngine retriever = new MediaRetrieverEngine(MediaRetrieverEngine.FFMPEG_RETRIEVER);
			retriever.setDataSource(path);
			info = new MediaInfo();
			info.duration = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_DURATION));
			info.frameRate = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_FRAME_RATE));
			info.bitRate = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_BIT_RATE));
			info.width = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_WIDTH));
			info.height = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_HEIGHT));
			info.videoCodec = retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_VIDEO_CODEC);
			info.audioChannels = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_CHANNLES));
			info.sampleRate = toInt(retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_SAMPLE_RATE));
			info.audioCodec = retriever.extractMetadata(MediaRetrieverEngine.METADATA_KEY_AUDIO_CODEC);
			retriever.release();
			// The entry is cached even when every field parsed to 0, so a file whose metadata
			// could not be read is not read again.
			mediaInfos.put(path, info);
		}
		return info;
	}

	private static int toInt(String value) {
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so both a missing key and a value such as "29.97" give 0.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the map from the last finished scan itself, not a copy; before any scan it is the
	 * empty map the field starts with.
	 */
	public static Map<String, Integer> getFolderCounts() {
		return folderCounts;
	}

	/**
	 * Only the map's keys are used: each folder path becomes a File, and the Files are sorted by
	 * their natural order, which compares path names.
	 */
	public static ArrayList<File> getFolders(Map<String, Integer> counts) {
		ArrayList<File> folders = new ArrayList<File>();
		for (String path : counts.keySet()) {
			folders.add(new File(path));
		}
		Collections.sort(folders);
		return folders;
	}
}
