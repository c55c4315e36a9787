/*
 * Hands out thin and regular typefaces through one shared instance, kept unique by the private
 * constructor. Each getter builds a new Typeface from the asset file on every call and caches
 * nothing, so callers should keep the result they need.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Provides the SF UI Display typefaces from the app's assets.
 */
public class FontProvider {

    private static String thinFontPath = "fonts/SF-UI-Display-Thin.otf";
    private static String regularFontPath = "fonts/SF-UI-Display-Regular.otf";

    private static final FontProvider INSTANCE = new FontProvider();

    private FontProvider() {
    }

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    public Typeface getThinTypeface(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), thinFontPath);
    }

    public Typeface getRegularTypeface(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), regularFontPath);
    }
}
