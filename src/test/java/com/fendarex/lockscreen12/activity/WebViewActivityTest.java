/*
 * Checks that the web screen loads the address passed in its "url" extra into its WebView and
 * stays open, and that when started without that extra it finishes at once. Robolectric takes the
 * activity through its full setup before each check.
 */
package com.fendarex.lockscreen12.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsItsUrlAndClosesWithoutOne() {
        Intent intent = new Intent(Device.app(), WebViewActivity.class).putExtra("url", "https://example.com/privacy");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("https://example.com/privacy", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Built with no intent of its own, so there is no url extra, and the activity must already
        // be finishing once setup returns.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }
}
