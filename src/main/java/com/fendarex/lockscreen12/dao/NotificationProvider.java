/*
 * Maps each content URI to one table by checking its single path segment against a fixed list,
 * then runs the plain SQLiteDatabase call for that table. query adds one special case, a DISTINCT
 * projection, and bulkInsert wraps its rows in a transaction. The helper is made in onCreate and
 * shared by every call.
 */
package com.fendarex.lockscreen12.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import static com.fendarex.lockscreen12.dao.NotificationDao.DatabaseHelper.DatabaseStructureMetaData.*;

/**
 * The provider behind every NotificationDao call, authority "&lt;package&gt;.dao.NotificationProvider".
 * The only path segment names the table of NotificationDao.DatabaseHelper; values reach SQL only as
 * selection arguments or ContentValues.
 */
public class NotificationProvider extends ContentProvider {

    /**
     * The list that tableOf checks against; a table not listed here cannot be reached through this
     * provider.
     */
    private static final List<String> TABLES = Arrays.asList(TABLE_APP, TABLE_NEW_NOTIFICATION,
            TABLE_OUTMODED_NOTIFICATION, TABLE_THEME_INDEX);

    private NotificationDao.DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new NotificationDao.DatabaseHelper(getContext());
        return true;
    }

    /**
     * Throws IllegalArgumentException for a path that is not one of the four tables.
     */
    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }

    /**
     * A projection of one "DISTINCT column" entry (NotificationDao.getAppNamesAndPackages) gives
     * one row per value of that column.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableOf(uri));
        // For example, {"DISTINCT c"} becomes {"c"} with the builder set to DISTINCT; a longer
        // projection is passed through unchanged.
        if (projection != null && projection.length == 1 && projection[0].startsWith("DISTINCT ")) {
            builder.setDistinct(true);
            projection = new String[]{projection[0].substring("DISTINCT ".length())};
        }
        // No GROUP BY or HAVING clause is ever applied.
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + tableOf(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
        // insert returns -1 on failure, which comes back as null; otherwise the result is the URI
        // with the new row id appended.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * All rows go in one transaction; returns the number inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The table is resolved before the transaction starts, so an unknown URI throws without
        // opening a transaction.
        String table = tableOf(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row that fails returns -1 and is skipped rather than aborting the batch, so
                // the other rows still commit.
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
    }
}
