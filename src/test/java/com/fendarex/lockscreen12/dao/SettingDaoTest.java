/*
 * Exercises SettingDao's static load and save calls on a fresh Robolectric database. It covers the
 * defaults returned when nothing is stored, a round trip of every preference field, an update that
 * overwrites earlier values, slide texts kept one per theme id, and a single stored wallpaper.
 * assertSettings compares all thirteen preference fields in the order the SettingPreferences
 * constructor takes them.
 */
package com.fendarex.lockscreen12.dao;

import android.content.Context;

import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEmptyDatabaseGivesTheDefaults() {
        SettingPreferences p = SettingDao.loadPreferences(context);
        // In order: lock on, theme 0, passcode off, foreground on, notification click on, empty
        // passcode, vibration off, unlock sound off, 24-hour on, battery percentage on, empty
        // carrier, private notifications off, music control on.
        assertSettings(p, true, 0, false, true, true, "", false, false, true, true, "", false, true);
        // Before any wallpaper is saved, loadWallpaper returns null rather than an empty item.
        assertNull(SettingDao.loadWallpaper(context));
        assertTrue(SettingDao.loadSlideTexts(context).isEmpty());
    }

    @Test
    public void everySavedFieldIsLoadedBackAndASecondSaveReplacesIt() {
        // The constructor arguments follow the same order as assertSettings, and every value
        // differs from its default so that no field can pass by accident.
        SettingDao.savePreferences(context, new SettingPreferences(false, 2, true,
                false, false, "1234", true, true, false, false, "Carrier X", true, false));
        assertSettings(SettingDao.loadPreferences(context),
                false, 2, true, false, false, "1234", true, true, false, false, "Carrier X", true, false);

        // Saving again must update the stored preferences rather than add a second record; only
        // the theme and the carrier change, and an empty carrier has to overwrite "Carrier X".
        SettingPreferences p = SettingDao.loadPreferences(context);
        p.setUsingThemeIndex(1);
        p.setCarrier("");
        SettingDao.savePreferences(context, p);
        assertSettings(SettingDao.loadPreferences(context),
                false, 1, true, false, false, "1234", true, true, false, false, "", true, false);
    }

    @Test
    public void slideTextIsKeptOncePerTheme() {
        SettingDao.saveSlideText(context, new SettingThemePreferences(0, "open"));
        SettingDao.saveSlideText(context, new SettingThemePreferences(2, "go"));
        // This is the second text for theme 0, so it replaces "open" and the table keeps two rows,
        // one for theme 0 and one for theme 2.
        SettingDao.saveSlideText(context, new SettingThemePreferences(0, "hello"));

        List<SettingThemePreferences> texts = SettingDao.loadSlideTexts(context);
        assertEquals(2, texts.size());
        for (SettingThemePreferences t : texts) {
            assertEquals(t.getThemeId() == 0 ? "hello" : "go", t.getSlideText());
        }
    }

    @Test
    public void theLastSavedWallpaperWins() {
        SettingDao.saveWallpaper(context, new WallpaperItem("wps/one.jpg", 100L));
        // The second save replaces the first, so both the url and the timestamp come from the
        // later item.
        SettingDao.saveWallpaper(context, new WallpaperItem("wallpaper", 200L));

        WallpaperItem item = SettingDao.loadWallpaper(context);
        assertEquals("wallpaper", item.getUrl());
        assertEquals(200L, item.getTimestamp());
    }

    private static void assertSettings(SettingPreferences p, boolean lockEnabled, int themeIndex,
                                       boolean passCodeEnabled, boolean foreground, boolean notificationClick,
                                       String passCode, boolean vibration, boolean unlockSound,
                                       boolean twentyFour, boolean batteryPercentage, String carrier,
                                       boolean privateNotification, boolean musicControl) {
        assertEquals(lockEnabled, p.isLockEnabled());
        assertEquals(themeIndex, p.getUsingThemeIndex());
        assertEquals(passCodeEnabled, p.isPassCodeEnabled());
        assertEquals(foreground, p.isForeground());
        assertEquals(notificationClick, p.isNotificationClickEnabled());
        assertEquals(passCode, p.getPassCodeValues());
        assertEquals(vibration, p.isVibration());
        assertEquals(unlockSound, p.isUnlockSound());
        assertEquals(twentyFour, p.isTwentyFourFormat());
        assertEquals(batteryPercentage, p.isBatteryPercentage());
        assertEquals(carrier, p.getCarrier());
        assertEquals(privateNotification, p.isPrivateNotification());
        assertEquals(musicControl, p.isMusicControlEnabled());
    }
}
