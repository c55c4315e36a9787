// Stand-in for Facebook Audience Network (NativeAd): an ad service whose served AAR needs Google
// artifacts that are not served. loadAd() always reports a no-fill error to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad for one placement. It never loads: {@link #loadAd()} posts
 * {@link NativeAdListener#onError} with a no-fill error to the main thread, so the texts stay
 * null and there is no call to action.
 */
public class NativeAd extends NativeAdBase {

    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    /**
     * Nothing is registered, so the views get no ad click handling, unlike the library, which
     * makes them open the ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
