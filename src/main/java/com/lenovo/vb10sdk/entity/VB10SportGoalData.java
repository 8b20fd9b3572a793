/*
 * Encodes the four personal goals into one PERSONAL_GOAL message body as 16-bit big-endian values.
 * They are written in the order steps, calories, distance, sleep time, which differs from the
 * constructor's argument order.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.ISportGoalData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

public class VB10SportGoalData extends ISportGoalData{

	public VB10SportGoalData(int goalSleepTime, int goalSteps, int goalCalorie,
			int goalDistance) {
		super(goalSleepTime, goalSteps, goalCalorie, goalDistance);
	}

	@Override
	public byte[] getBytes() {
		VB10Message message = new VB10Message(VB10MessageType.PERSONAL_GOAL);
		ByteBuffer byteBuffer = message.getMessageBody();
		// The high byte is value / 256 and the low byte value % 256, so values 0 to 65535 fit;
		// e.g. 10000 steps gives 39, then 16.
		byteBuffer.put((byte) (getGoalSteps() / 256));
		byteBuffer.put((byte) (getGoalSteps() % 256));
		byteBuffer.put((byte) (getGoalCalorie() / 256));
		byteBuffer.put((byte) (getGoalCalorie() % 256));
		byteBuffer.put((byte) (getGoalDistance() / 256));
		byteBuffer.put((byte) (getGoalDistance() % 256));
		byteBuffer.put((byte) (getGoalSleepTime() / 256));
		byteBuffer.put((byte) (getGoalSleepTime() % 256));
		return message.getBytes();
	}

}
