/*
 * Sends height and weight in one USER_INFO message body, one byte each.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IUserInfo;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

public class VB10UserInfo extends IUserInfo{

	public VB10UserInfo(int height, int weight) {
		super(height, weight);
	}

	@Override
	public byte[] getBytes() {
		VB10Message message = new VB10Message(VB10MessageType.USER_INFO);
		ByteBuffer byteBuffer = message.getMessageBody();
		// The cast keeps the low 8 bits, so 175 is sent as 0xAF and values above 255 wrap around.
		byteBuffer.put((byte) getHeight());
		byteBuffer.put((byte) getWeight());
		return message.getBytes();
	}

}
