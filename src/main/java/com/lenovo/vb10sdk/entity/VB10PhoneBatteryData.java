/*
 * Packs the phone battery level into one PHONE_BATTERY message: a 17-byte buffer holds the level
 * as a 4-byte big-endian int followed by 13 zero bytes.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IPhoneBatteryData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

public class VB10PhoneBatteryData extends IPhoneBatteryData {

	@Override
	public synchronized byte[] getBytes() {
		ByteBuffer totalBuffer = ByteBuffer.allocate(1 * 17);

		// A level of 0, or of 100 and above, is sent as 100.
		if (getPower() == 0 || getPower() >= 100) {
			totalBuffer.putInt(100);
		} else {
			totalBuffer.putInt(getPower());
		}

		VB10Message message = new VB10Message(VB10MessageType.PHONE_BATTERY);
		message.addBytes(totalBuffer.array());
		return message.getBytes();
	}

}
