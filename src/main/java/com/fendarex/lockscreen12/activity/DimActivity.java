/*
 * Collapses the status bar panel from inside an activity, then finishes in the same onCreate, so
 * the activity lives only for that one call.
 */
package com.fendarex.lockscreen12.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fendarex.lockscreen12.util.StatusBarUtils;

/**
 * Started on every lock. Its theme is transparent and it keeps no history, so it only closes the
 * notification shade and finishes.
 */
public class DimActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.collapseStatusBar(this);
        finish();
    }
}
