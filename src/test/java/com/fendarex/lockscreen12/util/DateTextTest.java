/*
 * Checks DateText's clock and date strings against values built here from Calendar and the app's
 * week_names and month_names arrays, under the default, Spanish and Japanese resource qualifiers,
 * so that each locale's word order and spacing is fixed exactly.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;

import com.Ilock.Ios10.Iphonelockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateTextTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clockShowsTwentyFourHoursOrTwelveWithoutLeadingZero() {
        // Readings taken before and after DateText is built bracket it, so the check still passes
        // if a minute boundary falls in between.
        Calendar before = Calendar.getInstance();
        DateText dateText = new DateText(context);
        String time24 = dateText.getTime24h();
        String time12 = dateText.getTime12h();
        Calendar after = Calendar.getInstance();

        assertTrue(time24, time24.equals(clock24(before)) || time24.equals(clock24(after)));
        assertTrue(time12, time12.equals(clock12(before)) || time12.equals(clock12(after)));
    }

    @Test
    public void dateReadsWeekdayMonthDayInEnglish() {
        DateText dateText = new DateText(context);
        // The English form has two spaces after the comma, for example "Tuesday,  March 5".
        assertEquals(weekday() + ",  " + month() + " " + day(), dateText.getFullDate());
    }

    @Test
    @Config(qualifiers = "es")
    public void dateReadsWeekdayDayDeMonthInSpanish() {
        DateText dateText = new DateText(context);
        assertEquals(weekday() + "  " + day() + " de " + month(), dateText.getFullDate());
    }

    @Test
    @Config(qualifiers = "ja")
    public void dateReadsMonthDayWeekdayInJapanese() {
        DateText dateText = new DateText(context);
        assertEquals(month() + day() + "日" + weekday(), dateText.getFullDate());
    }

    private static String clock24(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static String clock12(Calendar c) {
        // Calendar.HOUR runs 0 to 11, and 0 is shown as 12, so 00:05 reads "12:05" and 13:07 reads
        // "1:07", with no leading zero on the hour.
        int hour = c.get(Calendar.HOUR);
        return String.format("%d:%02d", hour == 0 ? 12 : hour, c.get(Calendar.MINUTE));
    }

    private String weekday() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array from Sunday;
        // MONTH is already zero-based.
        return context.getResources().getStringArray(R.array.week_names)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    private String month() {
        return context.getResources().getStringArray(R.array.month_names)[Calendar.getInstance().get(Calendar.MONTH)];
    }

    private static String day() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
