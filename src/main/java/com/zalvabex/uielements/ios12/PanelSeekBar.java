/*
 * Exposes the ios11 PanelSeekBar under the ios12 package. Each constructor passes its arguments
 * unchanged to the parent and adds no behavior.
 */
package com.zalvabex.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;

public class PanelSeekBar extends com.zalvabex.uielements.ios11.PanelSeekBar {
    public PanelSeekBar(Context context) {
        super(context);
    }

    public PanelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
