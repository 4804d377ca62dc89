/*
 * Reports a finished ad load back to the controller through the static setAdLoaded accessor with
 * true; this listener never sets the flag back to false.
 */
package com.dorritro.client.ui.localvideo;

import com.google.android.gms.ads.AdListener;
import com.dorritro.framework.util.log.MLog;

/**
 * Marks the controller's ad as loaded.
 */
class AdMobController$2 extends AdListener {
    final AdMobController controller;

    AdMobController$2(AdMobController controller){
        this.controller = controller;
    }

    public void onAdLoaded() {
        MLog.info(this, "onAdLoaded");
        AdMobController.setAdLoaded(controller, true);
    }
}
