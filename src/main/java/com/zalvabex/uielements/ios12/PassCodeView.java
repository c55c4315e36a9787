/*
 * Exposes the ios11 PassCodeView under the ios12 package. Each constructor passes its arguments
 * unchanged to the parent and adds no behavior.
 */
package com.zalvabex.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;

public class PassCodeView extends com.zalvabex.uielements.ios11.PassCodeView {
    public PassCodeView(Context context) {
        super(context);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
