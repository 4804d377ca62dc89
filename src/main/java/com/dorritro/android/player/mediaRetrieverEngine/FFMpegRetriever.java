/*
 * Exposes a native media retriever to Java: the static block runs native_init once when the class
 * loads, the constructor passes the configured library version and a weak reference to this object
 * to native code, and the other methods forward to native calls. extractMetadata turns
 * MediaRetrieverEngine key numbers into native getter calls and string results, and getFrameAtTime
 * clamps the requested time before capture. Native resources are freed by release or, failing
 * that, by finalize.
 */
package com.dorritro.android.player.mediaRetrieverEngine;

import android.graphics.Bitmap;

import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.Logger;

import java.lang.ref.WeakReference;

public class FFMpegRetriever {
	private static final String TAG = "<FFMpegRetriever>";
	/**
	 * Not read or written by any Java code in this class; only the native methods use it.
	 */
	private int mNativeContext;
	
	static {
		try {
			// A RuntimeException here is swallowed, so the class still loads.
			native_init();
		}catch(RuntimeException e) {
			
		}
	}
	
	public FFMpegRetriever () {
		// Both exception types are caught and dropped, so construction returns normally even when
		// native setup fails.
		try {
			native_setlibffmpegVersion(AppConfig.ffmpegVersion, AppConfig.ffmpegBuildTag);
			native_setup(new WeakReference<Object>(this));
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}
	
	public String extractMetadata(int key) {
		String strData = null;
		switch (key) {
		case MediaRetrieverEngine.METADATA_KEY_DURATION:
			strData = String.valueOf(native_getDuration());
			break;

		// Only key 31 reaches the frame-rate getter; METADATA_KEY_FRAME_RATE (17) falls to the
		// default and yields null.
		case MediaRetrieverEngine.METADATA_KEY_VIDEO_FRAME_RATE:
			strData = String.valueOf(native_getVideoFPS());
			break;

			
		case MediaRetrieverEngine.METADATA_KEY_VIDEO_HEIGHT:
			strData = String.valueOf(native_getVideoHeight());
			break;

		case MediaRetrieverEngine.METADATA_KEY_VIDEO_WIDTH:
			strData = String.valueOf(native_getVideoWidth());
			break;
			
		case MediaRetrieverEngine.METADATA_KEY_VIDEO_BIT_RATE: 
			strData = String.valueOf(native_getVideoBitRate());
			break;

		case MediaRetrieverEngine.METADATA_KEY_VIDEO_CODEC: 
			strData = native_getVideoCodecName();
			break;
			
		case MediaRetrieverEngine.METADATA_KEY_AUDIO_CODEC: 
			strData = native_getAudioCodecName();
			break;

		case MediaRetrieverEngine.METADATA_KEY_AUDIO_CHANNLES: 
			strData = String.valueOf(native_getAudioChannles());
			break;

		case MediaRetrieverEngine.METADATA_KEY_AUDIO_SAMPLE_RATE: 
			strData = String.valueOf(native_getAudioSampleRateInHertz());
			break;

		// Keys with no case here, such as METADATA_KEY_TITLE, return null.
		default:
			strData = null;
			break;
		}
		
		Logger.info(TAG, "get extractMetadata type:" + key + " " + strData);
		return strData;
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// Cleans up at collection time a retriever that was never released. super.finalize()
			// still runs if it throws.
			native_finalize();
		} finally {
			super.finalize();
		}
	}	
	
	public int getFrameAtTime(Bitmap bitmap, long timeUs) {
		// Duration is fetched from native code on every call rather than cached.
		long duration = native_getDuration();
		long NewtimeUs = 0;
		// Out-of-range times fall back to 0; times in the last 5% are pulled back to 95% of the duration.
		if ((timeUs >= 0) && timeUs < duration) {
			// Worked example with duration 10,000,000: 9,700,000 is not below 9,500,000, so it
			// becomes 9,500,000; 4,000,000 passes through unchanged; -1 or 12,000,000 become 0.
			if (timeUs < duration * 0.95) {
				NewtimeUs = timeUs;
			} else {
				if (timeUs < duration) {
					NewtimeUs = (long) (duration * 0.95);
				} else {
					NewtimeUs = 0;
				}
			}
		} else {
			NewtimeUs = 0;
		}
		return native_getFrameAtTime(bitmap, NewtimeUs);
	}
	
	public void release() {
		native_release();
	}

	public void setDataSource(String path) {		
		native_setDataSource(path);
		return;
	}

	public void setPhotoImageMode(boolean yes) {
		native_setPhotoImageMode(yes);
		return;
	}

	
	private final native static void native_init();
	
	public final native long native_getDuration();

	public final native long native_getFileSize();

	public final native int native_getAudioChannles();
	
	public final native int native_getAudioSampleRateInHertz();

	public final native int native_getFrameAtTime(Bitmap bitmap, long NewtimeUs);


	public final native int native_getVideoFPS();


	public final native int native_getVideoHeight();

	public final native int native_getVideoWidth();    
	
	
	
	public final native int native_getVideoBitRate();

	public final native String native_getVideoCodecName();

	public final native String native_getAudioCodecName();

	
	private final native void native_setup(Object weakRef);

	private final native void native_release();
	
	private final native void native_finalize();
	
	public final native void native_setDataSource(String mUri);
	
	public final native void native_setPhotoImageMode(boolean enable);
	
    public native void native_setlibffmpegVersion(String ffmepgVersion, String ffmpegBuildTag);
}
