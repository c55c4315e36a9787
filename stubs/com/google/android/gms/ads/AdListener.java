// Stand-in for Google Mobile Ads (AdListener): an ad service that is not served. Only
// onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
