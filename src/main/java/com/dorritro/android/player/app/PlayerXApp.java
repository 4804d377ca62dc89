/*
 * Sets up process-wide state at startup: logging first, then AppConfig's shared context and ready
 * flag, then PerfsInitializer with that context. On terminate it logs and ends the JVM.
 */
package com.dorritro.android.player.app;

import android.app.Application;

import com.dorritro.android.player.util.AppConfig;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.ui.perfs.PerfsInitializer;

public class PlayerXApp extends Application{	
	
	@Override
	public void onCreate() {	
		super.onCreate();
		Logger.init();
		Logger.info("<Application>", "Start PlayerX...");
		AppConfig.context = getApplicationContext();
		AppConfig.ready = true;
		PerfsInitializer.init(AppConfig.context);
	}
	
	@Override
	public void onTerminate() {
		Logger.info("<Application>", "Close TGPlayer.....");
		super.onTerminate();
		System.exit(0);
	}
}
