/*
 * Keeps process-wide state about the bracelet in static fields: its name, MAC and version, a
 * numeric connection or scan status, and a readable name for that status. The bound MAC is cached
 * in deviceMac and stored in UserData under bandMac: getBindDeviceMac loads it lazily,
 * bindDeviceMac writes both, and unBindDeviceMac disconnects through BleService and clears both.
 * reset clears only the in-memory name and MAC.
 */
package com.lenovo.bracelet.ble;

import android.content.Context;

import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.L;

public class DeviceStatus {
	private static final String TAG = "DeviceStatus";
	public static String devicePattern = "VB";// VB

	public static String deviceName;
	// 设备的mac地址，用于获取设备信息
	public static String deviceMac;
	public static String deviceVersion;
	/**
	 * -1 before any status is set and 0 after reset; neither matches a code, so getStatusString
	 * returns "UnKonwn", and it does the same for Need_Connect.
	 */
	public static int devicestatus = -1;

	public static void reset() {
		devicestatus = 0;
		deviceName = null;
		deviceMac = null;
	}

	public static final int Need_Connect = 2001;
	public static final int Connectting = 2002;
	public static final int Connect_Success = 2003;
	public static final int Connect_Failed = 2004;

	// 扫描状态
	public static final int Scanning = 2010;
	public static final int Scan_Success = 2011;
	public static final int Scan_Failed = 2012;
	public static final int Scan_Stop = 2013;
	public static final int Rssi_Update = 2014;
	protected static final int Connect_Lost = 2015;
	// 功率
	public static final int RSSI = -200;

	public static String getStatusString() {
		String reStr = "";
		if (devicestatus == Connectting) {
			reStr = "Connectting";
		} else if (devicestatus == Connect_Success) {
			reStr = "Connect_Success";
		} else if (devicestatus == Connect_Failed) {
			reStr = "Connect_Failed";
		} else if (devicestatus == Connect_Lost) {
			reStr = "Connect_Lost";
		} else if (devicestatus == Scanning) {
			reStr = "Scanning";
		} else if (devicestatus == Rssi_Update) {
			reStr = "Rssi_Update";
		} else if (devicestatus == Scan_Success) {
			reStr = "Scan_Success";
		} else if (devicestatus == Scan_Failed) {
			reStr = "Scan_Failed";
		} else if (devicestatus == Scan_Stop) {
			reStr = "Scan_Stop";
		} else {
			reStr = "UnKonwn";
		}
		return reStr;
	}

	/**
	 * 获取绑定设备的Mac地址
	 */
	public static String getBindDeviceMac(Context mContext) {
		// A null stored value leaves the cache null, so every later call reads storage again.
		if (null == deviceMac) {
			deviceMac = UserData.get(mContext, UserFiled.bandMac, null);
		}
		return deviceMac;
	}

	/**
	 * 绑定设备
	 */
	public static void bindDeviceMac(Context mContext, String mac) {
		L.Note(TAG, " - bindDeviceMac");
		// A null mac is ignored, so this can't clear the binding; unBindDeviceMac does that.
		if (mac != null) {
			deviceMac = mac;
			UserData.put(mContext, UserFiled.bandMac, mac);
		}
	}

	/**
	 * 解绑设备
	 */
	public static void unBindDeviceMac(Context mContext) {
		L.Note(TAG, " - unBindDeviceMac");
		// 断开连接
		BleService.getInstance().disconnect();
		UserData.put(mContext, UserFiled.bandMac, null);
		// 清除绑定标记位
		UserData.put(mContext, UserFiled.setBind, null);

		deviceMac = null;
		BleService.getInstance().getBtDevice();
	}

}
