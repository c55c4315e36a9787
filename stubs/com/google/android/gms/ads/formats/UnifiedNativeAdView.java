// Stand-in for Google Mobile Ads (formats.UnifiedNativeAdView): an ad service that is not served.
// Here it is a plain FrameLayout that layouts can hold.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a native ad's views; no ad ever fills it.
 */
public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
    }

    /**
     * The ad is ignored here, unlike the real view, which registers it with its asset views.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
