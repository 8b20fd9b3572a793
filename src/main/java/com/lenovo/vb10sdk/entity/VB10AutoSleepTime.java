/*
 * Holds an automatic sleep window given as epoch seconds and sends it as four bytes: start hour,
 * start minute, end hour, end minute. The constructor turns both times into "HH:mm" text in the
 * default time zone, and getBytes parses that text back, so the sent values are local clock times.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IAutoSleepTime;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VB10AutoSleepTime extends IAutoSleepTime {

	public VB10AutoSleepTime(int startTime, int endTime, byte sleepSwitch) {
		super(startTime, endTime, sleepSwitch);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		
		// The cast to long before multiplying keeps seconds above about 2.1 million from
		// overflowing int.
		calendar.setTimeInMillis(((long)startTime) * 1000);
		sleepStartTime = sDateFormat.format(calendar.getTime());
		
		calendar.setTimeInMillis(((long)endTime) * 1000);
		sleepEndTime = sDateFormat.format(calendar.getTime());
	}
	/**
	 * These initializers run before the constructor body even though they are written after it, so
	 * the values the constructor sets survive.
	 */
	String sleepStartTime = null;
	String sleepEndTime = null;

	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		VB10Message message = new VB10Message(VB10MessageType.UNKNOWN);
		
		ByteBuffer byteBuffer = message.getMessageBody();
		byte startHour = 0;
		byte startMin = 0;
		byte endHour = 0;
		byte endMin = 0;
		try {
			if (sleepStartTime != null && sleepEndTime != null) {
				String[] time1 = sleepStartTime.split(":");
				String[] time2 = sleepEndTime.split(":");
				startHour = (byte) Integer.parseInt(time1[0]);
				startMin = (byte) Integer.parseInt(time1[1]);
				endHour = (byte) Integer.parseInt(time2[0]);
				endMin = (byte) Integer.parseInt(time2[1]);
				
				byteBuffer.put(startHour);
				byteBuffer.put(startMin);
				byteBuffer.put(endHour);
				byteBuffer.put(endMin);
				bytes = message.getBytes();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

}
