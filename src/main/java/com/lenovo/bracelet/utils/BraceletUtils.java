/*
 * Holds app-wide constants and mutable static session values (token, account id, user id, IMEI,
 * battery level) that any caller can read or set; reset clears only some of them.
 */
package com.lenovo.bracelet.utils;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;

public class BraceletUtils {
	public static long lastTrigRefreshTime;

	public static boolean DEBUG = true;
	
	//OTA升级的文件
	public static final String _FW_HEX = "img.bin";
	//蓝牙设置OTA升级模式的hex文件
	public static final String _BT_HEX = "ble.hex";
	public static final String Global_SharedPreferences_file = "brand";
	
	public static String TAG = "bracelet";
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final long DAY = 24 * 60 * 60 * 1000;
	
	// 会话token
	public static String token;
	// 当前用户的lenovoid
	public static String lenovoid;
	// 用户ID
	public static String userid;
	// 设备IMEI
	public static String imei;
	
	/**
	 * Resolved once when the class loads, because the field is static final, so later changes to
	 * the storage path are not seen.
	 */
	public static final String HOME_DIR  = Environment.getExternalStorageDirectory().getPath() + File.separator + "bracelet";
	// 图片目录前缀
	public static final String PIC_DIR = HOME_DIR + File.separator + "sharepic";
	
	public static final String _HEX_DIR = "hex";
	
	// Json解析库对象
	public static final Gson gson = new Gson();
	
	//百度天气接口的请求地址
	public static final String WEATHER_URL = "http://api.map.baidu.com/telematics/v3/weather?output=json&mcode=YOUR_MCODE;com.lenovo.bracelet&ak=YOUR_API_KEY";

	/**
	 * Sets lastTrigRefreshTime to -1 and clears token and lenovoid, while userid, imei and
	 * vbBatteryLevel keep their values.
	 */
	public static void reset() {
		lastTrigRefreshTime = -1;
		token = null;
		lenovoid = null;
	}
	
	// vibe band itself's battery level
	public static int vbBatteryLevel = 20;
	
	public static final String vbLogFolder = 
			Environment.getExternalStorageDirectory().getPath() + File.separator 
			+ "vbTestLog";
}
