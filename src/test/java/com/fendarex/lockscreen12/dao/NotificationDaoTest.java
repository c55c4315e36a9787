/*
 * Drives the NotificationDao singleton against a Robolectric application. It checks how
 * notifications are kept in two tables, a current one and an outmoded one, chosen by the boolean
 * passed to each call. It also covers deleting a single notification, the cancel broadcasts sent
 * when a package's group is cleared, the package-to-label map, and the app list that keeps each
 * package once. Every test starts from the rows saved in setUp, and each later step reads back
 * through the same DAO.
 */
package com.fendarex.lockscreen12.dao;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fendarex.lockscreen12.model.App;
import com.fendarex.lockscreen12.model.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationDao through NotificationProvider: what NotificationService stores is what the lock
 * screen lists read back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {

    private Application context;
    private NotificationDao dao;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The DAO is a singleton that every test shares, so setUp rewrites both tables each time;
        // saving replaces a whole table, which gives every test the same five rows.
        dao = NotificationDao.getInstance();
        // The Notification arguments are package, app name, content, title, post time and
        // clearable, as the asserts below read them back; false selects the current table.
        dao.saveNotifications(context, Arrays.asList(
                new Notification("com.example.mail", "Mail", "body 1", "title 1", 1000L, true),
                new Notification("com.example.mail", "Mail", "body 3", "title 3", 3000L, false),
                new Notification("com.example.chat", "Chat", "hi", "Ann", 2000L, true)), false);
        // True selects the outmoded table, which holds one mail row (500) and one chat row (400),
        // separate from the three current rows.
        dao.saveNotifications(context, Arrays.asList(
                new Notification("com.example.mail", "Mail", "old", "old title", 500L, true),
                new Notification("com.example.chat", "Chat", "old hi", "Bob", 400L, true)), true);
    }

    @Test
    public void savedNotificationsComeBackPerTableNewestFirst() {
        // The mail rows come back newest first, so 3000 comes before 1000, and every stored field
        // survives the round trip, including a clearable flag of false.
        List<Notification> mail = dao.queryNotificationsByPackage(context, false, "com.example.mail");
        assertEquals(2, mail.size());
        assertEquals(3000L, mail.get(0).getPostTime());
        assertEquals("title 3", mail.get(0).getTitle());
        assertEquals("body 3", mail.get(0).getContent());
        assertEquals("Mail", mail.get(0).getAppName());
        assertEquals(false, mail.get(0).isClearable());
        assertEquals(1000L, mail.get(1).getPostTime());
        assertEquals(true, mail.get(1).isClearable());

        List<Notification> outmoded = dao.queryNotificationsByPackage(context, true, "com.example.mail");
        assertEquals(1, outmoded.size());
        assertEquals("old title", outmoded.get(0).getTitle());

        // saving again replaces the whole table
        dao.saveNotifications(context, Arrays.asList(
                new Notification("com.example.chat", "Chat", "new", "Cy", 5000L, true)), false);
        // Replacing the current table with one chat row leaves the outmoded table's two rows
        // untouched.
        assertEquals(1, dao.getNotifications(context, false).size());
        assertEquals(2, dao.getNotifications(context, true).size());
    }

    @Test
    public void distinctPackagesComeWithTheirAppLabels() {
        install("com.example.mail", "Mail App");
        install("com.example.chat", "Chat App");

        // The result holds two parallel lists under the keys "pkn" and "name"; the labels come
        // from the package manager, so "Mail App" is returned rather than the stored "Mail".
        HashMap<String, List<String>> map = dao.getAppNamesAndPackages(context, false);
        List<String> packages = map.get("pkn");
        List<String> names = map.get("name");
        assertEquals(2, packages.size());
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail", "com.example.chat")), new HashSet<>(packages));
        // Order is not fixed, so the test compares only the pairing by index between a package and
        // its label.
        assertEquals(packages.indexOf("com.example.mail"), names.indexOf("Mail App"));
        assertEquals(packages.indexOf("com.example.chat"), names.indexOf("Chat App"));
    }

    @Test
    public void deleteRemovesOnlyTheMatchingNotification() {
        // A notification is matched by package and post time within one table, so the outmoded
        // mail row at 500 and the chat row both remain.
        dao.deleteNotification(context, "com.example.mail", 3000L, false);

        List<Notification> mail = dao.queryNotificationsByPackage(context, false, "com.example.mail");
        assertEquals(1, mail.size());
        assertEquals(1000L, mail.get(0).getPostTime());
        assertEquals(1, dao.queryNotificationsByPackage(context, true, "com.example.mail").size());
        assertEquals(1, dao.queryNotificationsByPackage(context, false, "com.example.chat").size());
    }

    @Test
    public void clearingAGroupSendsCancelBroadcastsForThatPackageOnly() {
        dao.cancelNotificationsForPackage(context, "com.example.mail");

        Set<Long> cancelled = new HashSet<>();
        // Robolectric records every broadcast sent; only those whose action is the app's package
        // name plus ".notification.cancel" are counted here.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ((context.getPackageName() + ".notification.cancel").equals(intent.getAction())) {
                assertEquals("com.example.mail", intent.getStringExtra("pack_name"));
                // A missing post_time extra would read as 0, which could never match a stored
                // time.
                cancelled.add(intent.getLongExtra("post_time", 0));
            }
        }
        // Only the outmoded mail row at 500 is required to be among the cancelled ones.
        assertTrue(cancelled.contains(500L));
    }

    @Test
    public void anAppIsStoredOnce() {
        // Both calls use the same package, so the second insert is ignored and the first name
        // "Mail" is kept.
        dao.insertAppIfAbsent(context, new App("com.example.mail", "Mail", "com.example.mail"));
        dao.insertAppIfAbsent(context, new App("com.example.mail", "Mail 2", "com.example.mail"));

        List<App> apps = dao.getAppList(context);
        assertEquals(1, apps.size());
        assertEquals("Mail", apps.get(0).getName());

        dao.deleteApp(context, "com.example.mail");
        assertEquals(0, dao.getAppList(context).size());
    }

    /**
     * Registers a fake installed package whose nonLocalizedLabel the package manager returns as
     * its label without any string resources.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
