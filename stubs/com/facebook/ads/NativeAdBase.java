// Stand-in for Facebook Audience Network (NativeAdBase): an ad service whose served AAR needs
// Google artifacts that are not served. No ad is ever delivered.
package com.facebook.ads;

import android.view.View;

/**
 * Base of native ads; names the parts of a native ad layout.
 */
public abstract class NativeAdBase implements Ad {

    public enum NativeComponentTag {
        AD_ICON,
        AD_TITLE,
        AD_BODY,
        AD_MEDIA,
        AD_CALL_TO_ACTION;

        /**
         * Marks a view as showing this part of the ad. Without an ad service nothing reads the
         * mark, so nothing is stored.
         */
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
