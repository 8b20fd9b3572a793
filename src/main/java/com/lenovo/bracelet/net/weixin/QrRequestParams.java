/*
 * Holds a device count string and a device id array, both set by the constructor.
 */
package com.lenovo.bracelet.net.weixin;

public class QrRequestParams {
	String device_num;
	String[] device_id_list;
	
	public QrRequestParams(String num, String[] ids) {
		device_num = num;
		device_id_list = ids;
	}

}
