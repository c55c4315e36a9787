/*
 * Checks how NotificationHelper turns Notification models into GraceItem rows, with a
 * GraceGroupItem day header ahead of the GraceNotificationItem rows for that day, and how it
 * labels a post's age. Buckets follow local days, so before each test the default zone is set to a
 * GMT offset in which it is about noon, which keeps "a few minutes ago" on today and the fixed day
 * offsets clear of midnight; the original zone is restored afterwards.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.model.GraceGroupItem;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.GraceNotificationItem;
import com.fendarex.lockscreen12.model.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    /** Day buckets are local days: run in a zone where it is now about noon. */
    @Before
    public void middayHere() {
        // For example, at 15:00 UTC the offset is 12 − 15 = −3 and the zone is "GMT-3", where it
        // is 12:00; the minutes are left as they are, so local time lies between 12:00 and 12:59.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static long startOfToday() {
        // Midnight at the start of today, in the default zone set for the test.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static Notification posted(String pkg, long postTime) {
        return new Notification(pkg, pkg, "text", "title", postTime, true);
    }

    @Test
    public void groupedNotificationsFollowTheirDayHeaderNewestFirst() {
        long now = System.currentTimeMillis();
        Notification today1 = posted("a", now - MINUTE);
        Notification today2 = posted("b", now - 2 * MINUTE);
        // Twelve hours before today's midnight is noon yesterday.
        Notification yesterday = posted("c", startOfToday() - 12 * HOUR);
        Notification old = posted("d", now - 10 * DAY);

        // The input is a mutable ArrayList in mixed order; the output must come back newest first.
        List<GraceItem> items = NotificationHelper.groupNotifications(context,
                new ArrayList<>(Arrays.asList(old, today2, yesterday, today1)), true);

        // Three headers (today, yesterday, and the older weekday bucket) plus four rows.
        assertEquals(7, items.size());
        assertHeader(items.get(0), context.getString(R.string.ios11_notification_earlier_today));
        assertEquals(today1, ((GraceNotificationItem) items.get(1)).getNotification());
        assertEquals(today2, ((GraceNotificationItem) items.get(2)).getNotification());
        assertHeader(items.get(3), context.getString(R.string.ios11_notification_earlier_yesterday));
        assertEquals(yesterday, ((GraceNotificationItem) items.get(4)).getNotification());
        // everything older than five days before yesterday lands in the last bucket, named by weekday
        Calendar sixDaysAgo = Calendar.getInstance();
        sixDaysAgo.setTimeInMillis(now - 6 * DAY);
        String[] weekdays = context.getResources().getStringArray(R.array.week_names);
        // The ten-day-old post is listed under the weekday of six days ago, the last bucket.
        assertHeader(items.get(5), weekdays[sixDaysAgo.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(old, ((GraceNotificationItem) items.get(6)).getNotification());
    }

    @Test
    public void ungroupedNotificationsAreAFlatNewestFirstList() {
        long now = System.currentTimeMillis();
        List<GraceItem> items = NotificationHelper.groupNotifications(context,
                new ArrayList<>(Arrays.asList(posted("a", now - 30 * DAY), posted("b", now))), false);

        assertEquals(2, items.size());
        assertEquals("b", ((GraceNotificationItem) items.get(0)).getNotification().getPackageName());
        assertEquals("a", ((GraceNotificationItem) items.get(1)).getNotification().getPackageName());
        // Rows in the flat, ungrouped list carry priority -1.
        assertEquals(-1, items.get(0).getPriority());
    }

    @Test
    public void todaysPostsShowTheirAgeAndOlderOnesAClockTime() {
        long now = System.currentTimeMillis();

        // 10 s old reads as "now"; 5 min 10 s reads "5" plus the minutes suffix, so partial
        // minutes are dropped; 2 h 1 min reads "2" plus the hours suffix.
        assertEquals(context.getString(R.string.notification_time_now),
                NotificationHelper.formatTimeAgo(context, now - 10 * 1000L));
        assertEquals("5" + context.getString(R.string.notification_time_minutes),
                NotificationHelper.formatTimeAgo(context, now - 5 * MINUTE - 10 * 1000L));
        assertEquals("2" + context.getString(R.string.notification_time_hours),
                NotificationHelper.formatTimeAgo(context, now - 2 * HOUR - MINUTE));

        // 21:00 yesterday is past today's start, so it shows the short clock time instead of an
        // age.
        long yesterday = startOfToday() - 3 * HOUR;
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(yesterday)),
                NotificationHelper.formatTimeAgo(context, yesterday));
    }

    private static void assertHeader(GraceItem item, String title) {
        assertTrue(item instanceof GraceGroupItem);
        assertEquals(title, ((GraceGroupItem) item).getTitle());
    }
}
