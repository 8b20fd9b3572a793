/*
 * Keeps one process-wide SQLite helper whose database file is named after the first user id passed
 * in, with ".db" appended. It hands out a writable connection that is reopened on every openDB
 * call. Creating and upgrading the schema is left to TableUtil, and an upgrade drops every table
 * and recreates it, so stored rows are lost. clear() resets the device, sleep and step stores and
 * TableUtil, then drops this instance so the next getInstant can bind another file.
 */
package com.lenovo.vb10sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;



public class DBHelper extends SQLiteOpenHelper {


    /**
     * Passed to SQLiteOpenHelper; raising it runs onUpgrade, which wipes all tables.
     */
    public static int VERSION = 6;
    static private Context mcontext;
    private static DBHelper instance = null;
    private SQLiteDatabase db;

    private DBHelper(Context context ,String user_id) {
        super(context
                , user_id+".db"
                , null, VERSION);
    }

    /**
     * Only the first call's context and user_id take effect; later calls get the existing helper
     * even with a different user_id, until clear() nulls it.
     */
    public static synchronized DBHelper getInstant(Context context,String user_id) {
        if (instance == null) {
            mcontext  = context;
            instance  = new DBHelper(context,user_id);
        }
        return instance;
    }

    /**
     * A handle left over from an earlier call is closed before reopening, so callers must not keep
     * using a previously returned SQLiteDatabase.
     */
    public synchronized SQLiteDatabase openDB() {
        if (instance == null) {
            return null;
        }

        if (db == null) {
            db = instance.getWritableDatabase();
        } else {
            db.close();
            db = null;
            db = instance.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDB() {
        if (null != db) {
            db.close();
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        TableUtil.getInstance().CreatTables(db);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        TableUtil mUtil = TableUtil.getInstance();
        mUtil.DropAllTable(db);
        mUtil.CreatTables(db);

    }


    public static void clear() {
        if (mcontext != null) {
            DeviceDB.getInStance(mcontext).clear();
            SleepsDB.getInStance(mcontext).clear();
            StepsDB.getInStance(mcontext).clear();
            TableUtil.getInstance().clear();

        }
        instance = null;
    }

}
