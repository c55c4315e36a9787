/*
 * Shows a status-bar Wi-Fi icon at one of four levels, starting at level 0 in each constructor.
 */
package com.zalvabex.uielements.ios11;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvabex.uielements.R;

public class WifiView extends ImageView {
    public WifiView(Context context) {
        super(context);
        setImageResource(R.drawable.ios11_status_bar_wifi_0);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ios11_status_bar_wifi_0);
    }

    public WifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.ios11_status_bar_wifi_0);
    }

    /**
     * Levels 1 to 3 each pick their own drawable. Any other value, including 0, negatives and
     * values above 3, shows the level-0 drawable; for example, 5 falls through the switch and
     * keeps ios11_status_bar_wifi_0.
     */
    public void setWifiSignalLevel(int level) {
        int resId = R.drawable.ios11_status_bar_wifi_0;
        switch (level) {
            case 1:
                resId = R.drawable.ios11_status_bar_wifi_1;
                break;
            case 2:
                resId = R.drawable.ios11_status_bar_wifi_2;
                break;
            case 3:
                resId = R.drawable.ios11_status_bar_wifi_3;
                break;
        }
        setImageResource(resId);
    }
}
