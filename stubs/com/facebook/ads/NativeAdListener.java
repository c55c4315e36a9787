// Stand-in for Facebook Audience Network (NativeAdListener): an ad service whose served AAR needs
// Google artifacts that are not served. Only onError is ever called.
package com.facebook.ads;

/**
 * Callbacks of a native ad load.
 */
public interface NativeAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
