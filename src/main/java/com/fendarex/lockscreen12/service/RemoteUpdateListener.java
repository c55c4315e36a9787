/*
 * Gives RemoteController's client update callback a type of its own without adding methods.
 */
package com.fendarex.lockscreen12.service;

import android.annotation.TargetApi;
import android.media.RemoteController;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public interface RemoteUpdateListener extends RemoteController.OnClientUpdateListener {

}
