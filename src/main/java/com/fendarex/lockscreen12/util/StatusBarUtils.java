/*
 * Two system UI helpers. One closes the expanded status bar by reflecting on
 * android.app.StatusBarManager: it calls collapse up to API 16 and collapsePanels after, and logs
 * and ignores any failure. The other hides the status and navigation bars.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class StatusBarUtils {
    public static void collapseStatusBar(Context ctx) {
        try {
            Object statusBarService = ctx.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Plain IMMERSIVE, not sticky: a swipe from the edge brings the bars back and clears these
     * flags. The LAYOUT flags lay content out as if the bars were gone, so it does not jump.
     */
    public static void setImmersiveMode(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
