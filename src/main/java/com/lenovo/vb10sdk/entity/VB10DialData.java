/*
 * Encodes a watch-face choice as a COLOCK_CHOSE message carrying one DialType code byte; a null
 * type is sent as UNKNOWN, code 0xFF.
 */
package com.lenovo.vb10sdk.entity;

import android.graphics.Bitmap;

import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

public class VB10DialData {
	DialType mType;

	public VB10DialData(DialType dialType, Bitmap clockDial) {
		mType = dialType;
	}

	public byte[] getBytes() {
		VB10Message message = new VB10Message(VB10MessageType.COLOCK_CHOSE);
		if (mType != null) {
			message.addBytes(mType.getByte());
		} else {
			message.addBytes(DialType.UNKNOWN.getByte());
		}
		return message.getBytes();
	}

	/**
	 * Codes group faces by their high nibble, 0x0_ digital, 0x1_ rectangle and 0x2_ circle, with
	 * the low nibble numbering styles 1 to 7.
	 */
	public enum DialType {

		DIGITAL_01((byte) 0x01), DIGITAL_02((byte) 0x02), DIGITAL_03((byte) 0x03), DIGITAL_04(
				(byte) 0x04),
		DIGITAL_05((byte) 0x05), DIGITAL_06((byte) 0x06), DIGITAL_07((byte) 0x07),

		RECTANGLE_01((byte) 0x11), RECTANGLE_02((byte) 0x12), RECTANGLE_03(
				(byte) 0x13), RECTANGLE_04((byte) 0x14),
		RECTANGLE_05((byte) 0x15), RECTANGLE_06((byte) 0x16), RECTANGLE_07(
				(byte) 0x17),

		CIRCLE_01((byte) 0x21), CIRCLE_02((byte) 0x22), CIRCLE_03((byte) 0x23), CIRCLE_04(
				(byte) 0x24), CIRCLE_05((byte) 0x25), CIRCLE_06((byte) 0x26), CIRCLE_07(
				(byte) 0x27),
		UNKNOWN((byte) 0xFF);

		byte value = 0x00;

		DialType(byte value) {
			this.value = value;
		}

		public byte getByte() {
			return this.value;
		}

		/**
		 * Searches all constants in order; a byte matching none, such as 0x08, yields UNKNOWN,
		 * while 0x12 yields RECTANGLE_02.
		 */
		public static DialType parseByte(byte data) {
			DialType dialType = DialType.UNKNOWN;
			DialType[] dialTypes = DialType.values();
			for (DialType tmp : dialTypes) {
				if (tmp.value == data) {
					dialType = tmp;
					break;
				}
			}
			return dialType;
		}

	}
}
