/*
 * Keeps the app icon cache in step with package broadcasts and keeps the keyguard service going.
 * Installs and updates cache the package's icon and removals drop it, both through AppIconCache
 * with one shared Handler. Every broadcast that reaches onReceive then ends by starting
 * KeyguardService, even a null intent or boot completion.
 */
package com.fendarex.lockscreen12.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.util.AppIconCache;

public class ObserverReceiver extends BroadcastReceiver {
    private static Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            if(TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, intent.getAction())) {
                if(intent.getData() != null) {
                    // The data URI has the form package:com.example.app, so the scheme-specific
                    // part is the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    AppIconCache.cacheIcon(handler, context, packageName);
                }
            }

            if(TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())) {
                if(intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    AppIconCache.removeIcon(handler, context, packageName);
                }
            }

            if(TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, intent.getAction())) {

            }
        }

        Intent service = new Intent(context, KeyguardService.class);
        context.startService(service);
    }
}
