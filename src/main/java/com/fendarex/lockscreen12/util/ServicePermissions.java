/*
 * Builds a new list of two NotificationPermission entries on each call, NotificationService then
 * MusicControlService, each paired with a display name read from string resources. Every caller
 * gets its own list.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.model.NotificationPermission;
import com.fendarex.lockscreen12.service.MusicControlService;
import com.fendarex.lockscreen12.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class ServicePermissions {
    public static List<NotificationPermission> getServicePermissions(Context context) {
        List<NotificationPermission> items = new ArrayList<>();

        items.add(new NotificationPermission(NotificationService.class, context.getResources().getString(R.string.notification_service_name)));
        items.add(new NotificationPermission(MusicControlService.class, context.getResources().getString(R.string.music_control_service_name)));

        return items;
    }
}
