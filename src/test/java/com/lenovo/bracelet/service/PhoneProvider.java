/*
 * Backs both the SMS and the call-log authorities, so rows a test inserts reach the app's content
 * observers. install registers the class under both. Each registration creates its own instance
 * and therefore its own in-memory table. Every row has the columns of both kinds, and the Uri
 * matters only for the change notice.
 */
package com.lenovo.bracelet.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * Test helper: the phone's SMS inbox and call log as their providers hold them (one SQLite table
 * per authority), telling observers of each change as the phone does.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, empty each time an instance is created.
        db = SQLiteDatabase.create(null);
        // The columns of both an SMS row and a call-log row; each instance has its own table, so
        // each kind uses only its own columns.
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, read INTEGER DEFAULT 0,"
                + " name TEXT, number TEXT, type INTEGER, new INTEGER, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("t", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("t", null, values);
        // Only insert notifies, so observers learn of new rows but not of updates or deletes.
        getContext().getContentResolver().notifyChange(uri, null);
        // Appends the new row's id to the given Uri; the first insert gets _id 1, so the result
        // ends in /1.
        return Uri.withAppendedPath(uri, "" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Selection and arguments go straight to SQLite; the Uri does not narrow which rows
        // change.
        return db.update("t", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
