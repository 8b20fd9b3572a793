/*
 * Wraps android.util.Log so every level prints only while mDebug is on, and appends text to files
 * under a VB10SDK folder on external storage. e_blue logs an error and then writes it to a daily
 * file when file writing is on and a MAC is stored in preferences. The three-argument
 * writeLogToFile appends to time.txt and data.txt in a per-MAC folder. File errors are swallowed.
 */
package com.lenovo.vb10sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LogSDK {

	private static boolean mDebug = true;
	private static boolean write = true;
	private static final String LOG_NAME = "VB10SDK";
	/**
	 * Built once at class load and ends with a slash, which callers strip before making the
	 * folder.
	 */
	private static final String LOG_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/" + LOG_NAME + "/";

	public static void setDebugable(boolean flag) {
		mDebug = flag;
	}

	/**
	 * config Write log to SDCard
	 * 
	 * @param flag
	 *            true: open write call
	 */
	public static void setSDCardWriteable(boolean flag) {
		write = flag;
	}

	public static void v(String tag, String msg) {
		if (mDebug)
			Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (mDebug)
			Log.v(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (mDebug)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (mDebug)
			Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (mDebug)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (mDebug)
			Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (mDebug)
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (mDebug)
			Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (mDebug)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (mDebug)
			Log.e(tag, msg, tr);
	}

	public static void e_blue(Context context, String tag, String msg,
			boolean isWrite) {
		e(tag, msg);
		if (write) {
			String MAC;
			MAC = SharePreferencesUtils.getString(context,
					SharePreferencesUtils.MAC);
			// writeLogToFile calls replace on the stored MAC, so this check keeps a missing value
			// from reaching it.
			if (MAC != null) {
				writeLogToFile(context, msg);
			}
		}
	}

	/**
	 * Creates the base and per-MAC folders, but the log goes to VB10SDK plus the local yyyyMMdd
	 * date plus .txt in the base folder, with each line prefixed by the local day and time.
	 */
	private static synchronized void writeLogToFile(Context context, String msg) {
		String path = LOG_FILE_PATH.substring(0,
				LOG_FILE_PATH.length() - 1);
		isExist(path);
		String MAC = SharePreferencesUtils.getString(context,
				SharePreferencesUtils.MAC).replace(":", "");
		isExist(LOG_FILE_PATH + MAC);
		String today = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),
				"yyyyMMdd");
		path = LOG_FILE_PATH + LOG_NAME + "" + today + ".txt";
		File file = new File(path);
		try {
			if (!file.exists())
				file.createNewFile();
			// Append mode, so each call adds one line to that day's file.
			FileOutputStream fos = new FileOutputStream(file, true);
			String date = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),
					"dd HH:mm:ss");
			byte[] data = (date + " : " + msg + "\n").getBytes();
			fos.write(data);
			fos.close();
		} catch (Exception e) { /* Do nothing */
			return;
		}
	}

	/**
	 * 写log, 写到<MAC>/time.txt ; 写数据， 写到<MAC>/data.txt
	 */
	public static synchronized void writeLogToFile(Context context,
			String timeMsg, String msg) {
		String path;
		path = LOG_FILE_PATH.substring(0, LOG_FILE_PATH.length() - 1);
		String MAC = SharePreferencesUtils.getString(context,
				SharePreferencesUtils.MAC).replace(":", "");
		isExist(path);
		isExist(LOG_FILE_PATH + MAC);
		path = LOG_FILE_PATH + MAC + "/time.txt";
		File file = new File(path);
		try {
			if (!file.exists())
				file.createNewFile();

			FileInputStream fis = new FileInputStream(file);
			// available() on a freshly opened stream is taken as the file size.
			int size = fis.available();
			fis.close();
			if (size >= 30 * 1000 * 1000) { /* 超过30M删除 */
				file.delete();
				// Returning here also skips data.txt, so this msg is written to neither file.
				return;
			} else {
				FileOutputStream fos = new FileOutputStream(file, true);
				String temp = timeMsg + "\n";
				byte[] data = temp.getBytes();
				fos.write(data);
				fos.close();
			}
		} catch (Exception e) { /* Do nothing */
		}

		path = LOG_FILE_PATH + MAC + "/data.txt";
		File fileTime = new File(path);
		try {
			if (!fileTime.exists())
				fileTime.createNewFile();

			FileInputStream fis = new FileInputStream(fileTime);
			int size = fis.available();
			fis.close();
			if (size >= 30 * 1000 * 1000) { /* 超过30M删除 */
				// The oversized file is removed without writing msg; the next call creates it
				// empty.
				fileTime.delete();
			} else {
				FileOutputStream fos = new FileOutputStream(fileTime, true);
				String temp = msg + "\n";
				byte[] data = temp.getBytes();
				fos.write(data);
				fos.close();
			}
		} catch (Exception e) { /* Do nothing */
		}
	}

	/**
	 * mkdir makes only the last folder, so callers create the base folder before the per-MAC one.
	 */
	private static void isExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			synchronized (LogSDK.class) {
				file.mkdir();
			}
		}
	}
}
