/*
 * Package-private callback with one method that takes an untyped Object.
 */
package com.dorritro.client.ui.localvideo;

interface OnAdLoadedListener {
    public void onAdLoaded(Object obj);
}
