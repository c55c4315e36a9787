/*
 * Builds display strings for the current date and time. Month and weekday names come from
 * string-array resources indexed by Calendar fields, and getFullDate joins them with the day
 * number in an order chosen by the device language. Every getter reads the clock afresh and caches
 * nothing.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateText {

    private Context context;

    public DateText(Context context) {
        this.context = context;
    }

    /**
     * Calendar.MONTH counts from 0 for January, so it indexes month_names directly. An array too
     * short for the month throws, and that is logged and turned into an empty string.
     */
    public String getMonthName() {
        try {
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            String[] months = context.getResources().getStringArray(R.array.month_names);

            return months[currentMonth];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return "";
    }

    public String getDayOfMonth() {
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        return dayOfMonth + "";
    }

    /**
     * The language code is tested with endsWith, and codes without a branch use the last order;
     * with English names that gives "Friday,  March 5". Korean gives the month, a space, the day
     * plus 일, two spaces and the weekday.
     */
    public String getFullDate() {
        String lang = context.getResources().getConfiguration().locale.getLanguage();

        if (lang.endsWith("zh")) {
            return getMonthName() + getDayOfMonth() + "日  " + getWeekdayName();
        } else if (lang.endsWith("ko")) {
            return getMonthName() + " " + getDayOfMonth() + "일  " + getWeekdayName();
        } else if (lang.endsWith("pt")) {
            return getWeekdayName() + ",  " + getDayOfMonth() + " de " + getMonthName();
        } else if (lang.endsWith("es")) {
            return getWeekdayName() + "  " + getDayOfMonth() + " de " + getMonthName();
        } else if (lang.endsWith("ja")) {
            return getMonthName() + getDayOfMonth() + "日" + getWeekdayName();
        } else if (lang.endsWith("th")) {
            return getWeekdayName() + " " + getDayOfMonth() + " " + getMonthName();
        }

        return getWeekdayName() + ",  " + getMonthName() + " " + getDayOfMonth();
    }

    public String getWeekdayName() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0–6 and week_names
        // must start with Sunday. An array not of length 7 yields an empty string.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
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
     * The hh pattern pads the hour to two digits and adds no AM/PM marker, so 09:05 becomes "9:05"
     * once the first character is cut, while 12:30 is returned as is.
     */
    public String getTime12h() {
        SimpleDateFormat df12h = new SimpleDateFormat("hh:mm", Locale.getDefault());

        String res = df12h.format(new Date());
        try {
            char[] parts = res.toCharArray();

            // drop the leading zero of the hour
            if ("0".equals("" + parts[0])) {
                String s = "";
                for (int i = 1; i < parts.length; i++) {
                    s += parts[i];
                }
                return s;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return res;
    }

    /**
     * HH gives hours 00–23 with zero padding, e.g. "07:45".
     */
    public String getTime24h() {
        SimpleDateFormat df24h = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return df24h.format(new Date());
    }
}
