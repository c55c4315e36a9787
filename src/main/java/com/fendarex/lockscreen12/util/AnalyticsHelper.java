/*
 * Starts and stops analytics session tracking through MobclickAgent. The app key and channel come
 * from UmengConfigReader, and they are set before the session is resumed.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {

    private static Handler handler = new Handler();

    public static void stopAnalytics(Context context) {
        try {
            MobclickAgent.onPause(context);
            MobclickAgent.onKillProcess(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key and channel must be set before onResume so the session reports under them. If the
     * config read failed, the empty strings it returns are passed on unchanged. Any exception is
     * printed and swallowed.
     */
    public static void startAnalytics(Context context) {
        try {
            UmengConfigReader.TrackInfo trackInfo = UmengConfigReader.readConfig(context);
            AnalyticsConfig.setAppkey(context, trackInfo.getAppKey());
            AnalyticsConfig.setChannel(trackInfo.getChannel());
            MobclickAgent.setCheckDevice(false);

            MobclickAgent.onResume(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
