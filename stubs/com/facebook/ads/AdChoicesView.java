// Stand-in for Facebook Audience Network (AdChoicesView): an ad service whose served AAR needs
// Google artifacts that are not served. Here it is an empty plain view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad-choices badge of a native ad; empty, as no ad is ever shown.
 */
public class AdChoicesView extends FrameLayout {

    /**
     * nativeAd and expandable are ignored, where the library view shows the ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
