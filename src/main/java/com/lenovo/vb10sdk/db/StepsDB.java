/*
 * Stores and reads per-time step counts for the device whose MAC is saved in shared preferences,
 * using the same singleton and open-use-close pattern as SleepsDB. The constructor logs why a
 * saved MAC is rejected, then creates a DBHelper only for a 17-character value; without it every
 * method returns -1 or null, or does nothing. Inserts replace rows by exact timestamp inside a
 * transaction. The query returns all rows sorted by ascending time.
 */
package com.lenovo.vb10sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatix.healthdata.entity.SportData;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StepsDB {
	private final static String TAG = "StepsDB" ;
	private boolean DEBUG = true ;
	private DBHelper helper ;
	private SQLiteDatabase db ;
	static StepsDB instance = null ;
	static TableUtil tableUtil;
	String mac =null;
	private StepsDB(Context context) {
		mac = SharePreferencesUtils.getString(context, SharePreferencesUtils.MAC);
		// This first check only chooses the log message, wrong length versus null; an empty string
		// lands in the length branch and logs a length of 0.
		if (null != mac && mac.length()==17) {
		}else {
			if (null != mac) {
				LogSDK.e(TAG,"mac 地址有误，长度为"+mac.length()+":"+mac);
			}else {
				LogSDK.e(TAG,"mac 为空");
			}
		}
		if (null != mac && !mac.equals("") && mac.length()==17) {
			helper = DBHelper.getInstant(context, mac);
		}else {
			LogSDK.e(TAG,"user db create fail,the user id is null");
		}
		tableUtil = TableUtil.getInstance();
	}
	/**
	 * Returns the existing instance whatever context is passed, so only the first call's context
	 * is used.
	 */
	public static synchronized StepsDB getInStance(Context context){
		if (null == instance ){
			instance = new StepsDB(context) ;
		}
		return instance ;
	}
	
	/**
	 * Deletes any row at stepsData's time, then inserts its time and step count in one
	 * transaction. Returns 1 on success and -1 otherwise. Only date and steps are written, so the
	 * mac and form columns stay null.
	 */
	public synchronized long insertSingleStepsDayModules(SportData stepsData) {
		long backCode = -1 ;
		if ( null != instance && helper != null && stepsData != null ){
			try {
				db = helper.openDB();
				if (null != db){
					db.beginTransaction();
					StringBuilder sb = new StringBuilder();
					sb.append("delete from ").append(tableUtil.TABLE_STEP_DATE).append(" where ")
					.append(tableUtil.STEPS_DATE).append("=").append(stepsData.getTime());
					db.execSQL(sb.toString());
					ContentValues cv = new  ContentValues();

					cv.put(tableUtil.STEPS_DATE, stepsData.getTime());
					cv.put(tableUtil.STEPS_STEPS, stepsData.getSteps());
					long time = db.insert(tableUtil.TABLE_STEP_DATE, null,cv);
					if (DEBUG)LogSDK.i(TAG,"数据库插入计步数据时返回表时返回："+time);
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDB();
					backCode = 1 ;
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				helper.closeDB();
			}
		}else {
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		
		return backCode;
	}
	
	/**
	 * 在同一天内的数据更新要删除旧数据再更新
	 */
	public synchronized long insertStepsDayModules(List<SportData> stepsData){
		long backCode = -1 ;
		// A null or empty list returns -1 without opening the database.
		if ( null != instance && helper != null && stepsData != null && stepsData.size() != 0){
			try{
				db = helper.openDB() ;
				if (null != db){
					db.beginTransaction();
					for (int i = 0; i < stepsData.size(); i++) {
						StringBuilder sb = new StringBuilder();
						sb.append("delete from ").append(tableUtil.TABLE_STEP_DATE).append(" where ")
						.append(tableUtil.STEPS_DATE).append("=").append(stepsData.get(i).getTime());
						db.execSQL(sb.toString());
						ContentValues cv = new  ContentValues();
						SportData stepData = stepsData.get(i);
						cv.put(tableUtil.STEPS_DATE, stepData.getTime());
						cv.put(tableUtil.STEPS_STEPS, stepData.getSteps());
						long time = db.insert(tableUtil.TABLE_STEP_DATE, null,cv);
						if (DEBUG)LogSDK.i(TAG,"数据库插入计步数据时返回表时返回："+time);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDB();
					backCode = 1 ;
						
				}
			}catch(Exception e){
				e.printStackTrace();
				helper.closeDB();
			}
		}else{
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		return backCode;
	}
	
	/**
	 * 查询所有计步数据，按时间升序排列
	 */
	public synchronized  List<SportData> querySportData(){
		List<SportData>  backList = null ;
		if (null != instance && helper!=null ){
			try{
				db = helper.openDB() ;
				// Returns straight away when the database cannot be opened, without calling
				// closeDB.
				if (null == db){
					return null;
				}
				Cursor cursor = db.rawQuery("SELECT * FROM "+tableUtil.TABLE_STEP_DATE,  null) ;
				// An empty table leaves backList null rather than an empty list.
				if (null != cursor && cursor.getCount()!=0 ){
					backList = new ArrayList<SportData>(cursor.getCount());
					while (cursor.moveToNext()) {
						SportData data = new SportData();
						data.setTime(cursor.getLong(cursor.getColumnIndex(tableUtil.STEPS_DATE))); 
						data.setSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.STEPS_STEPS)));
						backList.add(data);
					}
					cursor.close();
					if (DEBUG)LogSDK.i(TAG,"从数据库获取到指定天数计步的数据");
				}else{
					if (null != cursor){
						cursor.close();
						LogSDK.i(TAG,"数据库木有计步数据");
					}
				}
				// Sorting is skipped for a single row, which is already in order.
				if (backList!=null&&backList.size()>1) {
					Collections.sort(backList, new Comparator<SportData>(){

						@Override
						public int compare(SportData lhs, SportData rhs) {
							// An explicit three-way comparison of the long times avoids casting
							// their difference to int, which could overflow for millisecond
							// values.
							return lhs.getTime() > rhs.getTime()?1:(lhs.getTime()==rhs.getTime()?0:-1);
						}
					});
				}
				helper.closeDB();
				return backList; 
			}catch (Exception e) {
				e.printStackTrace();
			}
			// After a caught exception, control leaves the try block, closes the database and
			// returns null.
			helper.closeDB();
			backList = null;
		}else{
			if (DEBUG)LogSDK.d(TAG,"db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		
		return backList;
	}
	

	/**
	 * 删除所有的计步数据
	 */
	public void deleteSportData(){
		if (instance != null && helper!=null ) {
			try {
				db = helper.openDB();
				if (db != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("delete from ").append(tableUtil.TABLE_STEP_DATE);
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
	 * Only nulls the singleton; references already held then fail the instance check and return -1
	 * or null.
	 */
	public void clear(){
		instance = null ;
	}
}
