package com.fendarex.lockscreen12.service;

import android.annotation.TargetApi;
import android.media.RemoteController;

@TargetApi(21)
public interface RemoteUpdateListener extends RemoteController.OnClientUpdateListener {

}
