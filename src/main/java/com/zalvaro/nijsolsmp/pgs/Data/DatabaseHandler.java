/*
 * Opens the app's SQLite database and owns its lifecycle, while the table definitions live in
 * UserDbHandler and NotificationDbHandler. On first creation it runs both CREATE statements. On a
 * version change it drops both tables and rebuilds them through onCreate.
 */
package com.zalvaro.nijsolsmp.pgs.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "nijsoladsmp";

    /**
     * UserDbHandler and NotificationDbHandler each build their own instance, and all of them open
     * the same database name and version.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        if(ConstantData.log_enable) {
            Log.e("columnNames", "db create" );
        }
        db.execSQL(UserDbHandler.CREATE_STUDENT_TABLE);
        db.execSQL(NotificationDbHandler.CREATE_NOTIFICATION_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(ConstantData.log_enable) {
            Log.e("columnNames", "db update" );
        }
        // Upgrading keeps no rows: after any version change the student table is empty, so
        // checkStudentLogin reports no login until a student is stored again.
        db.execSQL("DROP TABLE IF EXISTS " + UserDbHandler.TABLE_STUDENT);
        db.execSQL("DROP TABLE IF EXISTS " + NotificationDbHandler.TABLE_NOTIFICATION);
        onCreate(db);
    }

}
