/*
 * Turns a phone-finding status into a device message: FINDED (0) sends PHONE_FINDED, FINDING (1)
 * sends PHONE_FINDING, and any other status makes getBytes return null.
 */
package com.lenovo.vb10sdk.entity;

import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

public class VB10FindPhoneData {

	public static final int FINDED = 0;
	public static final int FINDING = 1;

	private int status;

	public VB10FindPhoneData(int status) {
		this.status = status;
	}

	public byte[] getBytes() {

		VB10Message message = null;
		switch (this.status) {
		case FINDED:
			message = new VB10Message(VB10MessageType.PHONE_FINDED);
			break;
		case FINDING:
			message = new VB10Message(VB10MessageType.PHONE_FINDING);
			break;
		default:
			break;
		}
		return message == null ? null : message.getBytes();
	}
}
