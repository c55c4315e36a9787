/*
 * Holds shared color constants, parsed once when the class loads, and a factory that builds a
 * rounded, solid-filled GradientDrawable from a corner radius and a color.
 */
package com.zalvabex.uielements.ios11;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class IosColors {
    public static final int primaryBlue = Color.parseColor("#FF327BF7");
    public static final int white = Color.parseColor("#FFFFFFFF");
    public static final int green = Color.parseColor("#FF77D672");
    public static final int darkOverlay = Color.parseColor("#9F313C4A");
    public static final int orange = Color.parseColor("#FFF19A38");
    public static final int accentBlue = Color.parseColor("#FF327BF7");
    public static final int lightOverlay = Color.parseColor("#F0FFFFFF");
    public static final int darkOverlayAlt = Color.parseColor("#9F313C4A");

    /**
     * Builds a new drawable on every call, so callers can change one without touching another. The
     * radius is in pixels and applies to all four corners.
     */
    public static GradientDrawable createRoundedDrawable(float roundingRadius, int backgroundColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(roundingRadius);
        shape.setColor(backgroundColor);
        return shape;
    }
}
