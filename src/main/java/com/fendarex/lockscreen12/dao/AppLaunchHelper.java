/*
 * Reads and writes one boolean key through PreferenceStore. The setter takes a value so the flag
 * can also be cleared, and the getter reads false until the flag is first set.
 */
package com.fendarex.lockscreen12.dao;

import android.content.Context;

/**
 * Remembers that the lock screen has just launched something, so KeyguardService locks again when
 * the user then presses home or recents. Kept in PreferenceStore under "app_launched".
 */
public class AppLaunchHelper {

    public static void setAppLaunched(Context context, boolean launched) {
        PreferenceStore.setBooleanPreference(context, "app_launched", launched);
    }

    public static boolean isAppLaunched(Context context) {
        return PreferenceStore.getBooleanPreference(context, "app_launched", false);
    }
}
