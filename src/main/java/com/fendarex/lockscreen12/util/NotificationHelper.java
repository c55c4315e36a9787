/*
 * Turns status-bar notifications into the app's Notification model, arranges them into GraceItem
 * rows, and compares notifications and rows for identity. toNotifications looks up app labels once
 * and maps each StatusBarNotification through buildNotification. groupNotifications sorts by post
 * time, then either wraps each notification as an ungrouped row or drops it into one of seven day
 * buckets, flattens the non-empty buckets, and has sortItems order the result. formatTimeAgo shows
 * a relative age for today and a clock time otherwise. Every method is static and none keeps
 * state.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.model.App;
import com.fendarex.lockscreen12.model.GraceGroupItem;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.GraceNotificationItem;
import com.fendarex.lockscreen12.model.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class NotificationHelper {

    /**
     * Epoch milliseconds of 00:00:00 today in the default time zone; both day calculations below
     * measure from it.
     */
    private static long startOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Only times after the start of today get a relative age, in the largest whole unit. Posted 2
     * h 10 min ago, minutes is 130 and hours is 2, giving "2" plus notification_time_hours. Future
     * times give negative counts and fall through to notification_time_now. Earlier times print as
     * a short clock time in the default locale, with no date.
     */
    public static String formatTimeAgo(Context context, long timeInMillis) {
        long dayDiff = startOfToday() - timeInMillis;
        String res;

        if (dayDiff < 0) {
            long diff = System.currentTimeMillis() - timeInMillis;
            try {
                int minutes = (int) (diff / (1000 * 60));
                int days = (int) (diff / (1000 * 60 * 60 * 24));
                int hours = (int) (diff / (1000 * 60 * 60));

                if (days > 0) {
                    res = days + "" + context.getResources().getString(R.string.notification_time_days);
                } else if (hours > 0) {
                    res = hours + "" + context.getResources().getString(R.string.notification_time_hours);
                } else if (minutes > 0) {
                    res = minutes + "" + context.getResources().getString(R.string.notification_time_minutes);
                } else {
                    res = context.getResources().getString(R.string.notification_time_now);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                res = "";
            }
        } else {
            java.text.DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
            res = df.format(new Date(timeInMillis));
        }

        return res;
    }

    /**
     * Produces one Notification per input, in the same order. The app list from NotificationDao
     * serves every lookup and is emptied before returning.
     */
    public static List<Notification> toNotifications(Context context, List<StatusBarNotification> statusBarNotifications) {
        List<Notification> notifications = new ArrayList<>();

        List<App> appList = NotificationDao.getInstance().getAppList(context);

        for (int i = 0; i < statusBarNotifications.size(); i++) {
            Notification item = buildNotification(appList, statusBarNotifications.get(i));
            notifications.add(item);
        }

        appList.clear();

        return notifications;
    }

    public static List<GraceItem> groupNotifications(Context context, List<Notification> notifications, boolean group) {

        // Sorts the caller's list in place, newest first, so each bucket receives its rows newest
        // first.
        sortByPostTimeDesc(notifications);

        List<GraceItem> items = new ArrayList<>();

        if (!group) {
            for (Notification n : notifications) {
                // Ungrouped rows get -1 as their first argument, where grouped rows get their
                // bucket's priority.
                items.add(new GraceNotificationItem(-1, n.getPostTime(), n));
            }
        } else {
            List<GraceGroupItem> buckets = new ArrayList<>();

            long now = System.currentTimeMillis();
            long todayMills = startOfToday();
            // todayEnd is the last millisecond of today, and bucket k receives todayEnd minus k
            // days. Even 6 days, 518,400,000 ms, fits in int arithmetic.
            long todayEnd = todayMills + 1000 * 60 * 60 * 24 - 1;

            // Bucket index k is passed first. Bucket 0 is today, 1 is yesterday, and 2 to 6 are
            // named by the weekday of now minus that many days.
            buckets.add(new GraceGroupItem(0, todayEnd, context.getResources().getString(R.string.ios11_notification_earlier_today)));
            buckets.add(new GraceGroupItem(1, todayEnd - 1000 * 60 * 60 * 24, context.getResources().getString(R.string.ios11_notification_earlier_yesterday)));
            buckets.add(new GraceGroupItem(2, todayEnd - 1000 * 60 * 60 * 24 * 2, weekdayName(context, now - 1000 * 60 * 60 * 24 * 2)));
            buckets.add(new GraceGroupItem(3, todayEnd - 1000 * 60 * 60 * 24 * 3, weekdayName(context, now - 1000 * 60 * 60 * 24 * 3)));
            buckets.add(new GraceGroupItem(4, todayEnd - 1000 * 60 * 60 * 24 * 4, weekdayName(context, now - 1000 * 60 * 60 * 24 * 4)));
            buckets.add(new GraceGroupItem(5, todayEnd - 1000 * 60 * 60 * 24 * 5, weekdayName(context, now - 1000 * 60 * 60 * 24 * 5)));
            buckets.add(new GraceGroupItem(6, todayEnd - 1000 * 60 * 60 * 24 * 6, weekdayName(context, now - 1000 * 60 * 60 * 24 * 6)));

            for (Notification n : notifications) {
                // Anything posted after the start of today has a negative dayDiff and lands in
                // bucket 0. Otherwise the whole days before midnight, plus one, choose the bucket.
                // Posted 9 h before today's midnight gives 0 + 1, which is yesterday; 30 h before
                // gives 1 + 1, which is bucket 2.
                long dayDiff = todayMills - n.getPostTime();

                try {
                    int bucketIndex = 0;
                    if (dayDiff < 0) {
                        bucketIndex = 0;
                    } else {
                        bucketIndex = (int) (dayDiff / (1000 * 60 * 60 * 24));
                        bucketIndex += 1;
                    }

                    // older notifications go into the last bucket
                    if (bucketIndex >= buckets.size()) {
                        bucketIndex = buckets.size() - 1;
                    }

                    GraceGroupItem gItem = buckets.get(bucketIndex);

                    gItem.addItem(new GraceNotificationItem(gItem.getPriority(), n.getPostTime(), n));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Buckets with no rows are dropped. Each remaining bucket adds its notification rows,
            // has removeAllItems called, and is then added itself as a header row.
            Iterator<GraceGroupItem> iterator = buckets.iterator();
            while (iterator.hasNext()) {
                GraceGroupItem gItem = iterator.next();

                if (gItem == null) {
                    continue;
                }

                if (gItem.getItems().size() <= 0) {
                    iterator.remove();
                    continue;
                }

                items.addAll(gItem.getItems());
                gItem.removeAllItems();

                items.add(gItem);
            }
        }

        sortItems(items);

        return items;
    }

    /**
     * Sorts a new list and leaves the caller's order untouched; the GraceItem objects are shared,
     * not copied.
     */
    public static List<GraceItem> copyAndSort(List<GraceItem> items) {
        List<GraceItem> newItems = new ArrayList<>();
        newItems.addAll(items);

        sortItems(newItems);

        return newItems;
    }

    /**
     * The same package name and post time mean the same notification; key, id and tag are not
     * compared. A null argument throws inside the try and is logged, giving false.
     */
    public static boolean isSameNotification(StatusBarNotification s1, StatusBarNotification s2) {
        try {
            if (TextUtils.equals(s1.getPackageName(), s2.getPackageName())
                    && s1.getPostTime() == s2.getPostTime())
                return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    /**
     * Notification rows match when type, priority, post time and package name agree and both carry
     * a notification. Header rows match on priority alone. A notification row never matches a
     * header row.
     */
    public static boolean isSameItem(GraceItem g1, GraceItem g2) {
        if (g1 instanceof GraceNotificationItem && g2 instanceof GraceNotificationItem) {
            GraceNotificationItem i1 = (GraceNotificationItem) g1;
            GraceNotificationItem i2 = (GraceNotificationItem) g2;

            if (i1.getType() == i2.getType() && i1.getNotification() != null && i2.getNotification() != null)
                if (i1.getPriority() == i2.getPriority() &&
                        i1.getNotification().getPostTime() == i2.getNotification().getPostTime() &&
                        TextUtils.equals(i1.getNotification().getPackageName(), i2.getNotification().getPackageName()))
                    return true;
        }

        if (g1 instanceof GraceGroupItem && g2 instanceof GraceGroupItem) {
            return g1.getPriority() == g2.getPriority();
        }

        return false;
    }

    /**
     * Linear scan that stops at the first match; an empty list gives false.
     */
    public static boolean containsNotification(List<StatusBarNotification> notificationList, StatusBarNotification item) {
        for (StatusBarNotification n : notificationList) {
            if (isSameNotification(item, n)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsItem(List<GraceItem> items, GraceItem item) {
        for (GraceItem g : items) {
            if (isSameItem(g, item)) {
                return true;
            }
        }

        return false;
    }

    // ---------- Private methods ------------------------------------------------------------------
    private static Notification buildNotification(List<App> appList, StatusBarNotification statusBarNotification) {
        String appName = statusBarNotification.getPackageName();
        long postTime = statusBarNotification.getPostTime();

        String title = "";
        String text = "";

        for (int i = 0; i < appList.size(); i++) {
            if (TextUtils.equals(appList.get(i).getPackageName(), statusBarNotification.getPackageName())) {
                appName = appList.get(i).getName();
                break;
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (statusBarNotification.getNotification() != null &&
                    statusBarNotification.getNotification().tickerText != null) {
                text = statusBarNotification.getNotification().tickerText.toString();
            }
        } else {
            title = Objects.toString(statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE), null);
            text = Objects.toString(statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT), null);
        }

        if (TextUtils.equals("", appName)) {
            appName = statusBarNotification.getPackageName();
        }

        return new Notification(statusBarNotification.getPackageName(), appName, text, title, postTime, statusBarNotification.isClearable());
    }

    /**
     * Applies the weekday lookup of DateText to time t: DAY_OF_WEEK minus 1 makes Sunday 0, and a
     * week_names array not of length 7 yields an empty string.
     */
    private static String weekdayName(Context context, long t) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);

        int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        try {
            String[] weekdays = context.getResources().getStringArray(R.array.week_names);

            if (weekday < 0) {
                weekday = 0;
            }

            if (weekdays.length != 7 || weekday < 0) {
                return "";
            }

            if (weekday >= weekdays.length) {
                return "";
            }

            return weekdays[weekday];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return "";
    }

    /**
     * Puts lower priority first, so ungrouped rows at -1 come before buckets 0 to 6 in order;
     * equal priorities put the larger timestamp first.
     */
    private static void sortItems(List<GraceItem> items) {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                GraceItem i1 = (GraceItem) o1;
                GraceItem i2 = (GraceItem) o2;

                if (i1.getPriority() == i2.getPriority()) {
                    return Long.compare(i2.getTimestamp(), i1.getTimestamp());
                }

                return i1.getPriority() - i2.getPriority();
            }
        });
    }

    private static void sortByPostTimeDesc(List<Notification> items) {
        Collections.sort(items, (n1, n2) -> {
            return Long.compare(n2.getPostTime(), n1.getPostTime());
        });
    }
}
