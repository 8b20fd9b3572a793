/*
 * Plain data holder for one alarm record, with getters and setters over seven boxed fields plus
 * weekday bit masks. The string setters trim their input, but the full constructor stores strings
 * as given. The same text can therefore end up with or without surrounding spaces, depending on
 * how the object was filled.
 */
package com.lenovo.bracelet.net.model;

public class Alarm {
	private Long acid;
	public Long getAcid() {
		return acid;
	}

	public void setAcid(Long acid) {
		this.acid = acid;
	}

	public String getAcLenovoid() {
		return acLenovoid;
	}

	public void setAcLenovoid(String acLenovoid) {
		this.acLenovoid = acLenovoid == null ? null : acLenovoid.trim();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label == null ? null : label.trim();
	}

	public Integer getWeak() {
		return weak;
	}

	public void setWeak(Integer weak) {
		this.weak = weak;
	}

	public Integer getSnoozeInterval() {
		return snoozeInterval;
	}

	public void setSnoozeInterval(Integer snoozeInterval) {
		this.snoozeInterval = snoozeInterval;
	}

	public Integer getClockStatus() {
		return clockStatus;
	}

	public void setClockStatus(Integer clockStatus) {
		this.clockStatus = clockStatus;
	}

	public Long getTimeClock() {
		return timeClock;
	}

	public void setTimeClock(Long timeClock) {
		this.timeClock = timeClock;
	}

	private String acLenovoid;

	private String label;

	private Integer weak;

	private Integer snoozeInterval;

	private Integer clockStatus;

	private Long timeClock;

	public Alarm(Long acid, String acLenovoid, String label, Integer weak,
			Integer snoozeInterval, Integer clockStatus, Long timeClock) {
		this.acid = acid;
		this.acLenovoid = acLenovoid;
		this.label = label;
		this.weak = weak;
		this.snoozeInterval = snoozeInterval;
		this.clockStatus = clockStatus;
		this.timeClock = timeClock;
	}

	public Alarm() {
	}

	// 是否重复星期
	private final static byte MON = 0b0100000;

	private final static byte TUE = 0b0010000;

	private final static byte WED = 0b0001000;

	private final static byte THU = 0b0000100;

	private final static byte FRI = 0b0000010;

	private final static byte SAT = 0b0000001;

	private final static byte SUN = 0b1000000;
	
	/**
	 * Each day is one bit of a seven-bit mask, with Sunday highest at bit 6 and Monday at bit 5
	 * down to Saturday at bit 0. WORKDAY is MON|TUE|WED|THU|FRI = 0b0111110, and WEEKEND is
	 * SUN|SAT = 0b1000001.
	 */
	public static final byte WORKDAY = 0b0111110;

	public static final byte WEEKEND = 0b1000001;

}
