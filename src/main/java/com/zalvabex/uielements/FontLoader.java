/*
 * Shares one Typeface across the process, created from the asset on the first getTypeface call;
 * later calls return that same object without touching the context they pass.
 */
package com.zalvabex.uielements;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the keypad font from the app's assets once and keeps it.
 */
public class FontLoader {

    private static final String FONT_PATH = "fonts/SF-UI-Display-Regular.otf";

    private static final FontLoader INSTANCE = new FontLoader();

    private Typeface typeface;

    private FontLoader() {
    }

    public static FontLoader getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return typeface;
    }
}
