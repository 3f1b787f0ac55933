/*
 * Stores notifications in the notification table and reads them back as maps keyed by column name.
 * Each method opens the database through its own DatabaseHandler, runs one query or write and
 * returns plain values, so no cursor leaves the class. Rows are written as arrays ordered like
 * NOITCOLUMN and read back by column position. The array order, the CREATE statement and the
 * table's physical column order must therefore stay in step.
 */
package com.zalvaro.nijsolsmp.pgs.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationDbHandler {
    DatabaseHandler dbh;

    public NotificationDbHandler(Context context) {
        dbh = new DatabaseHandler(context);
    }

    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NOTIFICATION = "notification";
    /**
     * Index order matters: index 0 is the id used for lookups and sorting, and index 5 is the mode
     * that updateNotification changes.
     */
    public static final String[] NOITCOLUMN = {"notiId", "notiType", "notiSubject", "notiDesc", "notiDate", "notiMode"};
    public static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION + "("
            + NOITCOLUMN[0] + " INTEGER,"
            + NOITCOLUMN[1] + " TEXT,"
            + NOITCOLUMN[2] + " TEXT,"
            + NOITCOLUMN[3] + " TEXT,"
            + NOITCOLUMN[4] + " TEXT,"
            + NOITCOLUMN[5] + " TEXT"
            + ")";

    /**
     * c must hold at least six values in NOITCOLUMN order, or the loop throws
     * ArrayIndexOutOfBoundsException before anything is inserted. There is no duplicate check, so
     * adding the same notiId twice stores two rows.
     */
    public void addNotification(String[] c) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int j = 0; j < NotificationDbHandler.NOITCOLUMN.length; j++) {
            if(ConstantData.log_enable) {
                Log.e("columnNames", NotificationDbHandler.NOITCOLUMN[j] );
            }
            values.put(NotificationDbHandler.NOITCOLUMN[j], c[j]);
        }
        db.insert(TABLE_NOTIFICATION, null, values);
        db.close();
    }

    /**
     * Sets notiMode on every row whose notiId equals the given string; an id with no row changes
     * nothing.
     */
    public void updateNotification(String notiId, String Mode) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NotificationDbHandler.NOITCOLUMN[5], Mode);
        db.update(TABLE_NOTIFICATION, values, NotificationDbHandler.NOITCOLUMN[0] + "=?", new String[]{notiId});
    }

    /**
     * Returns the highest ids first because notiId is an INTEGER column sorted descending, so ids
     * 3, 9 and 5 come back as 9, 5, 3. An empty table yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getNotification() {
        SQLiteDatabase db = dbh.getReadableDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String query_select = "SELECT  * FROM " + TABLE_NOTIFICATION + " ORDER BY " + NotificationDbHandler.NOITCOLUMN[0] + " DESC";
        Cursor cursor = db.rawQuery(query_select, null);
        if (cursor.moveToFirst()) {
            String columnNames[] = cursor.getColumnNames();
            do {
                HashMap<String, String> hashmap = new HashMap<>();
                for (int j = 0; j < columnNames.length; j++) {
                    // Keys come from NOITCOLUMN by position rather than from the cursor's names,
                    // which relies on SELECT * returning columns in table order.
                    hashmap.put(NotificationDbHandler.NOITCOLUMN[j], cursor.getString(j));
                }
                list.add(hashmap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public HashMap<String, String> getNotificationById(int notiId) {
        HashMap<String, String> Notification = new HashMap<>();
        // notiId is an int, so concatenating it into the SQL cannot add extra clauses.
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE " + NotificationDbHandler.NOITCOLUMN[0] + "=" + notiId;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String columnNames[] = cursor.getColumnNames();
        if(ConstantData.log_enable) {
            Log.e("query ", ("SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE " + NotificationDbHandler.NOITCOLUMN[0] + "=" + notiId));
            Log.e("cursor.getCount()", "" + cursor.getCount());
        }
        // With no matching row the map stays empty; with several matches only the first row is
        // read.
        if (cursor.getCount() > 0) {
            for (int j = 0; j < columnNames.length; j++) {
                if(ConstantData.log_enable) {
                    Log.e("columnNames", columnNames[j]);
                    Log.e("", "columnNames   " + columnNames[j] + " => " + cursor.getString(j));
                }
                Notification.put(NotificationDbHandler.NOITCOLUMN[j], cursor.getString(j));
            }
        }
        cursor.close();
        db.close();
        return Notification;
    }

    /**
     * Counts by fetching every row and reading the cursor's row count.
     */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        cursor.moveToFirst();
        cursor.getColumnNames();
        db.close();
        cursor.close();
        return rowCount;
    }

    /**
     * Removes every notification row and keeps the table itself.
     */
    public void resetNotification() {
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.delete(TABLE_NOTIFICATION, null, null);
        db.execSQL("delete from " + TABLE_NOTIFICATION);
        db.close();
    }


    /**
     * True means the id is not stored yet: for an absent id 5 the count is 0 and the method
     * returns true.
     */
    public boolean checkNotificationintable(int notiId) {
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATION + " WHERE " + NotificationDbHandler.NOITCOLUMN[0] + "=" + notiId;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();

        if(ConstantData.log_enable) {
            Log.e("rowCount", "login rowCount: " + rowCount);
        }

        db.close();
        cursor.close();
        return rowCount <= 0;
    }
}
