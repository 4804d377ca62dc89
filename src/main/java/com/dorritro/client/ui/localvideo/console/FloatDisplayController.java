/*
 * Single shared controller for the floating player window. initController must run first: it
 * builds the window layout params and a new ConsoleHelper, and showFloatWindows then plays a file
 * in that console and adds it to the WindowManager. The open-player count lives in
 * FloatDisplayViewIndex.mCurrentNumber, and getFloatDisplayView returns the handle of the last
 * shown console until it detaches.
 */
package com.dorritro.client.ui.localvideo.console;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dorritro.android.player.ui.console.ConsoleHelper;
import com.dorritro.android.player.ui.console.FloatWindowUtils;

/**
 * Places the player's floating console (ConsoleHelper) on the screen for the local-video pages.
 */
public class FloatDisplayController {

    /**
     * Created lazily under the class lock, so all callers share one instance.
     */
    private static FloatDisplayController sInstance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private ConsoleHelper mConsole;
    private FloatDisplayViewIndex mFloatView;

    public static synchronized FloatDisplayController instance() {
        if (sInstance == null) {
            sInstance = new FloatDisplayController();
        }
        return sInstance;
    }

    /**
     * Sizes the window as the browser's float play does: 90% of the shorter screen side, keeping
     * the video's aspect (9:10 when the size is not known), centred.
     */
    public void initController(Context context, int videoWidth, int videoHeight) {
        Context app = context.getApplicationContext();
        mWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // On a 1080 x 1920 screen the shorter side 1080 gives 1080 * 90 / 100 = 972.
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 90 / 100;
        mParams = new WindowManager.LayoutParams();
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before it.
        mParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window below; no limits lets it move past
        // screen edges; the screen stays on while shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (videoWidth > 0 && videoHeight > 0) {
            // Wider videos take the full side as width: 1920 x 1080 gives 972 x 546; others take
            // it as height, so 720 x 1280 gives 546 x 972 and a square gives 972 x 972.
            mParams.width = videoWidth > videoHeight ? side : side * videoWidth / videoHeight;
            mParams.height = videoWidth > videoHeight ? side * videoHeight / videoWidth : side;
        } else {
            // 972 wide gives 972 * 9 / 10 = 874 high.
            mParams.width = side;
            mParams.height = side * 9 / 10;
        }
        // Centred horizontally; the vertical start comes from FloatWindowUtils.
        mParams.x = (dm.widthPixels - mParams.width) / 2;
        mParams.y = FloatWindowUtils.getInitialY(app, mParams.height);
        mConsole = new ConsoleHelper(app);
    }

    /** Opens the floating player on filePath; closing it (its own button) takes it off the count. */
    public void showFloatWindows(String filePath) {
        final ConsoleHelper console = mConsole;
        // The listener is added on every show, and a detach lowers the count.
        console.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                FloatDisplayViewIndex.mCurrentNumber--;
                // The handle is cleared only while this console is still the current one, so a
                // console from a later init keeps its own handle.
                if (mConsole == console) {
                    mFloatView = null;
                }
            }
        });
        // Playback is started before the view is added to the window.
        console.play(filePath, 0);
        mWindowManager.addView(console, mParams);
        FloatDisplayViewIndex.mCurrentNumber++;
        mFloatView = new FloatDisplayViewIndex(console);
    }

    public FloatDisplayViewIndex getFloatDisplayView() {
        return mFloatView;
    }
}
