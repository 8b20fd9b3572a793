/*
 * Stores a device's Bluetooth and software versions in the device-info table of the per-user
 * database, keyed by the MAC saved in SharePreferencesUtils. One shared instance reads that MAC
 * once at construction and obtains the DBHelper named after it only when the value has 17
 * characters; otherwise helper stays null and each data method returns its failure value (-1, null
 * or nothing) at once. Each operation opens a connection through helper.openDB(), does its work
 * and releases it with closeDB(), so no open handle is kept between calls. The Update methods
 * insert a row when none matches and update it otherwise.
 */
package com.lenovo.vb10sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.lenovo.vb10sdk.entity.VB10DeviceInfo;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

 public class DeviceDB {

    private static final String TAG = "DeviceDB";
    private boolean DEBUG = true;
    /**
     * Captured once in the constructor; the two version-update methods match rows against this
     * value, so a MAC saved to preferences later is only seen after clear() and a new getInStance.
     */
    String mac = null;
    /**
     * Static and shared, reassigned each time an instance is built.
     */
    static TableUtil tableUtil ;

    private DeviceDB(Context context) {
        mac = SharePreferencesUtils.getString(context,SharePreferencesUtils.MAC);
        // 17 is the length of a colon-separated MAC string such as AA:BB:CC:DD:EE:FF; a shorter or
        // empty value leaves helper null.
        if (mac != null && !mac.equals("") && mac.length() == 17) {
            helper = DBHelper.getInstant(context,mac);
        } else {
            LogSDK.e(TAG,"user db create fail,the user id is null");
        }
        tableUtil  = TableUtil.getInstance();

    }
     static DeviceDB instance = null;

    private DBHelper helper;

    /**
     * Only the first context is used; after clear() the next call rebuilds the instance and
     * rereads the MAC.
     */
    public static synchronized DeviceDB getInStance(Context context) {
        if (instance == null) {
            instance = new DeviceDB(context);
        }
        return instance;
    }

    private SQLiteDatabase db;

     /**
      * Returns 1 when the delete and insert both complete and -1 on a null argument, no connection
      * or any exception; the new row id is only logged.
      */
     public synchronized long insertDeviceInfo(VB10DeviceInfo deviceInfo) {
        if (instance == null || helper == null || deviceInfo == null) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return -1;
        }
        long rlt = -1;
        try {
            db = helper.openDB();
            if (db == null) {
                return rlt;
            }
            // The transaction makes the delete of the old row and the insert of the new one take
            // effect together.
            db.beginTransaction();

            StringBuilder build = new StringBuilder();
            build.append("delete from ").append(tableUtil.TABLE_DEVICE_INFO).
                    append(" where ").append(tableUtil.DEVICE_MAC).append(" = ?");

            // The delete matches on deviceInfo.getMac(), while the inserted row takes its MAC
            // column from the stored mac field; String.valueOf turns a null getMac() into the text
            // "null", which matches no real MAC.
            db.execSQL(build.toString(), new Object[]{String.valueOf(deviceInfo.getMac())});
            ContentValues values = new ContentValues();
            values.put(tableUtil.DEVICE_BT_VERSION, deviceInfo.getBtVersion());
            values.put(tableUtil.DEVICE_MAC, mac + "");
            values.put(tableUtil.DEVICE_SOFT_VERSION, deviceInfo.getSoftVersion());
            long returnUid = db.insert(tableUtil.TABLE_DEVICE_INFO, null, values);
            if (DEBUG) {
                LogSDK.i(TAG,"数据库插入计步数据时返回表时返回：" + returnUid);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            helper.closeDB();
            rlt = 1;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
        return rlt;
    }

    /**
     * Returns 1 whenever no exception occurs, whatever the update changed.
     */
    public synchronized long UpdateDeviceMac(String mac) {
        if (instance == null || helper == null || mac == null) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return -1;
        }
        long rlt = -1;
        try {
            db = helper.openDB();
            if (db == null) {
                return rlt;
            }
            Cursor cursor = null;
            ContentValues cv = new ContentValues();
            // Unlike the version updates, this query is not filtered by MAC: any row at all in the
            // table selects the update branch.
            String sql = "SELECT * FROM " + tableUtil.TABLE_DEVICE_INFO;

            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() != 0) {
                cv.put(tableUtil.DEVICE_MAC, mac);
                // The where clause binds the same argument that is being written, so only rows
                // already holding this MAC are touched.
                db.update(tableUtil.TABLE_DEVICE_INFO, cv, tableUtil.DEVICE_MAC + " = ?",
                        new String[]{mac});

            }else {
                // With an empty table, a row containing only the MAC is inserted; its version
                // columns stay unset.
                cv.put(tableUtil.DEVICE_MAC, mac);
                long uid = db.insert(tableUtil.TABLE_DEVICE_INFO, null, cv);
                LogSDK.e(TAG,"插入新Mac"+ uid);
            }

            if (cursor != null) {
                cursor.close();
            }
            helper.closeDB();
            rlt = 1;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();

        }
        return rlt;
    }
    /**
     * Example: with stored mac AA:BB:CC:DD:EE:FF and no row for it, a row with that MAC and the
     * given version is inserted; a second call then finds the row and updates only its BT version
     * column.
     */
    public synchronized long UpdateDeviceBTVerison(String btVersion) {
        if (instance == null || helper == null || btVersion == null) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return -1;
        }
        long rlt = -1;
        try {
            db = helper.openDB();
            if (db == null) {
                return rlt;
            }
            Cursor cursor = null;
            ContentValues cv = new ContentValues();
            String sql = "SELECT * FROM " + tableUtil.TABLE_DEVICE_INFO+" where "+tableUtil.DEVICE_MAC+" = ?";

            cursor = db.rawQuery(sql, new String[]{mac});
            if (cursor != null && cursor.getCount() != 0) {
                cv.put(tableUtil.DEVICE_BT_VERSION, btVersion);
                LogSDK.e(TAG,"db.update(tableUtil.TABLE_DEVICE_INFO, cv, tableUtil.DEVICE_MAC +"+mac+"---------------------------------btVersion-------------------------"+btVersion);
                db.update(tableUtil.TABLE_DEVICE_INFO, cv, tableUtil.DEVICE_MAC + " = ?",
                        new String[]{mac});

            }else {
                cv.put(tableUtil.DEVICE_BT_VERSION, btVersion);
                cv.put(tableUtil.DEVICE_MAC, mac);
                long uid = db.insert(tableUtil.TABLE_DEVICE_INFO, null, cv);
                LogSDK.e(TAG,"插入新Mac"+ uid);
            }

            if (cursor != null) {
                cursor.close();
            }
            helper.closeDB();
            rlt = 1;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();

        }
        return rlt;
    }
    /**
     * Same lookup-then-update-or-insert path as UpdateDeviceBTVerison, but it writes the software
     * version column.
     */
    public synchronized long UpdateDeviceSTVersion(String stVersion) {
        if (instance == null || helper == null || stVersion == null) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return -1;
        }
        long rlt = -1;
        try {
            db = helper.openDB();
            if (db == null) {
                return rlt;
            }
            Cursor cursor = null;
            ContentValues cv = new ContentValues();
            String sql = "SELECT * FROM " + tableUtil.TABLE_DEVICE_INFO+" where "+tableUtil.DEVICE_MAC+" = ?";

            cursor = db.rawQuery(sql, new String[]{mac});
            if (cursor != null && cursor.getCount() != 0) {
                cv.put(tableUtil.DEVICE_SOFT_VERSION, stVersion);
                LogSDK.e(TAG,"tableUtil.TABLE_DEVICE_INFO, cv, tableUtil.DEVICE_MAC  +"+mac+"---------------------------------stVersion-------------------------"+stVersion);
                db.update(tableUtil.TABLE_DEVICE_INFO, cv, tableUtil.DEVICE_MAC + " = ?",
                        new String[]{mac});

            }else {
                cv.put(tableUtil.DEVICE_SOFT_VERSION, stVersion);
                cv.put(tableUtil.DEVICE_MAC, mac);
                long uid = db.insert(tableUtil.TABLE_DEVICE_INFO, null, cv);
                LogSDK.e(TAG,"插入新Mac"+ uid);
            }

            if (cursor != null) {
                cursor.close();
            }
            helper.closeDB();
            rlt = 1;
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();

        }
        return rlt;
    }


    /**
     * The mac parameter hides the field, so the lookup uses the caller's value; it must also be 17
     * characters long or null is returned.
     */
    public synchronized  DeviceInfo queryDevice(String  mac) {
        if (instance == null || helper == null || mac == null
                || mac.length()!= 17) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return null;
        }
        try {

            db = helper.openDB();
            if (db == null) {
                return null;
            }
            Cursor cursor = null;
            cursor = db.rawQuery("SELECT * FROM " + tableUtil.TABLE_DEVICE_INFO+" where "+tableUtil.DEVICE_MAC+" = ?", new String[]{mac});

            if (cursor != null && cursor.getCount() != 0) {
                LogSDK.i(TAG,"获取版本 MAC ----------------------"+mac);
                DeviceInfo deviceInfo = new DeviceInfo();
                // Every matching row overwrites the same DeviceInfo, so if several rows share the
                // MAC the last one read wins.
                while(cursor.moveToNext()){
                    String bt_version = cursor.getString(cursor.getColumnIndex(tableUtil.DEVICE_BT_VERSION));
                    String st_verison = cursor.getString(cursor.getColumnIndex(tableUtil.DEVICE_SOFT_VERSION));
                    String m_mac = cursor.getString(cursor.getColumnIndex(tableUtil.DEVICE_MAC));

                    deviceInfo.setBtVersion(bt_version);
                    deviceInfo.setSoftVersion(st_verison);
                    deviceInfo.setMac(m_mac);
                    LogSDK.e(TAG,"bt_version = "+bt_version+" st_version = "+st_verison+" mac = "+m_mac);
                    LogSDK.e(TAG,deviceInfo.toString());
                    if (DEBUG) {
                        LogSDK.i(TAG,"got the version data");
                    }

                }
                cursor.close();
                helper.closeDB();
                return deviceInfo;
            }
            if (cursor != null) {
                cursor.close();
                LogSDK.i(TAG,"the DB is null ----------------数据"+mac);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no row matched or an exception was thrown; the connection is closed and
        // null tells the caller nothing was found.
        helper.closeDB();
        return null;
    }


    /**
     * Removes every row of the device-info table, whatever its MAC.
     */
    public void deleteSportData() {
        if (instance == null || helper == null) {
            if (DEBUG) {
                LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
            }
            return;
        }
        try {
            db = helper.openDB();
            if (db == null) {
                return;
            }
            StringBuilder build = new StringBuilder();
            build.append("delete from ").append(tableUtil.TABLE_DEVICE_INFO);

            db.execSQL(build.toString());

            helper.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
    }



    /**
     * Only drops the singleton reference; DBHelper.clear() calls it so the next getInStance starts
     * over with the current MAC.
     */
    public void clear() {
        instance = null;
    }

}
