/*
 * Stores and reads notification records, an app list and a few flags for the lock screen. The
 * nested DatabaseHelper defines the SQLite schema, but every read and write below goes through a
 * ContentResolver. It targets a content URI built from the app's package name plus a table name,
 * so the provider behind that authority decides how each call reaches the database. Notifications
 * live in two tables of identical layout, new and outmoded, and most methods pick one by a boolean
 * flag. The cancel methods read stored rows and send one broadcast per row without deleting
 * anything, while simple flags such as the launch count and rating state go to PreferenceStore
 * instead.
 */
package com.fendarex.lockscreen12.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.model.App;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.service.NotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data helper class.
 * <p/>
 * It's a singleton.
 */
public class NotificationDao {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking and every caller shares
     * this one object; the class holds no fields, so sharing it carries no state between callers.
     */
    private static final NotificationDao instance = new NotificationDao();

    /**
     * Private so that the static field above is the only instance.
     */
    private NotificationDao() {
    }

    public static NotificationDao getInstance() {
        return instance;
    }

    /**
     * Opens the file data_helper.db at schema version 2 with the default cursor factory;
     * SQLiteOpenHelper runs onCreate for a fresh file and onUpgrade when an existing file reports
     * a lower version.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "data_helper.db", null, 2);
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            return super.getReadableDatabase();
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Four tables are created, each with an autoincrement keyid that no method in this
            // class reads; every other column, including post time and the clearable flag, is
            // declared varchar.
            db.execSQL("create table " + DatabaseStructureMetaData.TABLE_THEME_INDEX + " " +
                    "(" +
                    DatabaseStructureMetaData.THEME_INDEX_COL0 + " integer primary key autoincrement," +
                    DatabaseStructureMetaData.THEME_INDEX_COL1 + " varchar" +
                    ")");
            db.execSQL("create table " + DatabaseStructureMetaData.TABLE_APP + " " +
                    "(" +
                    DatabaseStructureMetaData.APP_COL0 + " integer primary key autoincrement," +
                    DatabaseStructureMetaData.APP_COL1 + " varchar, " +
                    DatabaseStructureMetaData.APP_COL2 + " varchar, " +
                    DatabaseStructureMetaData.APP_COL3 + " varchar" +
                    ")");
            // The new and outmoded notification tables get the same column list, which is why the
            // methods below can filter or read either table with one set of names or literal
            // strings.
            db.execSQL("create table " + DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION + " " +
                    "(" +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL0 + " integer primary key autoincrement," +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL1 + " varchar, " +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL2 + " varchar, " +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL3 + " varchar,  " +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL4 + " varchar, " +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL5 + " varchar, " +
                    DatabaseStructureMetaData.NEW_NOTIFICATION_COL6 + " varchar" +
                    ")");
            db.execSQL("create table " + DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION + " " +
                    "(" +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL0 + " integer primary key autoincrement," +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL1 + " varchar, " +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL2 + " varchar, " +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL3 + " varchar,  " +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL4 + " varchar, " +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL5 + " varchar, " +
                    DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL6 + " varchar" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 2 added the clearable column to both notification tables
            if (oldVersion < 2) {
                // Only a version 1 file enters this branch, and its existing rows receive 0 in the
                // new column; since reads test getInt > 0, those rows load as not clearable. A
                // fresh install never runs this, because onCreate already includes the column.
                db.execSQL("ALTER TABLE " + DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION
                        + " ADD " + DatabaseStructureMetaData.NEW_NOTIFICATION_COL6 + " varchar default 0");
                db.execSQL("ALTER TABLE " + DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION
                        + " ADD " + DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL6 + " varchar default 0");
            }
        }

        /**
         * The meta data of the database structure.
         */
        static final class DatabaseStructureMetaData {
            /**
             * These names are shared by onCreate, onUpgrade and the query code, and the read and
             * save methods also spell the notification columns as literal strings, so renaming a
             * column here means changing those literals too.
             */
            static final String TABLE_THEME_INDEX = "theme_index";

            static final String THEME_INDEX_COL0 = "keyid";

            static final String THEME_INDEX_COL1 = "_index";

            static final String TABLE_APP = "app_table";

