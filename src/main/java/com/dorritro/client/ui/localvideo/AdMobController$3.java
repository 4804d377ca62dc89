/*
 * Runnable that loads a default AdRequest into the controller's mAdView field, reading the field
 * only when it runs.
 */
package com.dorritro.client.ui.localvideo;

import com.google.android.gms.ads.AdRequest;

class AdMobController$3 implements Runnable {
    final AdMobController controller;

    AdMobController$3(AdMobController controller){
        this.controller = controller;
    }

    @Override
    public void run() {
        AdRequest adRequest = new AdRequest.Builder().build();
        controller.mAdView.loadAd(adRequest);
    }
}
