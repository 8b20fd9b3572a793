/*
 * Sends the city name as a NOTICE_CITY message whose body is a fixed 17-byte field. The local name
 * is preferred, the English name is the fallback, and the built-in default is used when both are
 * null.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.ICityData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.ByteBuffer;

public class VB10CityData extends ICityData {
	private final static String DEFAULT_CITY = "unknow";
	private static ByteBuffer mMessageBody;
	private final static int MESSAGE_CITY_SIZE = 17;

	@Override
	public synchronized byte[] getBytes() {

		// A new buffer is zero-filled, so names shorter than 17 UTF-8 bytes are padded with zeros
		// and longer ones are cut at byte 17; a 20-byte name keeps its first 17 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(MESSAGE_CITY_SIZE);

		if (getCity() != null) {
			byte[] bytes = SdkUtils.StringToByte_UTF_8(getCity());
			buffer.put(bytes, 0,
					bytes.length < MESSAGE_CITY_SIZE ? bytes.length
							: MESSAGE_CITY_SIZE);
		} else if (getCity_en() != null) {
			byte[] bytes = SdkUtils.StringToByte_UTF_8(getCity_en());
			buffer.put(bytes, 0,
					bytes.length < MESSAGE_CITY_SIZE ? bytes.length
							: MESSAGE_CITY_SIZE);
		} else {
			byte[] bytes = SdkUtils.StringToByte_UTF_8(DEFAULT_CITY);
			buffer.put(bytes, 0,
					bytes.length < MESSAGE_CITY_SIZE ? bytes.length
							: MESSAGE_CITY_SIZE);
		}
		VB10Message message = new VB10Message(VB10MessageType.NOTICE_CITY);
		message.addBytes(buffer.array());

		return message.getBytes();
	}
}
