/*
 * Runnable that puts off the controller's hideAdsmobInPlay call until it is run.
 */
package com.dorritro.client.ui.localvideo;

class AdMobController$4 implements Runnable {
    final AdMobController controller;

    AdMobController$4(AdMobController controller){
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.hideAdsmobInPlay();
    }
}
