/*
 * Plain stand-in for the old AdMob SDK class of the same name: it never delivers an ad.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * An empty view; loadAd answers the listener with NO_FILL on the main thread.
 */
public class AdView extends LinearLayout implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	/**
	 * Ignores adSize and adUnitId, which the SDK's AdView uses to size and request ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
