/*
 * Stores and reads sleep records for the device whose MAC is saved in shared preferences, through
 * a lazily created singleton. getInStance builds the instance once. The constructor creates a
 * DBHelper only when the saved MAC is 17 characters long; without it every data method returns -1
 * or null, or does nothing. Each write, read or delete opens the database through the helper,
 * keeps the handle in the shared db field and closes it before returning. The insert and query
 * methods are synchronized around that field. clear() drops the singleton so the next getInStance
 * reads the MAC again.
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

public class SleepsDB {
	private final static String TAG = "SleepsDB";
	/**
	 * When true, the info and debug logs in the methods are emitted; the constructor's error log
	 * ignores it.
	 */
	private boolean DEBUG = true;
	private DBHelper helper;
	/**
	 * Handle from the latest helper.openDB() call, overwritten by each method and closed through
	 * helper.closeDB().
	 */
	private SQLiteDatabase db;
	/**
	 * Singleton slot that methods also check, so after clear() an already held reference gets -1
	 * or null back.
	 */
	static SleepsDB instance = null;
	static TableUtil tableUtil;
	String mac = null;
	private SleepsDB(Context context) {
		mac = SharePreferencesUtils.getString(context, SharePreferencesUtils.MAC);
		// 17 characters is the length of a colon-separated MAC string; any other value leaves
		// helper null and disables every data method.
		if (null != mac && !mac.equals("") && mac.length()==17) {
			helper = DBHelper.getInstant(context, mac);
		} else {
			LogSDK.e(TAG, "user db create fail,the user id is null");
		}
		tableUtil = TableUtil.getInstance();
	}

	/**
	 * Synchronized so two first callers cannot build two instances; later calls ignore the context
	 * they pass.
	 */
	public static synchronized SleepsDB getInStance(Context context) {
		if (instance == null) {
			instance = new SleepsDB(context);
		}
		return instance;
	}
	/**
	 * Replaces the row whose date equals the record's time with this record inside one
	 * transaction. Returns 1 on success, or -1 when a precondition fails, the database cannot be
	 * opened or an exception is thrown.
	 */
	public synchronized long insertSingleSleepDayModules(SleepData sleepsData) {
		long backCode = -1;
		if (instance != null && helper != null && sleepsData != null ) {
			try {
				db = helper.openDB();
				if (db != null) {
					db.beginTransaction();
					StringBuilder sb = new StringBuilder();
					// Deleting by exact timestamp first keeps one row per time, so saving the same
					// time twice leaves only the newer values.
					sb.append("delete from ").append(tableUtil.TABLE_SLEEP_DATE).append(" where ")
					.append(tableUtil.SLEEP_DATE).append("=").append(sleepsData.getTime());
					db.execSQL(sb.toString());
					ContentValues cv = new ContentValues();

					cv.put(tableUtil.SLEEP_DATE, sleepsData.getTime());
					// Type is stored as 1 for Awake and 0 for any other type, including null, so
					// querySleepDatas can only restore Awake or null.
					cv.put(tableUtil.SLEEP_TYPE, sleepsData.getSleepDataType() == SleepData.SleepDataType.Awake?1:0);
					// Readable copy of the time in pattern yyMMddHHmm: ten characters, which fit
					// the VARCHAR(10) form column.
					cv.put(tableUtil.SLEEP_FORM_DATE, DateConvertUtils.convertUTCToUser(sleepsData.getTime(), "yyMMddHHmm"));
					cv.put(tableUtil.SLEEP_SLEEPS,sleepsData.getSleepData());
					long time = db.insert(tableUtil.TABLE_SLEEP_DATE, null, cv);
					if (DEBUG)LogSDK.i(TAG, "数据库插入计步数据时返回表时返回："+time);
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDB();
					backCode = 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		} else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}

		return backCode;
	}
	
	/**
	 * Batch form of insertSingleSleepDayModules: all delete-and-insert pairs share one transaction
	 * and are committed together. An empty list returns -1, like null.
	 */
	public synchronized long insertSleepDayModules(List<SleepData> sleepsData) {
		long backCode = -1;
		if (instance != null && helper != null && sleepsData != null && sleepsData.size() != 0) {
			try {
				db = helper.openDB();
				if (db != null) {
					db.beginTransaction();
					for (int j = 0; j < sleepsData.size(); j++) {
						StringBuilder sb = new StringBuilder();
						// Within one list, a later item with the same time deletes the row an
						// earlier item wrote. For example, two items at time T end as one row
						// holding the second item's values.
						sb.append("delete from ").append(tableUtil.TABLE_SLEEP_DATE).append(" where ")
						.append(tableUtil.SLEEP_DATE).append("=").append(sleepsData.get(j).getTime());
						db.execSQL(sb.toString());
						ContentValues cv = new ContentValues();
						SleepData sleepData = sleepsData.get(j);

						cv.put(tableUtil.SLEEP_DATE, sleepData.getTime());
						cv.put(tableUtil.SLEEP_TYPE, sleepData.getSleepDataType() == SleepData.SleepDataType.Awake?1:0);
						cv.put(tableUtil.SLEEP_FORM_DATE, DateConvertUtils.convertUTCToUser(sleepData.getTime(), "yyMMddHHmm"));
						cv.put(tableUtil.SLEEP_SLEEPS,sleepData.getSleepData());
						long time = db.insert(tableUtil.TABLE_SLEEP_DATE, null, cv);
						if (DEBUG)LogSDK.i(TAG, "数据库插入计步数据时返回表时返回："+time);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDB();
					backCode = 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		} else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		return backCode;
	}

	/**
	 * Reads every sleep row in table order, without sorting. Returns null, not an empty list, when
	 * the table is empty, the database cannot be opened or reading fails.
	 */
	public synchronized List<SleepData> querySleepDatas() {
		List<SleepData> backList = null;
		if (instance != null && helper != null) {
			try {
				db = helper.openDB();
				if (null != db) {
					Cursor cursor = db.rawQuery("SELECT * FROM " + tableUtil.TABLE_SLEEP_DATE, null);
					if (null != cursor && cursor.getCount() != 0) {
						backList = new ArrayList<SleepData>(cursor.getCount());
						while (cursor.moveToNext()) {
							SleepData data = new SleepData();
							data.setTime(cursor.getLong(cursor.getColumnIndex(tableUtil.SLEEP_DATE)));
							data.setSleepData(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_SLEEPS)));
							// Reverses the insert mapping: 1 becomes Awake and anything else
							// becomes null. The form column is not read back.
							data.setSleepDataType(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_TYPE)) == 1?SleepData.SleepDataType.Awake:null);
							backList.add(data);
						}
						cursor.close();
						if (DEBUG)LogSDK.i(TAG,"从数据库成功获取到指定天数计步的数据");
					} else {
						if (null != cursor){
							cursor.close();
							LogSDK.i(TAG,"数据库木有睡眠数据");
						}
					}
					helper.closeDB();
				}
			} catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
				backList = null;
			}
		} else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		return backList;
	}
	

	/**
	 * 删除所有的睡眠数据
	 */
	public void deleteAllSleepData() {
		if (instance != null && helper!=null) {
			try {
				db = helper.openDB();
				if (db != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("delete from ").append(tableUtil.TABLE_SLEEP_DATE);
					db.execSQL(sb.toString());
					helper.closeDB();
				}
			} catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		} else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
	}


	/**
	 * 删除最近一个 20:00 之前的睡眠数据
	 */
	public void deleteSleepData() {
		if (instance != null && helper!=null) {
			try {
				db = helper.openDB();
				if (db != null) {
					// The cutoff is the latest 20:00 that has already passed. At 21:30 it is 20:00
					// today, and at 09:15 it is 20:00 of the previous day. Rows dated before it
					// are deleted.
					long now_time = System.currentTimeMillis();
					String hh = DateConvertUtils.convertUTCToUser(now_time, "HH");
					// Hour from the HH pattern, 0 to 23, compared with 20 below.
					int nowhour = Integer.valueOf(hh);
					String start_Day = DateConvertUtils.convertUTCToUser(now_time, "yyyyMMdd");
					long limit_time;
					// Both branches compute the same cutoff; the enabled branch also sets the
					// LockUtils flag back to false.
					if(LockUtils.isDeleteEnable()){
						if(nowhour>=20){
							// Appending 20:00 to the yyyyMMdd text gives the yyyyMMddHH:mm form
							// that convertUserToUTCMill parses into milliseconds.
							limit_time = DateConvertUtils
									.convertUserToUTCMill(
											new StringBuilder().append(
													start_Day).append("20:00")
													.toString(), "yyyyMMddHH:mm");
						}else{
							// start_Day is an eight-digit yyyyMMdd string, so it fits an int for
							// getNextOrPreDay, and -1 asks for the day before.
							String  temp_today = DateConvertUtils.getNextOrPreDay(Integer.valueOf(start_Day), -1);
							limit_time = DateConvertUtils
									.convertUserToUTCMill(
											new StringBuilder().append(
													temp_today).append("20:00")
													.toString(), "yyyyMMddHH:mm");
						}
						LockUtils.setDeleteEnable(false);
					}else{
						if(nowhour>=20){
							limit_time = DateConvertUtils
									.convertUserToUTCMill(
											new StringBuilder().append(
													start_Day).append("20:00")
													.toString(), "yyyyMMddHH:mm");
						}else{
							String  temp_today = DateConvertUtils.getNextOrPreDay(Integer.valueOf(start_Day), -1);
							limit_time = DateConvertUtils
									.convertUserToUTCMill(
											new StringBuilder().append(
													temp_today).append("20:00")
													.toString(), "yyyyMMddHH:mm");
						}
					}
					StringBuilder sb = new StringBuilder();
					// Strict less-than keeps a row dated exactly at the cutoff.
					sb.append("delete from ").append(tableUtil.TABLE_SLEEP_DATE).append(" where ")
					.append(tableUtil.SLEEP_DATE+"<").append(limit_time) ;
					db.execSQL(sb.toString());
					helper.closeDB();
				}
			} catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		} else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
	}

	/**
	 * Only nulls the singleton; the next getInStance builds a fresh object that reads the MAC and
	 * fetches TableUtil again.
	 */
	public void clear() {
		instance = null;
	}
	



}
