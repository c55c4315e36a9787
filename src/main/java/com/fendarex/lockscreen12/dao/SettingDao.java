/*
 * Reads and writes the lock screen's stored settings through SettingDatabaseHelper: one
 * preferences row, one wallpaper row, and one slide-text row per theme id. Each static method
 * builds its own helper, opens the database and runs a query, then in finally closes the cursor
 * and afterwards the database, so no connection is kept open between calls. Save methods first
 * select to decide between update and insert, which gives upsert behaviour without a unique
 * constraint. Exceptions are printed and swallowed, so callers get defaults, null or an empty list
 * rather than an exception, and a failed save leaves the earlier data in place.
 */
package com.fendarex.lockscreen12.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemePreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

import static com.fendarex.lockscreen12.dao.SettingDatabaseHelper.*;

public class SettingDao {
    /**
     * Returns the first preferences row, or a built-in default set when the table is empty or
     * reading throws.
     */
    public static SettingPreferences loadPreferences(Context context) {
        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        SettingPreferences settingPreferences = null;

        try {
            c = db.rawQuery("select * from " + TABLE_PREFERENCES, null);

            // Only the first row is read; savePreferences updates every row at once, so the table
            // is kept to a single row.
            if (c != null && c.moveToNext()) {
                // savePreferences writes booleans, which SQLite stores as 1 or 0; getInt reads
                // them back as numbers, so > 0 turns 1 into true and 0 into false.
                boolean lockEnabled = c.getInt(c.getColumnIndex(FIELD_LOCK_ENABLED)) > 0;
                boolean foregroundEnabled = c.getInt(c.getColumnIndex(FIELD_FOREGROUND_ENABLED)) > 0;
                int usingThemeIndex = c.getInt(c.getColumnIndex(FIELD_USING_THEME_INDEX));
                boolean passCodeEnabled = c.getInt(c.getColumnIndex(FIELD_PASS_CODE_ENABLED)) > 0;


                boolean notificationClickEnabled = c.getInt(c.getColumnIndex(FIELD_NOTIFICATION_CLICK_ENABLED)) > 0;

                String passCodeValues = c.getString(c.getColumnIndex(FIELD_PASS_CODE_VALUES));

                boolean vibration = c.getInt(c.getColumnIndex(FIELD_VIBRATION)) > 0;

                boolean unlockSound = c.getInt(c.getColumnIndex(FIELD_UNLOCK_SOUND)) > 0;

                boolean twentyFourFormat = c.getInt(c.getColumnIndex(FIELD_TWENTY_FOUR_FORMAT)) > 0;

                boolean batteryPercentage = c.getInt(c.getColumnIndex(FIELD_BATTERY_PERCENTAGE)) > 0;

                String carrier = c.getString(c.getColumnIndex(FIELD_CARRIER));

                boolean privateNotification = c.getInt(c.getColumnIndex(FIELD_PRIVATE_NOTIFICATION)) > 0;

                boolean musicControlEnabled = c.getInt(c.getColumnIndex(FIELD_MUSIC_CONTROL_ENABLED)) > 0;

                // The read order differs from the constructor order: foregroundEnabled is passed
                // fourth, after passCodeEnabled. When adding a field, keep the argument positions
                // matching the SettingPreferences constructor.
                settingPreferences = new SettingPreferences(lockEnabled, usingThemeIndex, passCodeEnabled,
                        foregroundEnabled, notificationClickEnabled, passCodeValues, vibration, unlockSound, twentyFourFormat, batteryPercentage, carrier, privateNotification, musicControlEnabled);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Reached on an empty table or on any exception. The defaults are: lock on, theme 0, pass
        // code off with "" values, notification click on, vibration and unlock sound off, 24-hour
        // format and battery percentage on, carrier "", private notifications off and music
        // control on.
        if (settingPreferences == null) {
            boolean foregroundEnabled = false;
            // N_MR1 is API level 25, so the foreground flag defaults to true only on Android 7.1
            // and later; for example, it stays false on API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                foregroundEnabled = true;
            }
            settingPreferences = new SettingPreferences(true, 0, false,
                    foregroundEnabled, true, "", false, false, true, true, "", false, true);
        }
        return settingPreferences;
    }

    /**
     * Writes every field of settingPreferences as the single preferences row, creating that row on
     * the first save.
     */
    public static void savePreferences(Context context, SettingPreferences settingPreferences) {

        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put(SettingDatabaseHelper.FIELD_LOCK_ENABLED, settingPreferences.isLockEnabled());
            values.put(SettingDatabaseHelper.FIELD_USING_THEME_INDEX, settingPreferences.getUsingThemeIndex());
            values.put(SettingDatabaseHelper.FIELD_PASS_CODE_ENABLED, settingPreferences.isPassCodeEnabled());
            values.put(SettingDatabaseHelper.FIELD_FOREGROUND_ENABLED, settingPreferences.isForeground());
            values.put(SettingDatabaseHelper.FIELD_NOTIFICATION_CLICK_ENABLED, settingPreferences.isNotificationClickEnabled());
            values.put(SettingDatabaseHelper.FIELD_PASS_CODE_VALUES, settingPreferences.getPassCodeValues());
            values.put(SettingDatabaseHelper.FIELD_VIBRATION, settingPreferences.isVibration());
            values.put(SettingDatabaseHelper.FIELD_UNLOCK_SOUND, settingPreferences.isUnlockSound());
            values.put(SettingDatabaseHelper.FIELD_TWENTY_FOUR_FORMAT, settingPreferences.isTwentyFourFormat());
            values.put(SettingDatabaseHelper.FIELD_BATTERY_PERCENTAGE, settingPreferences.isBatteryPercentage());
            values.put(SettingDatabaseHelper.FIELD_CARRIER, settingPreferences.getCarrier());
            values.put(SettingDatabaseHelper.FIELD_PRIVATE_NOTIFICATION, settingPreferences.isPrivateNotification());
            values.put(SettingDatabaseHelper.FIELD_MUSIC_CONTROL_ENABLED, settingPreferences.isMusicControlEnabled());

            c = db.rawQuery("select * from " + TABLE_PREFERENCES, null);

            // If a row exists, update with a null where clause overwrites all rows; otherwise this
            // is the first save and a row is inserted.
            if (c != null && c.moveToNext()) {
                db.update(TABLE_PREFERENCES, values, null, null);
            } else {
                db.insert(TABLE_PREFERENCES, null, values);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Stores one slide text per theme id, replacing that theme's text if it is already saved.
     */
    public static void saveSlideText(Context context, SettingThemePreferences settingThemePreferences) {

        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put(SettingDatabaseHelper.FIELD_TEXT, settingThemePreferences.getSlideText());

            // The theme id goes in as a string selection argument. The column has text affinity,
            // so an inserted int is kept in text form (3 is stored as "3") and the comparison
            // matches.
            c = db.rawQuery("select * from " + TABLE_SLIDE_TEXT + " where " + FIELD_THEME_ID + "=?", new

                    String[]{settingThemePreferences.getThemeId() + ""});

            if (c != null && c.moveToNext()) {
                db.update(TABLE_SLIDE_TEXT, values, FIELD_THEME_ID + "=?", new String[]{settingThemePreferences.getThemeId() + ""});
            } else {

                // The theme id column is set only on insert; an update keeps the matched row's id
                // and changes only its text.
                values.put(SettingDatabaseHelper.FIELD_THEME_ID, settingThemePreferences.getThemeId());
                db.insert(TABLE_SLIDE_TEXT, null, values);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Keeps a single wallpaper row holding the URL and timestamp, overwriting it on every later
     * save.
     */
    public static void saveWallpaper(Context context, WallpaperItem wallpaperItem) {

        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            ContentValues values = new ContentValues();
            values.put(SettingDatabaseHelper.FIELD_WALLPAPER_URL, wallpaperItem.getUrl());
            values.put(SettingDatabaseHelper.FIELD_TIMESTAMP, wallpaperItem.getTimestamp());

            c = db.rawQuery("select * from " + TABLE_WALLPAPER, null);

            if (c != null && c.moveToNext()) {
                db.update(TABLE_WALLPAPER, values, null, null);
            } else {
                db.insert(TABLE_WALLPAPER, null, values);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the saved wallpaper, or null when none has been saved or the read fails, so callers
     * must check for null.
     */
    public static WallpaperItem loadWallpaper(Context context) {
        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        WallpaperItem wallpaper = null;
        try {
            c = db.rawQuery("select * from " + TABLE_WALLPAPER, null);

            if (c != null && c.moveToNext()) {
                String url = c.getString(c.getColumnIndex(FIELD_WALLPAPER_URL));
                // The timestamp sits in a varchar column; getLong converts the stored text back to
                // a number.
                long timestamp = c.getLong(c.getColumnIndex(FIELD_TIMESTAMP));
                wallpaper = new WallpaperItem(url, timestamp);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return wallpaper;
    }

    /**
     * Returns every saved slide text with its theme id. The list is empty, never null, when the
     * table is empty or the read fails.
     */
    public static List<SettingThemePreferences> loadSlideTexts(Context context) {
        List<SettingThemePreferences> list = new ArrayList<>();
        // Chuẩn bị kết nối CSDL
        SettingDatabaseHelper helper = new SettingDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + TABLE_SLIDE_TEXT, null);

            // The null check sits in the loop condition, so a null cursor ends the loop at once.
            while (c != null && c.moveToNext()) {
                int themeId = c.getInt(c.getColumnIndex(FIELD_THEME_ID));
                String text = c.getString(c.getColumnIndex(FIELD_TEXT));
                SettingThemePreferences preferences = new SettingThemePreferences(themeId, text);
                list.add(preferences);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return list;
    }
}
