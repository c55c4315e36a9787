/*
 * Drives the notification listener and the app-icon cache through Robolectric, with Device helpers
 * doing setup, posting and idling, and reads the results back from NotificationDao, the overlay
 * view and the listener's active notifications. The first test is one long scenario in which each
 * step relies on what the earlier ones left: the keyguard is started and the screen turned off
 * before posts are expected on the overlay, and every check after a broadcast comes only after
 * Device.idle. The second test installs and removes packages and replays ObserverReceiver by hand
 * to follow the cached icon files and the app rows.
 */
package com.fendarex.lockscreen12.service;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;

import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.receivers.ObserverReceiver;
import com.fendarex.lockscreen12.util.AppIconCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationService as an enabled notification listener: what it stores, what the lock screen
 * lists, what the view and cancel broadcasts do, and the app icons the rows draw from (cached at
 * start, kept in step by ObserverReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = Device.app();

    /** The view shows this text somewhere among its visible descendants. */
    static boolean showsText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any descendant whose text contains
        // the string, ignoring case, so "Hello" would also match a row reading "hello there".
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private List<String> storedTitles(boolean outmoded) {
        // The outmoded flag is passed straight to NotificationDao; the scenario reads both the
        // false and the true list to show that a removed post is in neither.
        return NotificationDao.getInstance().getNotifications(app, outmoded).stream().map(Notification::getTitle).collect(Collectors.toList());
    }

    private static boolean active(NotificationService listener, StatusBarNotification sbn) {
        // Posts are compared by key rather than by object, since getActiveNotifications hands back
        // StatusBarNotification objects that need not be the ones that were posted.
        return Arrays.stream(listener.getActiveNotifications()).anyMatch(shown -> shown.getKey().equals(sbn.getKey()));
    }

    @Test
    public void notificationsAreStoredListedOpenedAndCancelled() {
        Device.grantAll();
        Device.startKeyguard();
        NotificationService listener = Device.startNotificationListener();
        Device.screenOff();
        // Every post time is an offset from this one reading, so each post gets its own distinct,
        // ordered time; the view and cancel broadcasts name a post only by package and post time.
        long now = System.currentTimeMillis();
        // its app styles the title and the text
        StatusBarNotification mail = Device.post(listener, "com.example.mail", 1, Html.fromHtml("<b>Hello</b>", Html.FROM_HTML_MODE_LEGACY),
                Html.fromHtml("<i>First mail</i>", Html.FROM_HTML_MODE_LEGACY), now - 60000);
        // This post carries the app's own package; the stored list afterwards holds only "Hello",
        // which shows the listener keeps the app's own notifications out of the store.
        android.app.Notification own = new android.app.Notification.Builder(app, "default")
                .setSmallIcon(com.Ilock.Ios10.Iphonelockscreen.R.drawable.icon).setContentTitle("Own").build();
        listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), 7, null, 0, 0,
                own, Process.myUserHandle(), null, now));
        Device.idle();
        // The stored title is plain "Hello": the bold markup built by Html.fromHtml does not
        // survive into the stored model.
        assertEquals("[Hello]", storedTitles(false).toString());
        assertTrue(showsText(Device.overlay(), "Hello"));

        // Viewing a post starts an activity in that post's package and, with default settings,
        // leaves the keyguard unlocked.
        NotificationService.sendViewBroadcast(app, "com.example.mail", mail.getPostTime());
        Device.idle();
        assertEquals("com.example.mail", shadowOf(app).getNextStartedActivity().getPackage());
        assertFalse(KeyguardServiceTest.locked());

        // With the private-notification setting on, viewing a post still starts its app, but the
        // keyguard stays locked; the screen is turned off first so that the lock is back on.
        KeyguardServiceTest.settings(p -> p.setPrivateNotification(true));
        Device.screenOff();
        StatusBarNotification chat = Device.post(listener, "com.example.chat", 2, "Bob", "Hi", now - 30000);
        NotificationService.sendViewBroadcast(app, "com.example.chat", chat.getPostTime());
        Device.idle();
        assertEquals("com.example.chat", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(KeyguardServiceTest.locked());

        StatusBarNotification first = Device.post(listener, "com.example.mail", 3, "One", "1", now - 3000);
        StatusBarNotification second = Device.post(listener, "com.example.mail", 4, "Two", "2", now - 2000);
        StatusBarNotification ongoing = Device.post(listener, "com.example.music", 5, "Song", "playing", now - 1000);
        // The music post is marked ongoing only after it is posted; its cancel broadcast then
        // leaves it active, while the plain mail post named by the next broadcast goes away and
        // also leaves the stored list.
        ongoing.getNotification().flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        NotificationService.sendCancelBroadcast(app, "com.example.music", ongoing.getPostTime());
        NotificationService.sendCancelBroadcast(app, "com.example.mail", first.getPostTime());
        Device.idle();
        assertFalse(active(listener, first));
        assertTrue(active(listener, second) && active(listener, ongoing));
        assertFalse(storedTitles(false).contains("One"));
        // The group cancel takes post times only, with no package; the ongoing post in the group
        // survives here too.
        NotificationService.sendCancelGroupBroadcast(app, new long[]{second.getPostTime(), ongoing.getPostTime()});
        Device.idle();
        assertFalse(active(listener, second));
        assertTrue(active(listener, ongoing));
        StatusBarNotification third = Device.post(listener, "com.example.mail", 6, "Three", "3", now);
        // Cancel-all has no helper here: it is a plain broadcast whose action is the package name
        // plus ".notification.cancel.all".
        app.sendBroadcast(new Intent(app.getPackageName() + ".notification.cancel.all"));
        Device.idle();
        assertFalse(active(listener, third));

        StatusBarNotification late = Device.post(listener, "com.example.mail", 8, "Late", "4", now + 1000);
        // This is read before any Device.idle, so the post is stored as soon as
        // onNotificationPosted returns.
        assertTrue(storedTitles(false).contains("Late"));
        listener.onNotificationRemoved(late);
        Device.idle();
        // A removal from the system side takes the post out of both the current and the outmoded
        // stored lists.
        assertFalse(storedTitles(false).contains("Late") || storedTitles(true).contains("Late"));
    }

    private List<String> appRows() {
        // Each row becomes "package=name", so a single contains check tests the package and its
        // label together.
        return NotificationDao.getInstance().getAppList(app).stream().map(row -> row.getPackageName() + "=" + row.getName()).collect(Collectors.toList());
    }

    private boolean iconCached(String pkg) {
        // File.length is 0 for a missing file, so this is true only when a non-empty icon file
        // exists at the cache path.
        return new File(AppIconCache.getIconPath(app, pkg)).length() > 0;
    }

    /** Android creates the manifest receiver for each package broadcast and hands it the intent. */
    private void packageBroadcast(String action, String pkg) {
        // The package name travels as the intent's data URI in the package: scheme, as it does in
        // real package broadcasts, and the idle that follows lets any work the receiver queues
        // finish before the checks.
        new ObserverReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
        Device.idle();
    }

    @Test
    public void iconsAndAppRowsFollowInstalledApps() {
        // Installed before the listener starts, so this icon, and the app's own, come from the
        // caching done at start.
        Device.install("com.example.mail");
        Device.startNotificationListener();
        assertTrue(iconCached("com.example.mail"));
        assertTrue(iconCached(app.getPackageName()));
        assertTrue(appRows().contains("com.example.mail=Mail"));

        Device.install("com.example.chat");
        // Installing alone writes no icon; only the added-package broadcast that follows does.
        assertFalse(iconCached("com.example.chat"));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        assertTrue(iconCached("com.example.chat"));
        // its icon keeps its transparent corners, as the icons cached at start do
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(AppIconCache.getIconPath(app, "com.example.chat")).getPixel(0, 0)));
        assertTrue(appRows().contains("com.example.chat=Chat"));

        // The removed-package broadcast deletes both the icon file and the app row.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat");
        assertFalse(iconCached("com.example.chat"));
        assertFalse(appRows().contains("com.example.chat=Chat"));

        // an icon with no size of its own (a plain colour) can't be drawn; the app still gets its row
        Device.install("com.example.flat");
        // A ColorDrawable reports an intrinsic width and height of -1, so there is no size to draw
        // a bitmap at.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.flat", new ColorDrawable(Color.RED));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.flat");
        assertTrue(appRows().contains("com.example.flat=Flat"));
    }
}
