// Stand-in for Google Mobile Ads (MobileAds): an ad service that is not served. Initialising does
// nothing; every ad load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ad SDK.
 */
public class MobileAds {

    /**
     * Empty here, unlike the real SDK, which starts its initialisation.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