            static final String APP_COL0 = "keyid";

            static final String APP_COL1 = "_name";

            /**
             * Package name; insertAppIfAbsent and deleteApp both match app rows on this column.
             */
            static final String APP_COL2 = "_pkn";

            /**
             * Stored as text and handed back unchanged by getAppList as the App's icon value.
             */
            static final String APP_COL3 = "_icon";


            static final String TABLE_NEW_NOTIFICATION = "new_notification_table";

            static final String NEW_NOTIFICATION_COL0 = "keyid";

            static final String NEW_NOTIFICATION_COL1 = "_pkn";

            static final String NEW_NOTIFICATION_COL2 = "_app_name";

            static final String NEW_NOTIFICATION_COL3 = "_title";

            static final String NEW_NOTIFICATION_COL4 = "_content";

            /**
             * Together with the package name, this is the key deleteNotification uses to pick
             * rows, and it is the value sent with each cancel broadcast.
             */
            static final String NEW_NOTIFICATION_COL5 = "_post_time";

            /**
             * Written from a boolean and read back with getInt, where any value above zero means
             * clearable.
             */
            static final String NEW_NOTIFICATION_COL6 = "_clearable";

            static final String TABLE_OUTMODED_NOTIFICATION = "outmoded_notification_table";

            static final String OUTMODED_NOTIFICATION_COL0 = "keyid";

            static final String OUTMODED_NOTIFICATION_COL1 = "_pkn";

            static final String OUTMODED_NOTIFICATION_COL2 = "_app_name";

            static final String OUTMODED_NOTIFICATION_COL3 = "_title";

            static final String OUTMODED_NOTIFICATION_COL4 = "_content";

            static final String OUTMODED_NOTIFICATION_COL5 = "_post_time";

