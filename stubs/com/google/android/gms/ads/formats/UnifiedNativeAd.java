// Stand-in for Google Mobile Ads (formats.UnifiedNativeAd): an ad service that is not served. No
// instance is ever delivered, as every load reports no fill.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A loaded native ad and its assets.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getBody();

    public abstract void destroy();
}
