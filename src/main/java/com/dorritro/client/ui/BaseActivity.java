/*
 * Activity base giving subclasses a main-thread Handler, itself as a Context, and a one-call short
 * toast.
 */
package com.dorritro.client.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Context getContext() {
        return this;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
