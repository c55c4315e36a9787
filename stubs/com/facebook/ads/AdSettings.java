// Stand-in for Facebook Audience Network (AdSettings): an ad service whose served AAR needs Google
// artifacts that are not served. Test devices are only remembered.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad settings for this process.
 */
public class AdSettings {

    static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        // The id is only stored; no test ad is ever served for it.
        testDevices.add(deviceIdHash);
    }
}
