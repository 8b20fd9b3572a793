package com.lenovo.analytics;

/**
 * 
 * @ClassName: SGDevice
 * @Description: SGDevice是设备的类。
 * 
 */
public class SGDevice {
	/**
	 * SGDeviceType设备类型的字段。
	 */
	private int SGDeviceType;
	/**
	 * SGDeviceName设备名字字段。
	 */
	private String SGDeviceName;
	/**
	 * SGDeviceID设备串号字段。
	 */
	private String SGDeviceID;

	/**
	 * 
	 * @return SGDeviceType
	 */
	public int getSGDeviceType() {
		return SGDeviceType;
	}

	/**
	 * 
	 * @return SGDeviceName
	 */
	public String getSGDeviceName() {
		return SGDeviceName;
	}

	/**
	 * 
	 * @return SGDeviceID
	 */
	public String getSGDeviceID() {
		return SGDeviceID;
	}

	/**
	 * 
	 * @Description: 构造函数
	 * @param type
	 *            is SGDeviceType设备类型的字段。
	 * 
	 * @param name
	 *            is SGDeviceName设备名称。
	 * @param id
	 *            is SGDeviceID设备串号。
	 */
	public SGDevice(int type, String name, String id) {
		// Values are stored as given, with no checks, and there are no setters, so a device is
		// fixed once built.
		this.SGDeviceType = type;
		this.SGDeviceName = name;
		this.SGDeviceID = id;
	}
}
