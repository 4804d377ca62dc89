/*
 * Every member is static and shared by the tests and Start. mountStorage has to come first, since
 * apps read external storage and its StatFs sizes when they start. start builds an activity up to
 * visible and then creates its surfaces; follow and followForResult feed it the intents the app
 * queued. waitFor and run advance work in two ways: real-time polling for background threads, and
 * looper time for delayed messages. views walks the whole view tree for createSurfaces and texts.
 */
package com.dorritro.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part for tests and the start class: storage, starting activities the app asks for,
 * the window system's surfaceCreated, and reading what a screen shows.
 */
public final class Device {
	private Device() {
	}

	/** Mounts dir as the external storage, with the sizes of the disk it is on. */
	public static File mountStorage(File dir) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		// registerStats takes block counts as ints, so each byte total is divided by 4096 and
		// capped at Integer.MAX_VALUE. A 64 GiB disk gives 68719476736 / 4096 = 16777216 blocks;
		// the cap is reached only at 8 TiB.
		int block = 4096;
		ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / block),
				(int) Math.min(Integer.MAX_VALUE, dir.getFreeSpace() / block),
				(int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / block));
		return dir;
	}

	/** Writes a 2 KB file at each path under root, with its folders. */
	public static void files(File root, String... paths) throws IOException {
		for (String path : paths) {
			File f = new File(root, path);
			f.getParentFile().mkdirs();
			// The file is 2048 zero bytes, so it has a size, unlike an empty file.
			Files.write(f.toPath(), new byte[2048]);
		}
	}

	/** Starts the activity the intent names, through create, start, resume and visible. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// This reads the intent's component class name, so the intent must name a component;
			// follow filters out intents that don't.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			// Surfaces are created only after setup, once the views are laid out and shown.
			createSurfaces(controller.get());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the next activity the app asked for, or returns null when it asked for none. */
	public static Activity follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent with no component, such as a bare action, is treated like none.
		return next == null || next.getComponent() == null ? null : start(next);
	}

	/** Starts the next activity an activity asked for with startActivityForResult. */
	public static Activity followForResult(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		return start(next);
	}

	/** Waits in real time (10 s at most) for background work, running what it posts to the main looper, until done holds. */
	public static void waitFor(BooleanSupplier done) {
		// At most 500 rounds of 20 ms give the 10 s. The final idle and check let a condition met
		// during the last sleep pass, and make a timeout an assertion failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper for the given time. */
	public static void run(long millis) {
		// Moves the looper's clock forward and runs the messages due in that span, in no real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Calls surfaceCreated on every visible SurfaceView, as the window system does. */
	public static void createSurfaces(Activity activity) {
		for (View v : views(activity.getWindow().getDecorView())) {
			// Hidden surface views are skipped. Each callback registered on the shadow's fake
			// holder gets the view's own holder.
			if (v instanceof SurfaceView && v.isShown()) {
				SurfaceHolder holder = ((SurfaceView) v).getHolder();
				for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
					cb.surfaceCreated(holder);
				}
			}
		}
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View v : views(root)) {
			// Empty texts are left out.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Returns root and every view below it in breadth-first order. The list grows while the loop
	 * reads it, so each group's children are visited after all views of the level above.
	 */
	public static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) all.get(i);
				for (int c = 0; c < g.getChildCount(); c++) {
					all.add(g.getChildAt(c));
				}
			}
		}
		return all;
	}
}
