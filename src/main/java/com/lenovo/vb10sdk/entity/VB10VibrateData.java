/*
 * Builds a 6-byte vibration command directly, without VB10Message. The constructor maps each of
 * the four vibration types to its own type byte. getBytes writes 0xcc, that type byte, a zero
 * byte, the time as a big-endian short and the count as one byte.
 */
package com.lenovo.vb10sdk.entity;

import java.nio.ByteBuffer;

public class VB10VibrateData {

	int mVibrateTime;
	int mVibrateCount;
	byte messageType;
	VibrateType mType;

	public enum VibrateType {
		CALL_VIBRATE, MESSAGE_VIBRATE, WECAT_VIBRATE, ALARM_VIBRATE
	}

	public VB10VibrateData(VibrateType type, int vibrateTime, int vibrateCount) {
		mType = type;
		mVibrateCount = vibrateCount;
		mVibrateTime = vibrateTime;
		switch (mType) {
		case CALL_VIBRATE:
			messageType = (byte) 0x97;
			break;
		case MESSAGE_VIBRATE:
			messageType = (byte) 0x98;
			break;
		case WECAT_VIBRATE:
			messageType = (byte) 0x99;
			break;
		case ALARM_VIBRATE:
			messageType = (byte) 0x9a;
			break;

		default:
			messageType = (byte) 0x97;
			break;
		}

	}

	public synchronized byte[] getBytes() {

		ByteBuffer totalBuffer = ByteBuffer.allocate(6);
		totalBuffer.put((byte) 0xcc);
		totalBuffer.put(messageType);
		totalBuffer.put((byte)0x00);
		// The time keeps only its low 16 bits and the count only its low 8 bits.
		totalBuffer.putShort((short) mVibrateTime);
		totalBuffer.put((byte)mVibrateCount);

		return totalBuffer.array();

	}
}
