// Stand-in for Google Mobile Ads (formats.NativeAdOptions): an ad service that is not served. The
// options carry nothing.
package com.google.android.gms.ads.formats;

/**
 * Options of a native ad load, built with {@link Builder}.
 */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * This builder has no option setters, unlike the real one.
     */
    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
