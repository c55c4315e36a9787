/*
 * Defines the SQLite database behind SettingDao: its file name, schema version, table names and
 * column names, which the DAO imports statically. onCreate builds all three tables at the current
 * version, including the two preference columns that version 2 introduced. onUpgrade adds just
 * those two columns to a version 1 database. Every column is declared varchar, so numbers and
 * flags written by the DAO are stored in text form and converted back when read.
 */
package com.fendarex.lockscreen12.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name in the app's database directory. Changing it makes the helper open a new,
     * empty database, and settings saved under the old name are no longer read.
     */
    public static final String DB_NAME = "___setting.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and onCreate
     * must always produce the schema of this version.
     */
    private static final int DB_VERSION = 2;

    public static final String TABLE_SLIDE_TEXT = "table_slide_text";
    public static final String TABLE_WALLPAPER = "table_wallpaper";
    public static final String TABLE_PREFERENCES = "table_preferences";

    public static final String FIELD_THEME_ID = "_theme_id";
    public static final String FIELD_TEXT = "_text";

    public static final String FIELD_WALLPAPER_URL = "_wallpaper_url";
    public static final String FIELD_TIMESTAMP = "_timestamp";

    public static final String FIELD_LOCK_ENABLED = "_lock_enabled";
    public static final String FIELD_FOREGROUND_ENABLED = "_foreground_enabled";
    public static final String FIELD_USING_THEME_INDEX = "_using_theme_index";
    public static final String FIELD_PASS_CODE_ENABLED = "_pass_code_enabled";
    public static final String FIELD_NOTIFICATION_CLICK_ENABLED = "_notificationClickEnabled";
    public static final String FIELD_PASS_CODE_VALUES = "_passCodeValues";
    public static final String FIELD_VIBRATION = "_vibration";
    public static final String FIELD_UNLOCK_SOUND = "_unlockSound";
    public static final String FIELD_TWENTY_FOUR_FORMAT = "_twentyFourFormat";
    public static final String FIELD_BATTERY_PERCENTAGE = "_batteryPercentage";
    public static final String FIELD_CARRIER = "_carrier";
    public static final String FIELD_PRIVATE_NOTIFICATION = "_private_notification";
    public static final String FIELD_MUSIC_CONTROL_ENABLED = "_music_control_enabled";

    public SettingDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Both overrides only delegate to SQLiteOpenHelper. The DAO opens the database through
     * getReadableDatabase even when it writes.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Runs only when the database file does not yet exist, so existing installs never reach it;
     * any new column must also be added in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // keyid is an autoincrement key that the DAO never reads; it finds rows by theme id or by
        // their being the only row.
        String sqlCreateTableSlideText = "create table " + TABLE_SLIDE_TEXT + " (keyid integer primary key autoincrement," + FIELD_THEME_ID + " varchar, "
                + FIELD_TEXT + " varchar)";

        sqLiteDatabase.execSQL(sqlCreateTableSlideText);

        String sqlCreateTableWallpaper = "create table " + TABLE_WALLPAPER + " (keyid integer primary key autoincrement," + FIELD_WALLPAPER_URL + " varchar, "
                + FIELD_TIMESTAMP + " varchar)";

        sqLiteDatabase.execSQL(sqlCreateTableWallpaper);

        String sqlCreateTableSettingPreferences = "create table " + TABLE_PREFERENCES + " (keyid integer primary key autoincrement,"
                + FIELD_LOCK_ENABLED + " varchar, "
                + FIELD_FOREGROUND_ENABLED + " varchar, "
                + FIELD_USING_THEME_INDEX + " varchar, "
                + FIELD_PASS_CODE_ENABLED + " varchar, "
                + FIELD_NOTIFICATION_CLICK_ENABLED + " varchar, "
                + FIELD_PASS_CODE_VALUES + " varchar, "
                + FIELD_VIBRATION + " varchar, "
                + FIELD_UNLOCK_SOUND + " varchar, "
                + FIELD_TWENTY_FOUR_FORMAT + " varchar, "
                + FIELD_BATTERY_PERCENTAGE + " varchar, "
                + " " + FIELD_CARRIER + " varchar,"
                + FIELD_PRIVATE_NOTIFICATION + " varchar,"
                + FIELD_MUSIC_CONTROL_ENABLED + " varchar)";

        sqLiteDatabase.execSQL(sqlCreateTableSettingPreferences);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database lacks the last two preference columns. Defaults of 0 and 1 make an
        // existing row read private notifications as off and music control as on, the same values
        // as SettingDao's fallback.
        if (oldVersion < 2) {
            String sqlAddPrivateNotification = "ALTER TABLE " + TABLE_PREFERENCES + " ADD "
                    + FIELD_PRIVATE_NOTIFICATION + " varchar default 0";

            db.execSQL(sqlAddPrivateNotification);

            String sqlAddMusicControl = "ALTER TABLE " + TABLE_PREFERENCES + " ADD "
                    + FIELD_MUSIC_CONTROL_ENABLED + " varchar default 1";

            db.execSQL(sqlAddMusicControl);
        }
    }
}
