/*
 * Exposes the ios11 WifiView under the ios12 package. Each constructor passes its arguments
 * unchanged to the parent, adding nothing.
 */
package com.zalvabex.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;

public class WifiView extends com.zalvabex.uielements.ios11.WifiView {
    public WifiView(Context context) {
        super(context);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
