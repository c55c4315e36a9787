/*
 * Thin static wrapper over the private SharedPreferences file MyPreferences, which NotificationDao
 * uses for its int and boolean flags. Setters write with apply and print any exception instead of
 * throwing it. Getters have no catch and return the caller's default when the key is absent.
 */
package com.fendarex.lockscreen12.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PreferenceStore {
    public static void setIntPreference(Context context, String key, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            // apply returns before the disk write finishes, but the in-memory value changes at
            // once, so a read right after sees it.
            editor.apply();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static int getIntPreference(Context context, String key, int defaultInt) {
        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return  preferences.getInt(key, defaultInt);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultBoolean) {
        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return  preferences.getBoolean(key, defaultBoolean);
    }
}
