/*
 * Settings model holding swithchs, a list of AlarmInfo, faze start and end time strings,
 * clockDaile and retstring. It is filled through either constructor, or left empty, and is read
 * through its public fields.
 */
package com.lenovo.bracelet.net.model;

import java.util.List;

public class SettingInfo {
	public int swithchs;
	public List<AlarmInfo> alarms;
	public String fazeStartTime;
	public String fazeEndTime;
	public int clockDaile;
	//true 为开启
	//false 关闭
	public boolean fazeSwitch;

	public SettingInfo(int swithchs, List<AlarmInfo> alarms,
			String fazeStartTime, String fazeEndTime, boolean fazeSwitch,
			int clockDaile, String retstring) {
		this.swithchs = swithchs;
		this.alarms = alarms;
		this.fazeStartTime = fazeStartTime;
		this.fazeEndTime = fazeEndTime;
		this.fazeSwitch = fazeSwitch;
		this.clockDaile = clockDaile;
		this.retstring = retstring;
	}
	
	/**
	 * Leaves fazeSwitch at its default false, so objects built this way always have it false.
	 */
	public SettingInfo(int swithchs, List<AlarmInfo> alarms,
			String fazeStartTime, String fazeEndTime, int clockDaile,
			String retstring) {
		this.swithchs = swithchs;
		this.alarms = alarms;
		this.fazeStartTime = fazeStartTime;
		this.fazeEndTime = fazeEndTime;
		this.clockDaile = clockDaile;
		this.retstring = retstring;
	}

	public String retstring;

	public SettingInfo() {
	}

	/**
	 * fazeSwitch is not printed, so two objects that differ only there look the same here.
	 */
	@Override
	public String toString() {
		return "SettingInfo [swithchs=" + swithchs + ", alarms=" + alarms
				+ ", fazeStartTime=" + fazeStartTime + ", fazeEndTime="
				+ fazeEndTime + ", clockDaile=" + clockDaile + ", retstring="
				+ retstring + "]";
	}
	
}
