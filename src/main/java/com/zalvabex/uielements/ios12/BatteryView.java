/*
 * The two-argument constructor is the one the layout inflater calls, so this type can be named in
 * XML under the ios12 package while all drawing and state stay in the parent class.
 */
package com.zalvabex.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This class adds nothing to the ios11 BatteryView, and its constructors only delegate to it.
 */
public class BatteryView extends com.zalvabex.uielements.ios11.BatteryView {
    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
