/*
 * A single test that runs the app like a launcher. System properties choose the storage, the
 * starting intent and the run time. The main loop advances looper time in 100 ms ticks, sleeps a
 * little real time, and starts every activity the app queued through Device.follow. Each activity
 * is printed when reached and again at the end, followed by the other windows and the last toast.
 */
package com.dorritro.testing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on the Robolectric device (see README): mounts -Dstorage as external storage,
 * starts -Dcomponent (default: the launcher) with the optional -Ddata URI, runs the main looper
 * for -Dseconds (default 5), starts each activity the app asks for, and prints every activity
 * reached with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws InterruptedException {
		// An empty value means no storage is mounted.
		String storage = System.getProperty("storage", "");
		if (!storage.isEmpty()) {
			Device.mountStorage(new File(storage).getAbsoluteFile());
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		String component = System.getProperty("component", "");
		if (!component.isEmpty()) {
			// A component replaces the launcher intent with an explicit ACTION_VIEW intent for
			// that class in the app's package.
			intent = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(pkg, component));
		}
		String data = System.getProperty("data", "");
		if (!data.isEmpty()) {
			// The data applies to whichever intent was chosen and sets its action to ACTION_VIEW.
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
		}
		List<Activity> reached = new ArrayList<>();
		reached.add(Device.start(intent));
		print(reached.get(0));
		// Ten ticks per second: the default 5 gives 50 ticks, which is 5 s of looper time and
		// about 1 s of real sleep.
		long end = Long.parseLong(System.getProperty("seconds", "5")) * 10;
		for (long tick = 0; tick < end; tick++) {
			Device.run(100);
			Thread.sleep(20); // background threads (scans, database) run in real time
			// Drains the whole queue on each tick, so an activity started by a just-started
			// activity is followed in the same tick.
			for (Activity next = Device.follow(); next != null; next = Device.follow()) {
				reached.add(next);
				print(next);
			}
		}
		// end / 10 turns the ticks back into whole seconds.
		System.out.println("== after " + end / 10 + " s");
		for (Activity activity : reached) {
			print(activity);
		}
		// Popups and floating windows are views of their own in the window manager.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// DecorViews are skipped here because the activity list above has already printed
			// them.
			if (!window.getClass().getSimpleName().equals("DecorView")) {
				System.out.println("== window " + window.getClass().getSimpleName());
				for (String text : Device.texts(window)) {
					System.out.println("   " + text);
				}
			}
		}
		// Only the latest toast is printed; earlier ones are lost.
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(Activity activity) {
		// An activity that finished during the run is still printed, with a marker.
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		View root = activity.getWindow().getDecorView();
		for (String text : Device.texts(root)) {
			System.out.println("   " + text);
		}
	}
}
