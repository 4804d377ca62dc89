/*
 * Fetches the ad view through the static AdMobController.getAdView accessor, passing in the
 * controller. The new request uses only the builder's defaults, with no options set.
 */
package com.dorritro.client.ui.localvideo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dorritro.framework.util.log.MLog;

/**
 * Reloads the next ad once the current one is closed.
 */
class AdMobController$1 extends AdListener {
    final AdMobController controller;

    AdMobController$1(AdMobController controller){
        this.controller = controller;
    }

    public void onAdClosed() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdMobController.getAdView(controller).loadAd(adRequest);
        MLog.info(this, "reload next ads");
    }
}
