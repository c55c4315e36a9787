// Stand-in for the Umeng analytics AnalyticsConfig: an analytics service whose served jars lack
// setAppkey/setChannel. Key and channel are only kept in memory; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Holds the analytics key and channel for this process.
 */
public class AnalyticsConfig {

    static String appKey;
    static String channel;

    public static void setAppkey(Context context, String key) {
        appKey = key;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
