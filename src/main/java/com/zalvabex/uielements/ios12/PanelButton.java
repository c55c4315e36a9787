/*
 * Exposes the ios11 PanelButton under the ios12 package. Each constructor passes its arguments
 * unchanged to the parent and adds no behavior.
 */
package com.zalvabex.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;

public class PanelButton extends com.zalvabex.uielements.ios11.PanelButton{
    public PanelButton(Context context) {
        super(context);
    }

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
