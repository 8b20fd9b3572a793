package com.lenovo.analytics;

/**
 * 
 * @ClassName: SGConnect
 * @Description: SGConnect是连接状态的枚举。
 * 
 */
public class SGConnect {
	/**
	 * 连接成功的返回值。
	 */
	public static final int SUCESS = 0;
	/**
	 * 网络未开启的返回值。
	 */
	public static final int NETWORK_NOT_OPEN = 1;
	/**
	 * 蓝牙未开启的返回值。
	 */
	public static final int BLUETOOTH_NOT_OPEN = 2;
	/**
	 * NFC未开启的返回值。
	 */
	public static final int NFC_NOT_OPEN = 3;
	/**
	 * 红外未开启的返回值。
	 */
	public static final int INFRARED_NOT_OPEN = 4;
}
