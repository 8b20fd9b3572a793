/*
 * Decodes activity records from the device into SyncData and stores them. addSyncData splits a
 * buffer into 8-byte records and parses each one. syncEnd then turns the collected records into
 * sport and sleep entities, writes them to StepsDB and SleepsDB, reads all stored data back, sets
 * the LockUtils delete flag, passes the result to the listener and clears the collected records.
 * insertSyncData instead parses one record of 7 to 9 bytes and writes it straight to the database.
 * Every record parseSingleData accepts, from either path, is also appended to mSyncList, and one
 * shared instance keeps these lists between calls.
 */
package com.lenovo.vb10sdk.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.vb10sdk.db.SleepDatasUtils;
import com.lenovo.vb10sdk.db.SleepsDB;
import com.lenovo.vb10sdk.db.StepsDB;
import com.lenovo.vb10sdk.utils.DateConvertUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SdkUtils;
import com.lenovo.vb10sdk.utils.VB10SDKConfig;
import com.lenovo.vb10sdk.utils.VersionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SyncDataParserUtils {
	private static final String TAG = "SyncDataParserUtils";
	private static SyncDataParserUtils mInstance;

	private static final boolean mDebug = true;

	/**
	 * Any record whose computed time falls below this epoch-millisecond value is dropped. The -1
	 * that btTimeToUnixTime returns for bad fields is dropped this way too.
	 */
	private static final long MIN_BASIC_TIME = 1430000000000L;

	private static final int SINGLE_DATA_LENGTH = 8;
	/**
	 * A 9-byte record is read from index 2, an 8-byte one from index 1 and a 7-byte one from index
	 * 0.
	 */
	private static final int SINGLE_DATA_DEVICE_WRONG_LENGTH = 9;

	/**
	 * Collects every accepted record until syncEnd or clearDatas empties it.
	 */
	private ArrayList<SyncData> mSyncList = new ArrayList<SyncData>();

	/**
	 * syncEnd rebuilds this and mSleepList only when mSyncList has records; otherwise both keep
	 * the previous contents unless clearDatas has run.
	 */
	private ArrayList<SportData> mSportList = new ArrayList<SportData>();

	private ArrayList<SleepData> mSleepList = new ArrayList<SleepData>();
	
	/**
	 * Passed unchanged to onSaveData; it is set only through setTotalStep.
	 */
	private int mtotalStep = 0 ;
	
	public void setTotalStep(int mtotalStep){
		this.mtotalStep = mtotalStep;
	}

	public static SyncDataParserUtils getInstance() {
		if (mInstance == null) {
			mInstance = new SyncDataParserUtils();
		}
		return mInstance;
	}

	public void clearDatas() {
		mSyncList.clear();
		mSportList.clear();
		mSleepList.clear();
	}

	/**
	 * Rejects the whole buffer unless its length is a multiple of 8. For example, 24 bytes gives
	 * three records at offsets 0, 8 and 16, while 20 bytes parses nothing. Records are tagged
	 * FromSingleStep, so their minutes are not rounded, and a null context only skips the sleep
	 * file log.
	 */
	@SuppressLint("NewApi")
	public void addSyncData( Context contexts,byte[] data) {
		if (data == null || data.length % SINGLE_DATA_LENGTH != 0) {
			LogSDK.e(TAG, "Sync data is null or its length is error!");
			return;
		}
		for (int i = 0; i < data.length; i += SINGLE_DATA_LENGTH) {
			byte[] singleData = Arrays.copyOfRange(data, i,
					i + SINGLE_DATA_LENGTH);

			parseSingleData(contexts,singleData,SyncFrom.FromSingleStep);
		}
	}

	/**
	 * Accepts only a non-null context and a record of 7, 8 or 9 bytes.
	 */
	@SuppressLint("NewApi")
	public void insertSyncData(Context context,byte[] data, SyncFrom from) {
		if (data == null
				|| context == null
				|| (data.length < SINGLE_DATA_LENGTH - 1 || data.length > SINGLE_DATA_LENGTH + 1)) {
			LogSDK.e(TAG, "Sync data is null or its length is error!");
			return;
		}

		LogSDK.e(TAG, "--insertSyncData data--" + SdkUtils.byteArrayToHexString(data));
		// Besides the database write below, the parsed record is also appended to mSyncList.
		SyncData syncData = parseSingleData(context,data, from);
		if (syncData != null) {

			if (syncData.getType() == SyncData.SyncDataType.Sport_Data) {
				SportData sportData = new SportData();
				sportData.setSteps(syncData.getSteps());
				sportData.setTime(syncData.getTime());
				// 计步数据
				StepsDB stepsDB = StepsDB.getInStance(context);
				stepsDB.insertSingleStepsDayModules(sportData);
			} else {
				SleepData sleepData = new SleepData();
				sleepData.setSleepData(syncData.getSteps());
				sleepData.setTime(syncData.getTime());
				// 睡眠数据
				SleepsDB sleepsDB = SleepsDB.getInStance(context);
				sleepsDB.insertSingleSleepDayModules(sleepData);
			}
		}
	}

	/**
	 * Order matters here: new records are converted and saved first, so the queries below read
	 * back everything stored, including this sync.
	 */
	public void syncEnd(Context context,
			OnSyncDataListener listener, int height, int weight) {
		if (mSyncList != null && mSyncList.size() != 0) {
			mSportList = SyncDataParser.getSportDatasFromSyncDatas(mSyncList,
					height, weight);
			mSleepList = SyncDataParser.getSleepDatasFromSyncDatas(mSyncList);
		}

		if (mSportList != null && mSportList.size() != 0) {
			// 计步数据
			StepsDB stepsDB = StepsDB.getInStance(context);
			stepsDB.insertStepsDayModules(mSportList);
		}

		if (mSleepList != null && mSleepList.size() != 0) {
			// 睡眠数据
			SleepsDB sleepsDB = SleepsDB.getInStance(context);
			sleepsDB.insertSleepDayModules(mSleepList);
		}

		// Returns all stored sleep data, not just the records from this sync.
		List<SleepData> listDatas = SleepsDB.getInStance(context)
				.querySleepDatas();
		
		if(VB10SDKConfig.isNeedSleepFilter){
			// 过滤睡眠数据
			listDatas = new SleepDatasUtils().filterSleepDatas(context, listDatas);
		}
		// If this list is null or empty, the delete flag below is left as it was.
		List<SportData> listSportDatas = StepsDB.getInStance(context)
				.querySportData();
		
		// 步数结束时间大于睡眠结束时间（或没有睡眠数据）时可以删除睡眠数据
		if(listSportDatas != null && listSportDatas.size() > 0){
			if(listDatas != null && listDatas.size() > 0){
				if(listSportDatas.get(listSportDatas.size() - 1).getTime() > listDatas.get(listDatas.size() - 1).getTime()){
					LockUtils.setDeleteEnable(true);
				} else {
					LockUtils.setDeleteEnable(false);
				}
			} else {
				LockUtils.setDeleteEnable(true);
			}
		}
		
		if (listener != null) {
			listener.onSaveData(mtotalStep, listSportDatas,
					listDatas);
		} else {
			LogSDK.e(TAG, "(null != listener)");
		}
		// Only the raw records are cleared; mSportList and mSleepList keep this sync's results.
		mSyncList.clear();
	}

	/**
	 * Returns null for records shorter than 7 bytes, with a bad time, from the ready period, or
	 * with a value of 0.
	 */
	@SuppressLint("NewApi")
	private SyncData parseSingleData(Context context,byte[] singleData, SyncFrom from) {
		if (singleData == null || singleData.length < 7) {
			return null;
		}
		SyncData rst = null;
		int startIndex = 1;

		/*
		 * 数据长度为9byte时从第3个字节开始解析，8byte时从第2个字节开始，
		 * 7byte时从第1个字节开始
		 */
		if (singleData.length == SINGLE_DATA_DEVICE_WRONG_LENGTH)
			startIndex++;
		else if (singleData.length == SINGLE_DATA_LENGTH - 1)
			startIndex--;

		// *********************从bytes中拿数据**********************
		/*
		 * Year
		 */
		byte[] yearByteArray = Arrays.copyOfRange(singleData,
				startIndex, startIndex + 1);
		// Each field is one byte from 0 to 255; a stored year offset n gives year 2000 + n.
		int year = byteArrayToInteger(yearByteArray) + 2000;

		/*
		 * Month
		 */
		byte[] monthByteArray = Arrays.copyOfRange(singleData,
				startIndex + 1, startIndex + 2);
		int month = byteArrayToInteger(monthByteArray);

		/*
		 * Day
		 */
		byte[] dayByteArray = Arrays.copyOfRange(singleData,
				startIndex + 2, startIndex + 3);
		int day = byteArrayToInteger(dayByteArray);

		/*
		 * Hours
		 */
		byte[] hoursByteArray = Arrays.copyOfRange(singleData,
				startIndex + 3, startIndex + 4);
		int hours = byteArrayToInteger(hoursByteArray);

		/*
		 * Minutes
		 */
		byte[] minutesByteArray = Arrays.copyOfRange(singleData,
				startIndex + 4, startIndex + 5);
		// Only FromTotalStep records with a non-null context get their minute adjusted below; all
		// other records keep the raw minute.
		int minutes = byteArrayToInteger(minutesByteArray);
		// For example, with isVersionAfter42 false, minute 0 becomes 1 and then 3, and minute 3
		// becomes 6. With it true, 3 stays 3 and 4 becomes 6. Minute 58 or 59 rounds to 60, which
		// rolls over to minute 0 of the next hour.
		if (from == SyncFrom.FromTotalStep && context != null) {
			if (!VersionUtils.isVersionAfter42(context)) {
				if (minutes % 3 == 0) {
					minutes += 1;
				}
			}
			// 分钟数向上取整为3的倍数
			if (minutes % 3 != 0) {
				minutes += 3 - minutes % 3;
			}
			// When the hour is 23, this rollover gives 24, which btTimeToUnixTime still accepts.
			if (minutes >= 60) {
				minutes -= 60;
				hours += 1;
			}
		}

		// The lenient default SimpleDateFormat parse rolls an hour of 24 to 00 of the next day,
		// and it also rolls zero or out-of-range days and months that the range check lets
		// through.
		long theMillis = btTimeToUnixTime(year, month, day, hours, minutes);

		if (theMillis < MIN_BASIC_TIME) {
			LogSDK.e(TAG, "过滤错误时间，非系统错误！");
			return null;
		}

		/*
		 * Steps
		 */
		byte[] stepsByteArray = Arrays.copyOfRange(singleData,
				startIndex + 5, startIndex + 7);

		// The top bits of the first value byte pick the type: 11 marks the ready period, 10 marks
		// sleep and 0 marks sport. The value itself is 15 bits, so bytes 0x81 0x02 give sleep 258
		// and bytes 0x01 0x2C give sport 300.
		SyncData.SyncDataType type = SyncData.SyncDataType.Sport_Data;
		int steps = 0;
		// The ready-period value is computed, but the method returns null before using it, so this
		// record never reaches mSyncList or the database.
		if ((stepsByteArray[0] & 0xC0) == 0xC0) { // 准备作息
			// 准备期数据不保存
			type = SyncData.SyncDataType.Ready_Data;
			steps = (stepsByteArray[0] & 0x3F) << 8;
			steps += stepsByteArray[1] & 0xFF;
			steps += 1;
			return null;
		} else {
			if ((stepsByteArray[0] & 0x80) == 0x80) {
				type = SyncData.SyncDataType.Sleep_Data;
				steps = (stepsByteArray[0] & 0x7F) << 8;
				steps += stepsByteArray[1] & 0xFF;
				if (context != null) {
					LogSDK.writeLogToFile(
							context,
							DateConvertUtils.convertUTCToUser(theMillis,
									"yyyy-MM-dd HH:mm"),
							steps + "");
				}
			} else {
				steps = (stepsByteArray[0] & 0x7F) << 8;
				steps += stepsByteArray[1] & 0xFF;
			}
		}
		// A zero value, such as bytes 0x80 0x00, yields no record.
		if (0 == steps)
			return null;

		rst = new SyncData(theMillis, steps, type);

		// Appended for both addSyncData and insertSyncData, so syncEnd also sees records that were
		// inserted one by one.
		mSyncList.add(rst);
		return rst;
	}

	/**
	 * 按大端字节序把最多4个字节转换为整数
	 * 
	 * @param bytes
	 * @return
	 */
	private static int byteArrayToInteger(byte[] bytes) {

		// 与0xFF做按位与，避免负数字节在移位时符号扩展

		int value = 0;

		// Returns 0 for null, empty or longer than 4 bytes; for example, {0x01, 0x02} gives 258.
		if (null == bytes || bytes.length == 0 || bytes.length > 4) {
			return value;
		}

		for (int i = 0; i < bytes.length; i++) {
			value |= (bytes[i] & 0xFF) << (bytes.length - i - 1) * 8;
		}

		return value;
	}

	/**
	 * Builds a zero-padded yyyyMMddHHmm string, parses it as UTC and shifts it back 8 hours. For
	 * example, month 3, day 5, hour 9 and minute 7 become 03, 05, 09 and 07 in the string.
	 */
	private static long btTimeToUnixTime(int year, int month, int day,
			int hours, int minutes) {

		long rst = -1L;
		String srcYear = "" + year;
		String srcMonth = "" + month;
		String srcDay = "" + day;
		String srcHours = "" + hours;
		String srcMinutes = "" + minutes;

		// Only upper bounds and the year are checked; the -1 returned here is below
		// MIN_BASIC_TIME, so the caller drops the record.
		if (year < 2014 || month > 12 || day > 31 || hours > 24 || minutes > 59) {

			LogSDK.e(TAG, "The time of receiving from bt is error!");
			return rst;
		}

		// 字符串的格式化
		if (month < 10) {
			srcMonth = "0" + srcMonth;
		}

		if (day < 10) {
			srcDay = "0" + srcDay;
		}

		if (hours < 10) {
			srcHours = "0" + srcHours;
		}

		if (minutes < 10) {
			srcMinutes = "0" + srcMinutes;
		}

		String srcTime = srcYear + srcMonth + srcDay + srcHours + srcMinutes;

		rst = convertStringToMill(srcTime, "yyyyMMddHHmm");
		// 蓝牙时间按东八区处理，减去8小时得到UTC时间
		rst = rst - 8 * 60 * 60 * 1000;
		return rst;
	}

	/**
	 * Returns 0 when parsing fails, after printing the stack trace. From btTimeToUnixTime, that 0
	 * minus 8 hours is negative, so the record is dropped.
	 */
	public static long convertStringToMill(String date, String convertFormat) {
		long millSec = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(convertFormat);
		// Parsing in UTC keeps the device's local time of day unchanged, so the fixed 8-hour
		// offset in the caller is the only shift applied.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateTime = null;
		try {
			dateTime = sdf.parse(date);
			millSec = dateTime.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return millSec;

	}

	/**
	 * FromTotalStep turns on minute rounding in parseSingleData; addSyncData always uses
	 * FromSingleStep.
	 */
	public enum SyncFrom {
		FromTotalStep, FromSingleStep
	}
}