            static final String OUTMODED_NOTIFICATION_COL6 = "_clearable";

        }
    }


    /**
     * Loads one package's notifications from the chosen table, newest post time first per the sort
     * clause. A null resolver or null cursor yields an empty list. If an exception occurs
     * mid-read, it is only printed, and the rows added before it are still returned.
     */
    public List<Notification> queryNotificationsByPackage(Context context, boolean isOutmoded, String pkn) {
        List<Notification> notifications = new ArrayList<>();
        String table;
        if (isOutmoded) {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION;
        } else {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + table);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null, "_pkn=?", new String[]{pkn}, "_post_time DESC");
            try {
                while (c != null && c.moveToNext()) {
                    String appName = c.getString(c
                            .getColumnIndex("_app_name"));
                    String packageName = c.getString(c
                            .getColumnIndex("_pkn"));
                    String title = c.getString(c
                            .getColumnIndex("_title"));
                    String content = c
                            .getString(c
                                    .getColumnIndex("_content"));
                    long postTime = c.getLong(c
                            .getColumnIndex("_post_time"));
                    boolean isClearable = c.getInt(c
                            .getColumnIndex("_clearable")) > 0;
                    // The Notification constructor takes content before title, the reverse of the
                    // column order.
                    notifications.add(new Notification(packageName, appName, content, title, postTime, isClearable));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return notifications;
    }

    /**
     * Stored under launch_count, the same key getLaunchCount reads with a default of 0.
     */
    public void setLaunchCount(Context context, int count) {
        PreferenceStore.setIntPreference(context, "launch_count", count);
    }

    /**
     * Adds the app to app_table only when no row with its package name exists, so repeated calls
     * for one package leave a single row; if the query returns a null cursor, nothing is inserted.
     */
    public void insertAppIfAbsent(Context context, App app) {
        ContentResolver resolver;
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/app_table");
        resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor cursor = resolver.query(uri, null,
                    DatabaseHelper.DatabaseStructureMetaData.APP_COL2 + "=?", new String[]{app.getPackageName()}, null);
            // moveToNext returns false on an empty result, which is the case where the app is
            // absent and gets inserted.
            if (cursor != null && !cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.DatabaseStructureMetaData.APP_COL1, app.getName());
                values.put(DatabaseHelper.DatabaseStructureMetaData.APP_COL2, app.getPackageName());
                values.put(DatabaseHelper.DatabaseStructureMetaData.APP_COL3, app.getIcon());
                resolver.insert(uri, values);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sends a cancel broadcast, keyed by package and post time, for each stored outmoded and new
     * notification of pkn. No rows are deleted here.
     */
    public void cancelNotificationsForPackage(Context context, String pkn) {
        // The outmoded table is scanned first, then the new one; each pass has its own try block,
        // so a failure while reading the first table still lets the second pass run.
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null,
                    DatabaseHelper.DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL1 + "=?", new String[]{pkn}, null);
            try {
                while (c != null && c.moveToNext()) {
                    long postTime = c.getLong(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL5));
                    // Every matching row sends its own broadcast, so two stored rows with the same
                    // post time produce two identical broadcasts.
                    NotificationService.sendCancelBroadcast(context, pkn, postTime);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION);
        resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null,
                    DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL1 + "=?", new String[]{pkn}, null);
            try {
                while (c != null && c.moveToNext()) {
                    long postTime = c.getLong(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL5));
                    NotificationService.sendCancelBroadcast(context, pkn, postTime);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    /**
     * Removes the rows of one table whose package and post time both match. The NEW_ column
     * constants also serve the outmoded table, because both tables use identical column names. The
     * post time is passed as its decimal string, so 1500 is matched as "1500".
     */
    public void deleteNotification(Context context, String pkn, long postTime, boolean isOutmoded) {

        String table;
        if (isOutmoded) {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION;
        } else {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + table);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            resolver.delete(uri,
                    DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL1 + "=? and " +
                            DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL5 + "=?"
                    , new String[]{pkn, Long.toString(postTime)});

        }
    }

    /**
     * Replaces the whole contents of one table with the given list: all rows are deleted, then
     * every entry goes in through a single bulkInsert. An empty list leaves the table empty, and a
     * null resolver changes nothing.
     */
    public void saveNotifications(Context context, List<Notification> notifications, boolean areOutmoded) {
        //delete all rows first
        String table;
        if (areOutmoded) {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION;
        } else {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + table);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            resolver.delete(uri, null, null);
            //insert into db
            ContentValues[] values = new ContentValues[notifications.size()];
            for (int i = 0; i < notifications.size(); i++) {
                values[i] = new ContentValues();
                values[i].put("_pkn",
                        notifications.get(i).getPackageName());
                values[i].put("_app_name",
                        notifications.get(i).getAppName());
                values[i].put("_title",
                        notifications.get(i).getTitle());
                values[i].put("_content",
                        notifications.get(i).getContent());
                values[i].put("_post_time", notifications
                        .get(i).getPostTime());
                // Read back by getNotifications and queryNotificationsByPackage through getInt,
                // where values above zero mean true.
                values[i].put("_clearable", notifications.get(i).isClearable());
            }
            resolver.bulkInsert(uri, values);
        }
    }

    public void setAppsLoaded(Context context, boolean isLoaded) {
        PreferenceStore.setBooleanPreference(context, "apps_load", isLoaded);
    }

    /**
     * Returns false until setRated has stored the rated key.
     */
    public boolean isRated(Context context) {
        return PreferenceStore.getBooleanPreference(context, "rated", false);
    }

    /**
     * Returns 0 before setLaunchCount has ever run.
     */
    public int getLaunchCount(Context context) {
        return PreferenceStore.getIntPreference(context, "launch_count", 0);
    }

    /**
     * Deletes every app_table row with this package name; if no row matches, nothing changes.
     */
    public void deleteApp(Context context, String pkn) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + DatabaseHelper.DatabaseStructureMetaData.TABLE_APP);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            resolver.delete(uri, DatabaseHelper.DatabaseStructureMetaData.APP_COL2 + "=?", new String[]{pkn});
        }
    }

    public void setRated(Context context, boolean isRated) {
        PreferenceStore.setBooleanPreference(context, "rated", isRated);
    }

    public void setFunctionalDescriptionNeedShow(Context context, boolean needShow) {
        PreferenceStore.setBooleanPreference(context, "functional_description_need_show", needShow);
    }

    /**
     * Defaults to true, so the description counts as due until setFunctionalDescriptionNeedShow
     * stores false.
     */
    public boolean isFunctionalDescriptionNeedShow(Context context) {
        return PreferenceStore.getBooleanPreference(context, "functional_description_need_show", true);
    }

    /**
     * Lists the distinct packages found in one notification table, with labels from
     * PackageManager, in a map under the keys name and pkn. The two lists stay index-aligned:
     * entry i of name is the label for entry i of pkn. Both lists are empty when the resolver or
     * cursor is null.
     */
    public HashMap<String, List<String>> getAppNamesAndPackages(Context context, boolean areOutmoded) {
        List<String> appNames = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        String table;
        if (areOutmoded) {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION;
        } else {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + table);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            // DISTINCT is placed inside the projection string itself, so each package comes back
            // once; descending post time is requested as the order.
            Cursor cursor = resolver.query(uri, new String[]{"DISTINCT " + DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL1}, null, null, DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL5 + " DESC");
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String pkn = cursor.getString(cursor.getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.NEW_NOTIFICATION_COL1));
                    // getApplicationInfo throws for a package that is not installed, and the catch
                    // sits outside the loop, so reading stops there. Both lists are appended only
                    // after the lookup succeeds, so if the third package fails, each list holds
                    // exactly two entries.
                    String appName = pm.getApplicationInfo(
                            pkn, 0).loadLabel(pm).toString();
                    packageNames.add(pkn);
                    appNames.add(appName);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        HashMap<String, List<String>> result = new HashMap<>();
        result.put("name", appNames);
        result.put("pkn", packageNames);
        return result;
    }

    /**
     * Sends one cancel broadcast per outmoded row, keyed by that row's own package and post time;
     * unlike cancelNotificationsForPackage, no package filter is applied and the new table is not
     * read. No rows are deleted.
     */
    public void cancelAllOutmodedNotifications(Context context) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null, null, null, null);
            try {
                while (c != null && c.moveToNext()) {
                    String pkn = c.getString(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL1));
                    long postTime = c.getLong(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.OUTMODED_NOTIFICATION_COL5));
                    NotificationService.sendCancelBroadcast(context, pkn, postTime);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    /**
     * Reads every app_table row into App objects in the order the query yields; an error while
     * reading is printed, and the apps read so far are returned.
     */
    public List<App> getAppList(Context context) {
        List<App> apps = new ArrayList<>();
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + DatabaseHelper.DatabaseStructureMetaData.TABLE_APP);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null,
                    null, null, null);
            try {
                while (c != null && c.moveToNext()) {
                    String name = c.getString(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.APP_COL1));
                    String pkn = c.getString(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.APP_COL2));
                    String iconUri = c.getString(c
                            .getColumnIndex(DatabaseHelper.DatabaseStructureMetaData.APP_COL3));
                    // App takes the package name first, then the name, then the icon.
                    App app = new App(pkn, name, iconUri);
                    apps.add(app);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return apps;
    }

    /**
     * Uses the same row mapping as queryNotificationsByPackage, but over the whole table and with
     * no sort order, so the list follows whatever order the query returns.
     */
    public List<Notification> getNotifications(Context context, boolean isOutmoded) {
        List<Notification> notifications = new ArrayList<>();
        String table;
        if (isOutmoded) {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_OUTMODED_NOTIFICATION;
        } else {
            table = DatabaseHelper.DatabaseStructureMetaData.TABLE_NEW_NOTIFICATION;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".dao.NotificationProvider/" + table);
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(uri, null, null, null, null);

            try {
                while (c != null && c.moveToNext()) {
                    String appName = c.getString(c
                            .getColumnIndex("_app_name"));
                    String packageName = c.getString(c
                            .getColumnIndex("_pkn"));
                    String title = c.getString(c
                            .getColumnIndex("_title"));
                    String content = c
                            .getString(c
                                    .getColumnIndex("_content"));
                    long postTime = c.getLong(c
                            .getColumnIndex("_post_time"));
                    boolean clearable = c
                            .getInt(c.getColumnIndex("_clearable")) > 0;
                    notifications.add(new Notification(packageName, appName, content, title, postTime, clearable));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return notifications;
    }
}
