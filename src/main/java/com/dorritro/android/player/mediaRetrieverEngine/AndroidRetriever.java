/*
 * Wraps a MediaMetadataRetriever created with each instance and forwards metadata lookup, frame
 * capture, data source setup and release to it unchanged, except that release rethrows anything it
 * throws through sneakyThrow so the method needs no throws clause.
 */
package com.dorritro.android.player.mediaRetrieverEngine;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class AndroidRetriever {

	private MediaMetadataRetriever mMediaMetadataRetriever = null;
	
	public AndroidRetriever() {
		mMediaMetadataRetriever = new MediaMetadataRetriever();		
	}
	
	public String extractMetadata(int key) {
		return mMediaMetadataRetriever.extractMetadata(key);
	}
	
	public Bitmap getFrameAtTime(long timeUs, int option) {
		return mMediaMetadataRetriever.getFrameAtTime(timeUs, option);
	}

	public void release() {
		try {
			mMediaMetadataRetriever.release();
		} catch (Throwable thrown) {
			// sneakyThrow always throws, so this throw is never reached; it only gives the catch
			// block an ending.
			throw sneakyThrow(thrown);
		}
	}	
	
	public void setDataSource(String path) {
		mMediaMetadataRetriever.setDataSource(path);
	}	

	// Rethrows a checked exception (declared by release() on newer SDKs) without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
