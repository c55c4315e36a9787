// Stand-in for Google Mobile Ads (InterstitialAd): an ad service that is not served. loadAd()
// always reports no fill, so show() never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. {@link #loadAd} posts {@link AdListener#onAdFailedToLoad} to the main thread,
 * to the listener set by then.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The request is ignored and no ad is fetched; every load reports no fill, unlike the real
     * SDK.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Does nothing here, unlike the real SDK, which shows a loaded ad.
     */
    public void show() {
    }
}
