// Stand-in for Facebook Audience Network (MediaView): an ad service whose served AAR needs Google
// artifacts that are not served. Here it is a plain view that layouts can hold.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where a native ad shows its image or video; stays empty.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
