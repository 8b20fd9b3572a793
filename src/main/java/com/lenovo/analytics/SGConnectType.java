package com.lenovo.analytics;

/**
 * 
 * @ClassName: SGConnectType
 * @Description: SGConnectType是连接类型的枚举。
 * 
 */
public class SGConnectType {
	/**
	 * 蓝牙类型的枚举值。
	 */
	public static final int BLUETOOTH = 0;
	/**
	 * WIFI类型的枚举值。
	 */
	public static final int WIFI = 1;
	/**
	 * NFC类型的枚举值。
	 */
	public static final int NFC = 2;
	/**
	 * 红外类型的枚举值。
	 */
	public static final int INFRARED = 3;
}
