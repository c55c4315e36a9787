// Stand-in for Google Mobile Ads (formats.UnifiedNativeAdView): an ad service that is not served.
// Here it is a plain FrameLayout that layouts can hold.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a native ad's views; keeps the ad and its call-to-action view.
 */
public class UnifiedNativeAdView extends FrameLayout {

    private View callToActionView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }
}
