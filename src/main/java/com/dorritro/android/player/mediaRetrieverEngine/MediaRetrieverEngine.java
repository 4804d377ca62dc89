/*
 * Picks one retriever back end per instance and forwards calls to it. The constructor builds only
 * the delegate matching its type: ANDROID_RETRIEVER creates an AndroidRetriever, any other value
 * creates an FFMpegRetriever. extractMetadata, setDataSource and release choose by the stored
 * type, while the bitmap-filling getFrameAtTime and setPhotoImageMode always use the FFmpeg
 * delegate and the Bitmap-returning getFrameAtTime always uses the Android one.
 */
package com.dorritro.android.player.mediaRetrieverEngine;

import android.graphics.Bitmap;

public class MediaRetrieverEngine {
	
	static String TAG = "<MediaPlayerEngine>";

    /**
     * Key numbers are passed unchanged: AndroidRetriever hands them straight to
     * MediaMetadataRetriever, while FFMpegRetriever answers only the keys its switch lists and
     * returns null for the rest.
     */
    public static final int METADATA_KEY_CD_TRACK_NUMBER = 0;
    public static final int METADATA_KEY_ALBUM = 1;
    public static final int METADATA_KEY_ARTIST = 2;
    public static final int METADATA_KEY_AUTHOR =  3;
    public static final int METADATA_KEY_COMPOSER = 4;
    public static final int METADATA_KEY_DATE = 5;
    public static final int METADATA_KEY_GENRE = 6;
    public static final int METADATA_KEY_TITLE = 7;
    public static final int METADATA_KEY_YEAR = 8;
    public static final int METADATA_KEY_DURATION = 9;
    public static final int METADATA_KEY_NUM_TRACKS = 10;
    public static final int METADATA_KEY_IS_DRM_CRIPPLED = 11;
    public static final int METADATA_KEY_CODEC = 12;
    public static final int METADATA_KEY_RATING = 13;
    public static final int METADATA_KEY_COMMENT = 14;
    public static final int METADATA_KEY_COPYRIGHT = 15;
    public static final int METADATA_KEY_BIT_RATE = 16;
    public static final int METADATA_KEY_FRAME_RATE = 17;
    public static final int METADATA_KEY_VIDEO_FORMAT = 18;
    public static final int METADATA_KEY_VIDEO_HEIGHT = 19;
    public static final int METADATA_KEY_VIDEO_WIDTH = 20;
    public static final int METADATA_KEY_WRITER = 21;
    public static final int METADATA_KEY_MIMETYPE = 22;
    public static final int METADATA_KEY_DISCNUMBER = 23;
    public static final int METADATA_KEY_ALBUMARTIST = 24;
    public static final int METADATA_KEY_VIDEO_CODEC = 25;    
    public static final int METADATA_KEY_VIDEO_BIT_RATE = 26;  
    public static final int METADATA_KEY_AUDIO_BIT_RATE = 27;  
    public static final int METADATA_KEY_AUDIO_CODEC = 28;
    public static final int METADATA_KEY_AUDIO_CHANNLES = 29;
    public static final int METADATA_KEY_AUDIO_SAMPLE_RATE = 30;
    public static final int 	METADATA_KEY_VIDEO_FRAME_RATE = 31;

    /**
     * Any value other than 1, for example 0 or 5, selects the FFmpeg back end in the constructor
     * and in each routed method.
     */
    public static final int ANDROID_RETRIEVER = 1;
    public static final int FFMPEG_RETRIEVER = 2;
    
    /**
     * Each instance routes on its own type, set by the constructor or setRetrieverEngine.
     */
    private int 	mRetrieverEngineType = FFMPEG_RETRIEVER;
    
    /**
     * After construction exactly one of these two is non-null.
     */
    private FFMpegRetriever mFFMpegRetriever = null; 
    private AndroidRetriever mAndroidRetriever = null;

    public static final int MODE_GET_METADATA_ONLY = 1;
    public static final int MODE_CAPTURE_FRAME_ONLY = 2;

    public MediaRetrieverEngine(int retrieverEngine) {
    	mRetrieverEngineType = retrieverEngine ;
		
		if ( mRetrieverEngineType == ANDROID_RETRIEVER) {
			mAndroidRetriever = new AndroidRetriever();
		} else {
			mFFMpegRetriever = new FFMpegRetriever();
		}
    }

	public String extractMetadata(int key) {
		String meta = null;
		if ( mRetrieverEngineType == ANDROID_RETRIEVER) {
			meta = mAndroidRetriever.extractMetadata(key);
		} else {
			meta = mFFMpegRetriever.extractMetadata(key);
		}

		return meta;
	}

    /**
     * Fills the caller's bitmap through the FFmpeg delegate, which exists only when the
     * constructor was given a type other than ANDROID_RETRIEVER.
     */
    public int getFrameAtTime(Bitmap bitmap, long timeUs) {
    	int frame_index = -1;
		frame_index = mFFMpegRetriever.getFrameAtTime(bitmap, timeUs);
    	return frame_index;
    }

    
    /**
     * Uses the Android delegate, which exists only when the constructor was given
     * ANDROID_RETRIEVER.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
    	return mAndroidRetriever.getFrameAtTime(timeUs, option);
    }
    
    
    public int getMode() {
    	return 0;
    }

    public int getRetrieverEngine() {
    	return mRetrieverEngineType;
    }  

    public void release() {
		if ( mRetrieverEngineType == ANDROID_RETRIEVER) {
			mAndroidRetriever.release();
    	} else {
    		mFFMpegRetriever.release();
    	}
    }

    public void setDataSource(String path) {
		if ( mRetrieverEngineType == ANDROID_RETRIEVER) {
			mAndroidRetriever.setDataSource(path);
    	} else {
    		mFFMpegRetriever.setDataSource(path);
    	}

    }

    public void setMode(int mode) {
    
    }
    
    public void setPhotoImageMode(boolean yes) {
    	mFFMpegRetriever.setPhotoImageMode(yes);
    }

    /**
     * Changes only which delegate later calls route to; no delegate is created here, so the new
     * type must select the one the constructor built.
     */
    public void setRetrieverEngine(int retrieverEngine) {
    	mRetrieverEngineType = retrieverEngine;
    }

}
