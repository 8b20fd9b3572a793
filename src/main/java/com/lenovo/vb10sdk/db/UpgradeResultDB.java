/*
 * Records firmware upgrade outcomes in a per-device SQLite table and reads them back as
 * VB10UpgradeResult objects. A lazily built singleton resolves its DBHelper from the MAC saved in
 * shared preferences, and each operation opens the database, does its work and closes it again.
 * Rows are written with the instance's own MAC rather than one taken from the result object, and
 * reads put that same MAC back. Insert, query and delete-all form the whole life cycle of a
 * record.
 */
package com.lenovo.vb10sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeResultDB {

    private static final String TAG = "UpgradeResultDB";
    private SQLiteDatabase db;
    private DBHelper helper;
    static TableUtil tableUtil;

    static UpgradeResultDB instance = null;
    private boolean DEBUG = true;
    String mac = null;

    /**
     * A missing or malformed stored MAC leaves helper null, which makes every method fail early.
     */
    private UpgradeResultDB(Context context) {
        mac = SharePreferencesUtils.getString(context, SharePreferencesUtils.MAC);
        if (mac == null || mac.equals("") || mac.length() != 17) {
            LogSDK.e(TAG, "user db create fail,the user id is null");
        } else {
            helper = DBHelper.getInstant(context, mac);
        }
        tableUtil = TableUtil.getInstance();
    }

    /**
     * 获取UpgradeResultDB实例
     */
    public static synchronized UpgradeResultDB getInStance(Context context) {
        // Built once; later calls ignore the Context until clear() resets the instance.
        if (instance == null) {
            instance = new UpgradeResultDB(context);
        }
        return instance;
    }

    /**
     * 添加一条升级结果到数据库
     *
     * @return long 1 is success, minus 1 is fail
     */
    public synchronized long insertUpgradeResult(VB10UpgradeResult info) {
        // Returns -1 without touching the database when the helper or the result is missing.
        if (instance == null || helper == null || info == null) {
            if (DEBUG)
                LogSDK.d(TAG, "insertUpgradeResult db handler is fail , maybe the instance or helper or calendarInfo is null");
            return -1;
        }
        try {
            if ((db = helper.openDB()) != null) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(tableUtil.UPGRADE_APP_VERSION, info.appVersion);
                // The device column comes from the MAC read at construction, not from the result
                // object.
                initialValues.put(tableUtil.UPGRADE_DEVICE_MAC, mac);
                initialValues.put(tableUtil.UPGRADE_PHONE_TYPE, info.phoneType);
                initialValues.put(tableUtil.UPGRADE_RESULT, info.result);
                initialValues.put(tableUtil.UPGRADE_RESULT_INFO, info.resultInfo);
                initialValues.put(tableUtil.UPGRADE_SOURCE_VERSION, info.sourceVersion);
                initialValues.put(tableUtil.UPGRADE_TARGET_VERSION, info.tagetVersion);
                initialValues.put(tableUtil.UPGRADE_TYPE, info.upgradeType);

                LogSDK.e(TAG, "info = " + info.toString());
                // 插入数据库
                long dBSuccessInsertFlag = db.insert(tableUtil.TABLE_UPGRADE_RESULT, null, initialValues);
                if (DEBUG)
                    LogSDK.i(TAG, "数据库插入升级结果时返回表时返回：" + dBSuccessInsertFlag);

                // There is no transaction or delete here, so repeated identical results add
                // separate rows.
                helper.closeDB();
                // Returns 1 once insert has run without throwing; the row id is only logged.
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

        return -1;
    }

    /**
     * 查询升级结果
     */
    public synchronized List<VB10UpgradeResult> queryUpgradeResults() {
        // Checks the MAC length again besides the helper; a missing helper or bad MAC gives null.
        if (instance == null || helper == null ||(mac == null || mac.length() != 17)) {
            if (DEBUG)
                LogSDK.d(TAG, "queryUpgradeResults db handler is fail , maybe the instance or helper or calendarInfo is null"+mac);
            return null;
        }
        List<VB10UpgradeResult> dataSleeps = new ArrayList<>();
        try {
            if ((db = helper.openDB()) == null) {
                return null;
            }
            String selsql = "SELECT * FROM " + tableUtil.TABLE_UPGRADE_RESULT;
            Cursor bkCursor = db.rawQuery(selsql, null);
            // An empty table yields null rather than an empty list: the cursor is closed and
            // control falls through to the final return null.
            if (bkCursor == null || bkCursor.getCount() == 0) {
                if (bkCursor != null) {
                    bkCursor.close();
                    LogSDK.i(TAG, "数据库木有升级记录数据");
                }
            } else {
                while (bkCursor.moveToNext()) {
                    VB10UpgradeResult userStepsVo = new VB10UpgradeResult();
                    userStepsVo.appVersion = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_APP_VERSION));
                    // The stored MAC column is not read back; each result gets this instance's
                    // MAC.
                    userStepsVo.mac = mac;
                    userStepsVo.phoneType = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_PHONE_TYPE));
                    userStepsVo.result = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_RESULT));
                    userStepsVo.resultInfo = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_RESULT_INFO));
                    userStepsVo.sourceVersion = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_SOURCE_VERSION));
                    userStepsVo.tagetVersion = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_TARGET_VERSION));
                    userStepsVo.upgradeType = bkCursor.getString(bkCursor.getColumnIndex(tableUtil.UPGRADE_TYPE));

                    dataSleeps.add(userStepsVo);
                }

                bkCursor.close();
                helper.closeDB();
                return dataSleeps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an empty table or after an exception, so callers must treat null as "no
        // records".
        helper.closeDB();
        return null;

    }


    /**
     * 删除升级记录
     */
    public void deleteUpgradeResult() {
        if (instance == null || helper == null) {
            if (DEBUG)
                LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return;
        }

        try {
            db = helper.openDB();
            if (db == null) {
                LogSDK.e(TAG, "db can't open");
            } else {
                StringBuilder sqlDelete = new StringBuilder();
                // Deletes every row with no filter, including rows written for other MAC values.
                sqlDelete.append("delete from ").append(tableUtil.TABLE_UPGRADE_RESULT);
                LogSDK.e(TAG, sqlDelete.toString());
                db.execSQL(sqlDelete.toString());
                helper.closeDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

    }


    /**
     * Only drops the singleton so the next getInStance call re-reads the stored MAC.
     */
    public void clear() {
        instance = null;
    }


}
