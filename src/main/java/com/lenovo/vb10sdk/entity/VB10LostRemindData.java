/*
 * Sends the phone-lost reminder state as a PHONE_LOST message with one status byte: 1 when the
 * reminder is switched on, 0 when off, and 2 when a loss has happened. Any other type leaves
 * getBytes returning null.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.ILostRemindData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

public class VB10LostRemindData extends ILostRemindData {

	public VB10LostRemindData(LostStatusType lostStatusType) {
		super(lostStatusType);
	}

	@Override
	public byte[] getBytes() {
		VB10Message message = null;
		byte[] bytes = null;
		switch (getType()) {

		case LOST_ON:
			message = new VB10Message(VB10MessageType.PHONE_LOST);
			message.addBytes((byte) 1);
			bytes = message.getBytes();
			break;
		case LOST_OFF:
			message = new VB10Message(VB10MessageType.PHONE_LOST);
			message.addBytes((byte) 0);
			bytes = message.getBytes();
			break;
		case LOST_HAPPENT:
			message = new VB10Message(VB10MessageType.PHONE_LOST);
			message.addBytes((byte) 2);
			bytes = message.getBytes();
			break;
		}
		return bytes;
	}
}
