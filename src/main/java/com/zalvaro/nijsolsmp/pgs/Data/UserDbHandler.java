/*
 * Keeps the logged-in student's profile in the student table and reads it back as maps keyed by
 * column name. Each method opens the database through its own DatabaseHandler for one query or
 * write. The presence of any row stands for a logged-in user: checkStudentLogin tests for it, and
 * resetStudent clears it. Values are written as arrays in STDCOLUMN order and read back by
 * position, so that order, the CREATE statement and the table's column order must agree.
 */
package com.zalvaro.nijsolsmp.pgs.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDbHandler {
    DatabaseHandler dbh;

    public UserDbHandler(Context context) {
        dbh = new DatabaseHandler(context);
    }

    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_STUDENT = "student";
    // Student Table Columns names
    public static final String[] STDCOLUMN = {"stdId", "stdGrNo", "stdSurname", "stdStudentName", "stdFatherName", "stdAddress", "stdGender", "stdBloodGroup", "stdMobileNo", "stdBirthDate", "stdBirthPlace", "stdCast", "stdReligion", "stdRollNo", "stdEmail", "stdPhoto", "stdUid", "stdPass", "schCode", "stdCurrentStandard", "stdCurrentClass"};
    /**
     * Declares 21 columns in STDCOLUMN order, with stdId as INTEGER and the rest as TEXT; index
     * 17, stdPass, is the value masked in the log output below.
     */
    public static final String CREATE_STUDENT_TABLE = "CREATE TABLE " + TABLE_STUDENT + "("
            + STDCOLUMN[0] + " INTEGER,"
            + STDCOLUMN[1] + " TEXT,"
            + STDCOLUMN[2] + " TEXT,"
            + STDCOLUMN[3] + " TEXT,"
            + STDCOLUMN[4] + " TEXT,"
            + STDCOLUMN[5] + " TEXT,"
            + STDCOLUMN[6] + " TEXT,"
            + STDCOLUMN[7] + " TEXT,"
            + STDCOLUMN[8] + " TEXT,"
            + STDCOLUMN[9] + " TEXT,"
            + STDCOLUMN[10] + " TEXT,"
            + STDCOLUMN[11] + " TEXT,"
            + STDCOLUMN[12] + " TEXT,"
            + STDCOLUMN[13] + " TEXT,"
            + STDCOLUMN[14] + " TEXT,"
            + STDCOLUMN[15] + " TEXT,"
            + STDCOLUMN[16] + " TEXT,"
            + STDCOLUMN[17] + " TEXT,"
            + STDCOLUMN[18] + " TEXT,"
            + STDCOLUMN[19] + " TEXT,"
            + STDCOLUMN[20] + " TEXT"
            + ")";

    /**
     * c needs 21 values in STDCOLUMN order. c[0] is parsed as an int first, so a non-numeric id
     * throws NumberFormatException before the database is opened for writing.
     */
    public void addStudent(String[] c) {
        HashMap<String, String> Student = getStudentById(Integer.parseInt(c[0]));

        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int j = 0; j < UserDbHandler.STDCOLUMN.length; j++) {
            if(ConstantData.log_enable) {
                Log.e("columnNames", UserDbHandler.STDCOLUMN[j]);
            }
            values.put(UserDbHandler.STDCOLUMN[j], c[j]);
        }
        if(ConstantData.log_enable) {
            Log.e("addStudent stdId : ", "" + Student.get("stdId"));
        }
        // Inserts only when no row has this id, so adding an existing student leaves the stored
        // row unchanged rather than overwriting it.
        if (Student.get("stdId") == null) {
            db.insert(TABLE_STUDENT, null, values);
        }
        db.close();
    }

    /**
     * Changes only stdStudentName (index 3) on the rows whose stdId matches.
     */
    public void updateStudent(String stdId, String name) {
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDbHandler.STDCOLUMN[3], name);
        db.update(TABLE_STUDENT, values, UserDbHandler.STDCOLUMN[0] + "=?", new String[]{stdId});
    }

    /**
     * Reads every student row into its own map, in whatever order SQLite returns them; an empty
     * table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllStudent() {
        ArrayList<HashMap<String, String>> listStudent = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_STUDENT;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String columnNames[] = cursor.getColumnNames();
            do {
                HashMap<String, String> hashmap = new HashMap<>();
                for (int j = 0; j < columnNames.length; j++) {
                    if(ConstantData.log_enable) {
                        Log.e("columnNames", columnNames[j]);
                        // the password column is never written to the log
                        Log.e("", "columnNames   " + columnNames[j] + " => " + (STDCOLUMN[17].equals(columnNames[j]) ? "***" : cursor.getString(j)));
                    }
                    // Keys are taken from STDCOLUMN by position, which relies on SELECT *
                    // returning the columns in table order.
                    hashmap.put(UserDbHandler.STDCOLUMN[j], cursor.getString(j));
                }
                listStudent.add(hashmap);
            } while (cursor.moveToNext());
        }
        cursor.moveToFirst();
        cursor.getColumnNames();
        if(ConstantData.log_enable) {
            Log.e("query ", ("SELECT  * FROM " + TABLE_STUDENT));
            Log.e("cursor.getCount()", "" + cursor.getCount());
        }
        cursor.close();
        db.close();
        return listStudent;
    }

    public HashMap<String, String> getStudentById(int stdId) {
        HashMap<String, String> Student = new HashMap<>();
        // stdId is an int, so concatenating it into the SQL cannot add extra clauses.
        String selectQuery = "SELECT  * FROM " + TABLE_STUDENT + " WHERE " + UserDbHandler.STDCOLUMN[0] + "=" + stdId;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String columnNames[] = cursor.getColumnNames();
        if(ConstantData.log_enable) {
            Log.e("query ", ("SELECT  * FROM " + TABLE_STUDENT + " WHERE " + UserDbHandler.STDCOLUMN[0] + "=" + stdId));
            Log.e("cursor.getCount()", "" + cursor.getCount());
        }
        // An absent id leaves the map empty, which is how addStudent detects a new student; with
        // several matches only the first row is read.
        if (cursor.getCount() > 0) {
            for (int j = 0; j < columnNames.length; j++) {
                if(ConstantData.log_enable) {
                    Log.e("columnNames", columnNames[j]);
                    // the password column is never written to the log
                    Log.e("", "columnNames   " + columnNames[j] + " => " + (STDCOLUMN[17].equals(columnNames[j]) ? "***" : cursor.getString(j)));
                }
                Student.put(UserDbHandler.STDCOLUMN[j], cursor.getString(j));
            }
        }
        cursor.close();
        db.close();
        return Student;
    }

    /**
     * Counts by fetching every row and reading the cursor's row count.
     */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_STUDENT;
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
     * Removes all student rows, after which checkStudentLogin returns true again.
     */
    public void resetStudent() {
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.delete(TABLE_STUDENT, null, null);
        db.execSQL("delete from " + TABLE_STUDENT);
        db.close();
    }

    /**
     * Returns true when no student row exists, meaning nobody is logged in; Splash and
     * NotificationView send the user to Login on true.
     */
    public boolean checkStudentLogin() {
        String countQuery = "SELECT  * FROM " + TABLE_STUDENT;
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
