/*
 * Application subclass that saves itself in a static context when created. Only in the process
 * whose name equals the package name does it initialize CoreManager and load the media engine
 * libraries; any other process of the app skips that setup. isMainProcess decides this by
 * searching ActivityManager's running-process list for an entry that matches both this pid and the
 * package name.
 */
package com.dorritro.client;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dorritro.android.player.core.loader.LibraryLoader;
import com.dorritro.core.CoreManager;
import com.dorritro.framework.util.log.MLog;

import java.util.List;

public class PlayerXApp extends com.dorritro.android.player.app.PlayerXApp{
	public static Context gContext;

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.verbose(this, "--------PlayerX App oncreate----------");
		// Assigned right after super.onCreate in every process, so getContext returns this
		// instance from then on, even in processes that skip the setup below.
		gContext = this;
		
		if(isMainProcess()){
			CoreManager.init(this);
			
			// A failed load is only logged, and startup goes on without the libraries.
			if(!LibraryLoader.loadLibraries()){
				MLog.verbose(this, "load media engine libs fail...");
			}
			MLog.info(this, "This is PlayerX App main process..");
		}else{
			MLog.info(this, "This is remote process just return..."); 
		}


	}

	private boolean isMainProcess(){
		ActivityManager am = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = this.getPackageName();
		int myPid = android.os.Process.myPid();
		boolean isMainProcess = false;

		for (ActivityManager.RunningAppProcessInfo info : processInfos)
		{
			// Both checks are needed: in a secondary process the list still holds the main process
			// under the package name, and only the pid check rules it out.
			if(info.pid == myPid && mainProcessName.equals(info.processName))
			{
				isMainProcess = true;
				break;
			}
		}
		
		return isMainProcess;
	}
	
	public static Context getContext(){
		return gContext;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		MLog.verbose(this, "--------PlayerX App onTerminate----------");
	}
}
