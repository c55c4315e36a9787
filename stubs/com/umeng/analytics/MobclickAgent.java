// Stand-in for the Umeng analytics MobclickAgent: an analytics service that is not served at the
// API this project calls. The session state is kept in memory only; there is no network.
package com.umeng.analytics;

import android.content.Context;

/**
 * Tracks whether an analytics session is running; resume starts it, pause ends it.
 */
public class MobclickAgent {

    static boolean checkDevice = true;
    static boolean sessionStarted;
    static long sessionStart;

    /**
     * The flag is only stored here, and nothing reads it, unlike the real agent.
     */
    public static void setCheckDevice(boolean check) {
        checkDevice = check;
    }

    public static void onResume(Context context) {
        sessionStarted = true;
        sessionStart = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        sessionStarted = false;
    }

    public static void onKillProcess(Context context) {
        sessionStarted = false;
        sessionStart = 0;
    }
}
