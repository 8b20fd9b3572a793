/*
 * Keeps timestamped sleep samples in a per-device SQLite table and converts them to and from
 * SleepData objects. A single lazily built instance gets its DBHelper from the device MAC stored
 * in shared preferences; every operation returns early when that helper is missing. Each method
 * opens the database through the helper, reuses the shared db field, and closes it again before
 * returning. Inserts replace any row with the same timestamp. deleteSleepData trims everything
 * older than the latest 20:00 boundary, so only the current night's window stays.
 */
package com.lenovo.vb10sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.healthdata.entity.SleepData;
import com.lenovo.vb10sdk.utils.DateConvertUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class TodaySleepsDB {

    private static final String TAG = "TodaySleepsDB";
    /**
     * Shared connection handle, reassigned by every method from helper.openDB() and closed through
     * helper.closeDB() at the end of that method.
     */
    private SQLiteDatabase db;
    private DBHelper helper;
    static TableUtil tableUtil;
    /**
     * Process-wide singleton; clear() nulls it so the next getInStance call rebuilds it and
     * re-reads the stored MAC.
     */
    static TodaySleepsDB instance = null;
    private boolean DEBUG = true;
    String mac = null;
    static String table_name;

    /**
     * When the stored MAC is absent or malformed, helper stays null and every public method
     * returns its failure value instead of touching the database.
     */
    private TodaySleepsDB(Context context) {
        mac = SharePreferencesUtils.getString(context, SharePreferencesUtils.MAC);
        // Only a 17-character value is accepted; an empty or shorter string is logged and no
        // helper is created.
        if (mac == null || mac.equals("") || mac.length() != 17) {
            LogSDK.e(TAG, "user db create fail,the user id is null");
        } else {
            helper = DBHelper.getInstant(context, mac);
        }
        tableUtil = TableUtil.getInstance();
    }

    /**
     * 获取TodaySleepsDB实例
     */
    public static synchronized TodaySleepsDB getInStance(Context context) {
        // The Context only matters on the first call, or the first call after clear(); later calls
        // ignore it.
        if (instance == null) {
            instance = new TodaySleepsDB(context);
        }
        return instance;
    }

    /**
     * 添加一条睡眠数据到数据库
     *
     * @param sleepsData
     * @return long 1 is success, minus 1 is fail
     */
    public synchronized long insertSingleSleepDayModules(SleepData sleepsData) {
        // Returns -1 without opening the database when the helper or the sample is missing.
        if (instance == null || helper == null || sleepsData == null) {
            if (DEBUG)
                LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return -1;
        }
        long iRet = -1;
        try {
            // A null from openDB leaves iRet at -1, so the caller sees failure without an
            // exception.
            if ((db = helper.openDB()) != null) {
                // Delete and insert run in one transaction, so a timestamp never ends up with zero
                // rows or with two.
                db.beginTransaction();
                StringBuilder sqlDelete = new StringBuilder();
                // Removing any existing row with this timestamp first makes the insert act as an
                // upsert keyed on time.
                sqlDelete.append("delete from ").append(tableUtil.TABLE_TODAY_SLEEP_DATE).append(" where ").append(tableUtil.TODAY_SLEEP_DATE).append("=").append(sleepsData.getTime());
                db.execSQL(sqlDelete.toString());

                ContentValues initialValues = new ContentValues();
                initialValues.put(tableUtil.TODAY_SLEEP_DATE, sleepsData.getTime());
                // Only Awake is kept as a distinct value (1); every other type collapses to 0, so
                // querySleepDatas reads it back as null.
                initialValues.put(tableUtil.TODAY_SLEEP_TYPE, sleepsData.getSleepDataType() == SleepData.SleepDataType.Awake ? 1 : 0);
                // Also stores the time formatted as yyMMddHHmm in user local time, a readable copy
                // that querySleepDatas never reads.
                initialValues
                        .put(tableUtil.TODAY_SLEEP_FORM_DATE,
                                DateConvertUtils.convertUTCToUser(
                                        sleepsData.getTime(), "yyMMddHHmm"));
                initialValues.put(tableUtil.TODAY_SLEEP_SLEEPS, sleepsData.getSleepData());
                // 插入数据库
                long sleepDBSuccessInsertFlag = db.insert(tableUtil.TABLE_TODAY_SLEEP_DATE, null, initialValues);
                if (DEBUG)
                    LogSDK.i(TAG, "数据库插入计步数据时返回表时返回：" + sleepDBSuccessInsertFlag);

                // The commit is marked before endTransaction; without setTransactionSuccessful the
                // delete and insert would be rolled back.
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
                // Success reflects the committed transaction; the row id returned by insert is
                // only logged.
                iRet = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

        return iRet;
    }

    /**
     * 添加睡眠数据集合到数据库
     *
     * @param sleepsDatas
     * @return long 1 is success, -1 is fail
     */
    public synchronized long insertSleepDayModules(List<SleepData> sleepsDatas) {

        // An empty list counts as failure (-1), as does a null list or a missing helper.
        if (instance == null || helper == null || sleepsDatas == null || sleepsDatas.size() == 0) {
            if (DEBUG)
                LogSDK.d(TAG,
                        "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return -1;
        }
        try {
            if ((db = helper.openDB()) != null) {
                db.beginTransaction();
                // Each sample repeats the same delete-then-insert as the single insert, and the
                // whole batch shares one transaction, so duplicate timestamps in the list leave
                // only the last one.
                for (int i = 0; i < sleepsDatas.size(); i++) {
                    StringBuilder sqlDelete = new StringBuilder();
                    sqlDelete.append("delete from ").append(tableUtil.TABLE_TODAY_SLEEP_DATE).append(" where ").append(tableUtil.TODAY_SLEEP_DATE).append("=").append(sleepsDatas.get(i).getTime());
                    db.execSQL(sqlDelete.toString());

                    ContentValues initialValues = new ContentValues();
                    SleepData sleepData = sleepsDatas.get(i);
                    initialValues.put(tableUtil.TODAY_SLEEP_DATE, sleepData.getTime());
                    initialValues.put(tableUtil.TODAY_SLEEP_TYPE, sleepData.getSleepDataType() == SleepData.SleepDataType.Awake ? 1 : 0);
                    initialValues.put(tableUtil.TODAY_SLEEP_FORM_DATE,
                            DateConvertUtils.convertUTCToUser(
                                    sleepData.getTime(), "yyMMddHHmm"));
                    initialValues.put(tableUtil.TODAY_SLEEP_SLEEPS, sleepData.getSleepData());
                    long sleepDBSuccessInsertFlag = db.insert(tableUtil.TABLE_TODAY_SLEEP_DATE, null, initialValues);
                    if (DEBUG)
                        LogSDK.i(TAG, "数据库插入计步数据时返回表时返回：" + sleepDBSuccessInsertFlag);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

        return -1;
    }

    /**
     * 查询睡眠数据表中所有数据
     */
    public synchronized List<SleepData> querySleepDatas() {
        // Returns null, not an empty list, when the helper is missing.
        if (instance == null || helper == null) {
            if (DEBUG)
                LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return null;
        }

        try {
            if ((db = helper.openDB()) == null) {
                return null;

            }
            String selsql = "SELECT * FROM " + tableUtil.TABLE_TODAY_SLEEP_DATE;
            Cursor bkCursor = db.rawQuery(selsql, null);
            // An empty table also ends in null: the cursor is closed here and control falls
            // through to the closeDB and return null at the end.
            if (bkCursor == null || bkCursor.getCount() == 0) {
                if (bkCursor != null) {
                    bkCursor.close();
                    LogSDK.i(TAG, "数据库木有睡眠数据");
                }
            } else {
                List<SleepData> dataSleeps = new ArrayList<>(
                        bkCursor.getCount());
                // Each row rebuilds time, sleep value and type; the formatted-date column is
                // skipped.
                while (bkCursor.moveToNext()) {
                    SleepData userStepsVo = new SleepData();
                    userStepsVo
                            .setTime(bkCursor.getLong(
                                    bkCursor.getColumnIndex(tableUtil.TODAY_SLEEP_DATE)));
                    userStepsVo
                            .setSleepData(bkCursor.getInt(
                                    bkCursor.getColumnIndex(tableUtil.TODAY_SLEEP_SLEEPS)));
                    userStepsVo
                            .setSleepDataType(bkCursor.getInt(
                                    bkCursor.getColumnIndex(tableUtil.TODAY_SLEEP_TYPE)) == 1 ? SleepData.SleepDataType.Awake : null);
                    dataSleeps.add(userStepsVo);
                }
                bkCursor.close();
                if (DEBUG)
                    LogSDK.i(TAG, "从数据库成功获取到指定天数计步的数据");
                helper.closeDB();
                return dataSleeps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty table, a query exception, or any other path that did not return the
        // list.
        helper.closeDB();
        return null;

    }


    /**
     * 删除睡眠数据表中所有数据
     */

    public void deleteAllSleepData() {
        // Unlike the insert and query methods, this one is not synchronized and reports no result
        // to the caller.
        if (instance == null || helper == null) {
            if (DEBUG)
                LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return;
        }

        try {
            db = helper.openDB();
            if (db != null) {
                StringBuilder sqlDelete = new StringBuilder();
                sqlDelete.append("delete from ").append(tableUtil.TABLE_TODAY_SLEEP_DATE);
                db.execSQL(sqlDelete.toString());
                helper.closeDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }

    }

    /**
     * 删除最近一次20点（当天或前一天）之前的睡眠数据
     */
    public void deleteSleepData() {
        // The cutoff is the most recent 20:00 in user local time: at 21:30 it is today 20:00; at
        // 09:00 it is yesterday 20:00.
        if (instance == null || helper == null) {
            if (DEBUG)
                LogSDK.d(TAG, "db handler is fail , maybe the instance or helper or calendarInfo is null");
            return;
        }

        try {
            db = helper.openDB();
            if (db != null) {
                // 当前系统的时间
                long curTime = System.currentTimeMillis();
                // 当前小时
                int curHour = Integer.valueOf(DateConvertUtils.convertUTCToUser(curTime, "HH"));
                String curDate = DateConvertUtils.convertUTCToUser(curTime, "yyyyMMdd");

                // Both branches compute the same cutoff; the enabled branch also clears the
                // LockUtils flag afterwards.
                long delete20ClockTime = 0l;
                if (LockUtils.isDeleteEnable()) {
                    // From 20:00 onward the boundary is today's date plus 20:00, parsed with the
                    // pattern yyyyMMddHH:mm.
                    if (curHour >= 20) {
                        delete20ClockTime = DateConvertUtils.convertUserToUTCMill(curDate
                                + "20:00", "yyyyMMddHH:mm");
                    } else {
                        // 获取前一天的时间
                        String tempToday = DateConvertUtils.getNextOrPreDay(Integer.valueOf(curDate), -1);
                        delete20ClockTime = DateConvertUtils.convertUserToUTCMill(tempToday + "20:00",
                                "yyyyMMddHH:mm");
                    }
                    // 重置是否要删除数据的标记
                    LockUtils.setDeleteEnable(false);
                } else {
                    if (curHour >= 20) {
                        delete20ClockTime = DateConvertUtils.convertUserToUTCMill(curDate
                                + "20:00", "yyyyMMddHH:mm");
                    } else {
                        String tempToday = DateConvertUtils.getNextOrPreDay(Integer.valueOf(curDate), -1);
                        delete20ClockTime = DateConvertUtils.convertUserToUTCMill(tempToday + "20:00",
                                "yyyyMMddHH:mm");
                    }
                }
                StringBuilder sqlDelete = new StringBuilder();
                // Strictly less than, so a sample stamped exactly at the 20:00 boundary is kept.
                sqlDelete.append("delete from ").append(tableUtil.TABLE_TODAY_SLEEP_DATE).append(" where ").append(tableUtil.TODAY_SLEEP_DATE + "<").append(delete20ClockTime);
                db.execSQL(sqlDelete.toString());
                helper.closeDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
    }

    /**
     * Only drops the singleton reference; the helper and the static tableUtil are not touched.
     */
    public void clear() {
        instance = null;
    }


}
