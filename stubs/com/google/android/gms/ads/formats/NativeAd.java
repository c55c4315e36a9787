// Stand-in for Google Mobile Ads (formats.NativeAd): an ad service that is not served. Only its
// Image type is used, as the element type of UnifiedNativeAd.getImages().
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Native ad formats; holds the image type of their assets.
 */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
