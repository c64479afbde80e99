/*
 * Manages a single SQLite table of notification messages in its own database file, with one TEXT
 * column per message field plus an autoincrement _id. The write methods open the database, do
 * their work and close it again. getOneMess, getStatusMess and getAllMess query the database field
 * without opening it, so they need open() called first, and the caller must finish with the
 * returned Cursor before close().
 */
package com.synelia.taxiexchange.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class NotificationDatabaseConnector {
    // database name
    private static final String DATABASE_NAME = "NotifMessages";
    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String URL = "url";
    /**
     * The column named "id" stores the order id and is separate from the _id primary key.
     */
    public static final String ORDER_ID = "id";
    public static final String STATUS = "status";
    public static final String MILLISEC = "millisec";
    // table name
    private static final String TABLE_NAME = "messages";
    // notification type
    public static final String NOTIFICATION_TYPE = "notification_type";
    /**
     * Reassigned by every open(); close() closes whichever instance was opened last.
     */
    private SQLiteDatabase database; // database object
    private DatabaseOpenHelper databaseOpenHelper; // database helper

    // public constructor
    public NotificationDatabaseConnector(Context context) {
        // create a new DatabaseOpenHelper
        databaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, 1);

    }

    // open database connection to allow insert/update/delete
    public void open() throws SQLException {
        // On the first call this creates the database file, and onCreate builds the messages
        // table.
        database = databaseOpenHelper.getWritableDatabase();
    }

    // close database connection
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    // insert new message in database
    public long insertMess(String title, String mess, String type, String action, String url, String id, String status, String mill) {
        // Stays -1 when a duplicate exists; SQLiteDatabase.insert also returns -1 when the insert
        // fails.
        long newId = -1;
        open();
        Cursor cursor = null;
        try{
            // Duplicates are detected on title and message only. For example, a second message
            // with the same title and text but a different status is not inserted. Both values are
            // bound as arguments, and a null bind value makes the query throw.
            cursor = database.query(TABLE_NAME, null, TITLE + " = ?" + " AND " + MESSAGE + " = ?", new String[]{title, mess}, null, null, null);
            cursor.moveToFirst();
            if(cursor.getCount() == 0) {
                ContentValues newMess = new ContentValues();
                newMess.put(TITLE, title);
                newMess.put(MESSAGE, mess);
                newMess.put(TYPE, type);
                newMess.put(ACTION, action);
                newMess.put(URL, url);
                newMess.put(ORDER_ID, id);
                newMess.put(STATUS, status);
                newMess.put(MILLISEC, mill);
                newId = database.insert(TABLE_NAME, null, newMess);
            }
        } finally {
            // The cursor is closed even when the query or the insert throws.
            if(cursor != null)
                cursor.close();
        }
        close();
        return newId;
    }

    // update existing message in database
    public void updateMess(long id, String title, String mess, String type, String action, String url, String orderId, String status, String mill) {
        ContentValues editMess = new ContentValues();
        editMess.put(TITLE, title);
        editMess.put(MESSAGE, mess);
        editMess.put(TYPE, type);
        editMess.put(ACTION, action);
        editMess.put(URL, url);
        editMess.put(ORDER_ID, orderId);
        editMess.put(STATUS, status);
        editMess.put(MILLISEC, mill);
        open();
        // Matches on the numeric _id; when no row has that id, nothing changes.
        database.update(TABLE_NAME, editMess, ID + "=" + id, null);
        close();
    }

    // get one message from database
    public Cursor getOneMess(long id) {
        // Needs an open database; the caller owns the returned Cursor.
        return database.query(TABLE_NAME, null, ID + "=" + id, null, null, null, null);
    }

    // get messages with an id greater than or equal to the given one
    public Cursor getStatusMess(long id) {
        // Because _id autoincrements, this returns the given message and every message inserted
        // after it, in no specified order.
        return database.query(TABLE_NAME, new String[]{ID, TITLE, MESSAGE, TYPE, ACTION, URL, ORDER_ID, STATUS, MILLISEC}, ID + ">=" + id, null, null, null, null);
    }

    // delete one message from database
    public int deleteMess(long id) {
        open();
        int deletedRows = database.delete(TABLE_NAME, ID + "=" + id, null);
        close();
        return deletedRows;
    }

    // delete message by id and status
    public int deleteMessage(@NonNull String id, @NonNull String status) {
        open();
        // Both values are bound as arguments, and a row is deleted only when both are equal.
        int deletedRows = database.delete(TABLE_NAME, ORDER_ID + "=? AND " + STATUS + "=?", new String[]{id, status});
        close();
        return deletedRows;
    }

    // get all messages from database
    public Cursor getAllMess() {
        // Sorted by MILLISEC descending, but the column is TEXT, so values compare as strings. For
        // example, "9" sorts above "10", while equal-length digit strings sort in numeric order.
        return database.query(TABLE_NAME, new String[]{ID, TITLE, MESSAGE, TYPE, ACTION, URL, ORDER_ID, STATUS, MILLISEC}, null, null, null, null, MILLISEC + " DESC");
    }

    // delete all messages from database
    public int deleteAllMess(){
        open();
        // A null where-clause deletes every row; the return value is the count removed.
        int deletedRows = database.delete(TABLE_NAME,null,null);
        close();
        return deletedRows;
    }

    // inner private class
    private class DatabaseOpenHelper extends SQLiteOpenHelper {
        // public constructor
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The caller passes version 1, so only onCreate has ever shaped the table.
            super(context, name, factory, version);
        }

        // creates the messages table when the database is created
        @Override
        public void onCreate(SQLiteDatabase db) {
            // All fields are TEXT, including the order id and the millisecond timestamp; _id is an
            // integer primary key with autoincrement.
            String createQuery = "CREATE TABLE " + TABLE_NAME + "(" + ID
                    + " integer primary key autoincrement, " +
                    TITLE + " TEXT, " +
                    MESSAGE + " TEXT, " +
                    TYPE + " TEXT, " +
                    ACTION + " TEXT, " +
                    URL + " TEXT, " +
                    ORDER_ID + " TEXT, " +
                    STATUS + " TEXT, " +
                    MILLISEC + " TEXT" +
                    ");";
            db.execSQL(createQuery);
        }

        /**
         * Empty: an existing database file keeps the table created by onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
