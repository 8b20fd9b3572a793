/*
 * Encodes the alarm list shared through a static field into one ALARM_SET message for the device.
 * addAlarms must be called before getBytes, which reads the static list rather than the instance's
 * own fields, writes at most three alarms of four bytes each, and clears the list when encoding
 * ends or throws.
 */
package com.lenovo.vb10sdk.entity;

import com.zensatix.healthdata.entity.IAlarmData;
import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;
import java.util.List;

public class VB10AlarmData extends IAlarmData {
	/**
	 * Shared by every instance; it is set only through addAlarms and emptied by getBytes.
	 */
	static List<VB10AlarmData> alarmDatas = null;

	public VB10AlarmData(int id, String time, byte daysOfWeek,
			byte alarmSwitch, int intervalTime) {
		super(id, time, daysOfWeek, alarmSwitch, intervalTime);

	}

	/**
	 * Any previously stored list, unless it is the same list, is cleared before the new one
	 * replaces it.
	 */
	public static void addAlarms(List<VB10AlarmData> alarmDatas) {
		if (VB10AlarmData.alarmDatas != null && VB10AlarmData.alarmDatas != alarmDatas) {
			VB10AlarmData.alarmDatas.clear();
		}
		VB10AlarmData.alarmDatas = alarmDatas;
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		if (alarmDatas == null) {
			return null;
		}
		VB10Message message = new VB10Message(VB10MessageType.ALARM_SET);
		ByteBuffer byteBuffer = message.getMessageBody();

		try {
			// With five stored alarms only the first three are encoded, at slots 1 to 3.
			for (int i = 0; i < (alarmDatas.size() >= 3 ? 3 : alarmDatas.size()); i++) {

				String sleepStartTime = alarmDatas.get(i).getTime();

				// Times must be exactly "HH:mm", e.g. "07:30" gives hour 7 and minute 30; any
				// other shape makes the method return null, and an hour above 24 or a minute above
				// 60 is sent as 0.
				if (sleepStartTime == null || !sleepStartTime.contains(":")
						|| sleepStartTime.length() != 5) {
					return null;
				}
				String[] time = sleepStartTime.split(":");

				int iHour = Integer.parseInt(time[0]);
				int iMin = Integer.parseInt(time[1]);
				byte hour = 0;
				byte min = 0;

				if (iHour <= 24) {
					hour = (byte) iHour;
				}
				if (iMin <= 60) {
					min = (byte) iMin;
				}
				// A switched-off alarm is sent with slot byte 0 instead of its 1-based slot.
				if (alarmDatas.get(i).getAlarmSwitch() == 0) {
					byteBuffer.put((byte) 0);
				}
				else{
					byteBuffer.put((byte) (i+1));
				}
					
				
				byteBuffer.put(hour);
				byteBuffer.put(min);
				byteBuffer.put(alarmDatas.get(i).getDaysOfWeek());
			}

			if (alarmDatas != null) {
				alarmDatas.clear();
			}
			bytes = message.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			if (alarmDatas != null) {
				alarmDatas.clear();
			}
		}

		return bytes;
	}
}
