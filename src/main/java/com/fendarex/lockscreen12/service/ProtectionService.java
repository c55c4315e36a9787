/*
 * Restarts KeyguardService whenever a broadcast named with the package plus ".KeyguardService"
 * arrives. On its own destruction it broadcasts the package plus ".ProtectionService" and then
 * stops listening. It works only as a started service, because binding returns null.
 */
package com.fendarex.lockscreen12.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ProtectionService extends Service {

	/**
	 * The intent's content is ignored, so any matching broadcast triggers a start.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			startService(new Intent(ProtectionService.this
                    .getApplicationContext(), KeyguardService.class));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".KeyguardService");
		registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setAction(getPackageName() + ".ProtectionService");
		// The broadcast is sent before the receiver is unregistered.
		sendBroadcast(intent);
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

}
