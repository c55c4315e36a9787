/*
 * Opens the URL passed in the "url" intent extra in a WebView, and finishes at once when that
 * extra is missing or empty.
 */
package com.fendarex.lockscreen12.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.Ilock.Ios10.Iphonelockscreen.R;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Starting from an empty string lets the check below treat a null intent the same as a
        // missing extra.
        String url = "";
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        if (url == null || url.length() == 0) {
            finish();
            return;
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);
    }
}
