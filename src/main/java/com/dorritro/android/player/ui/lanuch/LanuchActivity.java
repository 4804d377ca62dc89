/*
 * Entry activity that decides where the app goes and then always finishes itself. It first loads
 * native libraries and stops if that fails. With no intent data it opens MainActivity; with a URI
 * it checks the scheme, turns file and content URIs into an existing local path or checks the
 * network for stream URIs, records the result in AppConfig's static fields (playUrl, playType 1
 * for local or 2 for network), and opens MediaDisplayActivity with it.
 */
package com.dorritro.android.player.ui.lanuch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorritro.android.player.core.loader.LibraryLoader;
import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.DisplayUtils;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.pro.R;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;

import java.io.File;


public class LanuchActivity extends Activity {
	
	public static String TAG = "<LanuchActivity>";

	@Override
    public void finish() {
		Logger.info(TAG, "finish()...");
		super.finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "onCreate.");
        AppConfig.launchActivity = this;
        
		Intent intent =  getIntent();
		Uri uri = intent.getData();
		// Only the presence of intent data decides this; the action and type are not checked.
		if(uri == null) {
			AppConfig.isFromExternal = false;
		} else {
			AppConfig.isFromExternal = true;
		}
		
	    if (!LibraryLoader.loadLibraries()) {
	    	Logger.info(TAG, "load libs fail...");
	    	Toast.makeText(this, "load libs fail..", Toast.LENGTH_LONG).show();
	        finish();
	       return;
	    }

	    // Reset on each launch before either target activity starts.
	    AppConfig.startupDone = false;
	    
	    
		if (AppConfig.isFromExternal) {
	    	Logger.info(TAG, "onCreate uri= " + uri.toString());
	       
			String scheme = uri.getScheme();
			// Accepted schemes are file, content, http, rtsp and mms in any case; anything else,
			// https included, ends the activity without a toast.
			if ((scheme == null) || (scheme.length() == 0)) {
				Logger.error(TAG, "Invalid uri:  scheme is null");
				finish();
				return;
			} else if(!("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme) || "mms".equalsIgnoreCase(scheme))) {
				Logger.error(TAG, "Invalid uri:  scheme is " + scheme);
				finish();
				return;
			}
			
			if (("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme))) {
				String filePath = null;
				// For content URIs the path comes from the MediaStore DATA column of the first
				// row; a missing row or column leaves filePath null and ends the activity below.
				if ("content".equalsIgnoreCase(scheme)) {
					ContentResolver resolver = getContentResolver();
					if ((uri != null) && (resolver != null)) {
						String[] columns = { MediaStore.Video.Media.DATA };
						Cursor cursor = resolver.query(uri, columns, null, null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								final int dataIdx = cursor.getColumnIndex(columns[0]);
								if (dataIdx >= 0) {
									filePath = cursor.getString(dataIdx);
								}
							}
							// The cursor is closed whether or not a row was found.
							cursor.close();
						}
					}
				} else {
					filePath = Uri.decode(uri.getEncodedPath());
				}
				if ((filePath == null) || (filePath.length() == 0)) {
					Logger.error(TAG, "Invalid uri:  decode error");
					finish();
					return;
				}
				File f = new File(filePath);
				// The file must exist on disk at launch time, or nothing is played.
				if (!f.exists()) {
					Logger.error(TAG, "Invalid uri:  file not exists");
					finish();
					return;
				}
				AppConfig.playUrl = filePath;
				AppConfig.playType = 1;
				Logger.info(TAG, "Play local file=" + AppConfig.playUrl);
			} else {
					String networkType = DisplayUtils.getNetworkType(this);	
					// Only the two strings compared here, ignoring case, let a network stream
					// continue; any other value from DisplayUtils.getNetworkType shows the
					// no-network toast and finishes.
					if (! ("wifi".equalsIgnoreCase(networkType) || "moblie".equalsIgnoreCase(networkType))){
						Logger.error(TAG, "Wifi or 3G network: Failed");
						String networkInfo = getString(R.string.info_network_no_active);
						Logger.error(TAG, networkInfo);
						Toast.makeText(this, networkInfo, Toast.LENGTH_LONG).show();
						finish();
						return; 
					}else {
						Logger.info(TAG, "Wifi or 3G network: OK");
					}
					
					String host = uri.getHost();
					if ((host == null) || (host.length() == 0)) {
						Logger.error(TAG, "Invalid uri:   host is null");
						finish();
						return;
					}
					Logger.info(TAG, " uri:host =  " + host);
			
					Logger.info(TAG, "network uri:" + uri.toString());
					
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// The extras bundle's string form, not a single extra, becomes the display
						// name.
						AppConfig.displayName = bundle.toString();
						Logger.info(TAG, "network title: " + AppConfig.displayName);
					}
					String origEncodedPath = uri.getEncodedPath();
			
					String decodedPath = Uri.decode(origEncodedPath);
					int start = uri.toString().indexOf(origEncodedPath);
					// The branch runs only when the path holds escapes that decode to something
					// different and the path text is found in the full URI string.
					if ((start >= 0) && (start < uri.toString().length()) && (!origEncodedPath.equalsIgnoreCase(decodedPath))) {
						Logger.info(TAG, "original uri is an encoded uri");
						String tempStrUri = uri.toString();
						tempStrUri.replaceFirst(origEncodedPath, decodedPath);
						uri = Uri.parse(tempStrUri);
						Logger.info(TAG, "decoded uri: " + uri.toString());
					}
			
					AppConfig.playUrl = uri.toString();
					AppConfig.playType = 2;

					if ("http".equalsIgnoreCase(scheme)) {
						if ((AppConfig.playUrl != null) && (AppConfig.playUrl.length() > 0)) {
							String rawUrl = AppConfig.playUrl;
							// queryIndex > 0 ignores a '?' at index 0. The stripped rawUrl is only logged,
							// while playUrl keeps the query string.
							int queryIndex = rawUrl.lastIndexOf('?');
							if (queryIndex > 0) {
								Logger.info(TAG, "query string: " + rawUrl.substring(queryIndex));
								rawUrl = rawUrl.substring(0, queryIndex);
							}
					
							Logger.info(TAG, "raw url: " + rawUrl);
						}
					} else if ("rtsp".equalsIgnoreCase(scheme)) {
						Logger.info(TAG, "scheme is " + scheme);
					} 
					
					
					Logger.info(TAG, "Play network url=" + AppConfig.playUrl);
			}
			
			// A local path parses to a URI with no scheme.
			// It goes encoded, as the player decodes its data once.
			Uri u = Uri.parse(AppConfig.playType == 1 ? Uri.encode(AppConfig.playUrl, "/") : AppConfig.playUrl);
			Intent i = new Intent(this, MediaDisplayActivity.class);
			i.setData(u);
			i.setAction(Intent.ACTION_VIEW);
			startActivity(i);
	    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

			
	    	// Finishing here removes the launcher from the back stack, so back from the player
	    	// does not return to it.
	    	finish();
    	
		} else {
	    	Logger.info(TAG, "start MainActivity...");
	    	Intent i = new Intent(this, MainActivity.class);
			i.setAction(Intent.ACTION_VIEW);
			startActivity(i);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
		}
	     	
	}
		

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "onDestroy()...");
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {	    	 
			// The back key is consumed and ignored while this activity is showing.
			if (keyCode == KeyEvent.KEYCODE_BACK) { 
				return true;
			}
			
			return super.onKeyDown(keyCode, event);
		}
}
