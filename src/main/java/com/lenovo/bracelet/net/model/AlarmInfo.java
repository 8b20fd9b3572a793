/*
 * Alarm settings model that also converts weekday repeat masks between two bit layouts.
 * getDaysOfWeek turns an app-side mask (Sunday at bit 0 up to Saturday at bit 6) into the layout
 * the log lines call the bracelet's (Monday at bit 0 up to Saturday at bit 5, Sunday at bit 6).
 * getMyDaysOfWeek maps it back, so a round trip keeps the same days.
 */
package com.lenovo.bracelet.net.model;

public class AlarmInfo {
	//是否重复星期 
	//星期天     星期一	星期2	星期3	星期4	星期5	星期6
	//0100 0000  0000 0001 0000 0010 0000 0100 0000 1000 0001 0000  0010 0000  0000 0000
	private final static byte mSUN=0b0000_0001;
	private final static byte mMON=0b0000_0010;
	private final static byte mTUE=0b0000_0100;
	private final static byte mWED=0b0000_1000;
	private final static byte mTHU=0b0001_0000;
	private final static byte mFRI=0b0010_0000;
	private final static byte mSAT=0b0100_0000;
	
	/**
	 * Device-side layout: Monday is bit 0, each following day is one bit higher, and Sunday comes
	 * last at bit 6.
	 */
	private final static byte SUN = 0b0100_0000;
	private final static byte MON=0b0000_0001;
	private final static byte TUE=0b0000_0010;
	private final static byte WED=0b0000_0100;
	private final static byte THU = 0b0000_1000;
	private final static byte FRI = 0b0001_0000;
	private final static byte SAT = 0b0010_0000;
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, computed as a long.
	 */
	private final static long DAY = (long) 24 * 3600 * 1000;

	/**
	 * Tests each of the seven app-side bits and sets the matching device bit, ignoring bits above
	 * bit 6 of s. Example: s = 0b0000_0011 (Sunday and Monday) gives SUN|MON = 0b0100_0001.
	 */
	public static byte getDaysOfWeek(int s) {
		System.out.println("原始的："+Integer.toBinaryString(s));
		byte sbyte = 0;
		if ((s & mSUN) != 0) {
			sbyte |= SUN;
		}
		if ((s & mMON) != 0) {
			sbyte |= MON;
		}
		if ((s & mTUE) != 0) {
			sbyte |= TUE;
		}
		if ((s & mWED) != 0) {
			sbyte |= WED;
		}

		if ((s & mTHU) != 0) {
			sbyte |= THU;
		}

		if ((s & mFRI) != 0) {
			sbyte |= FRI;
		}

		if ((s & mSAT) != 0) {
			sbyte |= SAT;
		}
		System.out.println(Integer.toBinaryString(s) + "转化后手环使用的："+Integer.toBinaryString(sbyte));
		return sbyte;
	}
	
	/**
	 * Inverse of getDaysOfWeek, bit for bit: 0b0100_0001 comes back as 0b0000_0011, and the top
	 * bit of s is never read.
	 */
	public static byte getMyDaysOfWeek(byte s) {
		System.out.println("要转换的："+Integer.toBinaryString(s));
		byte sbyte = 0;
		if ((s & SUN) != 0) {
			sbyte |= mSUN;
		}
		if ((s & MON) != 0) {
			sbyte |= mMON;
		}
		if ((s & TUE) != 0) {
			sbyte |= mTUE;
		}
		if ((s & WED) != 0) {
			sbyte |= mWED;
		}

		if ((s & THU) != 0) {
			sbyte |= mTHU;
		}

		if ((s & FRI) != 0) {
			sbyte |= mFRI;
		}

		if ((s & SAT) != 0) {
			sbyte |= mSAT;
		}
		System.out.println(Integer.toBinaryString(s) + "转化后手环使用的："+Integer.toBinaryString(sbyte));
		return sbyte;
	}

	public int status;
	public String alarmName;

	public String alarmTime;
	public byte repeat;
	public int interval;

	/**
	 * These masks use the device-side layout: Monday to Friday is 0b0001_1111 and Saturday plus
	 * Sunday is 0b0110_0000. They do not match the m-prefixed app-side bits.
	 */
	public static final byte WORKDAY = 0b0001_1111;

	public static final byte WEEKEND = 0b0110_0000;

	public AlarmInfo() {

	}

	/**
	 * 构造方法
	 * 
	 * @param alarmName
	 * @param alarmTime
	 * @param repeat
	 * @param interval
	 */
	public AlarmInfo(String alarmName, String alarmTime, byte repeat,
			int interval) {
		this.alarmName = alarmName;
		this.alarmTime = alarmTime;
		this.repeat = repeat;
		this.interval = interval;
	}

	public AlarmInfo(int status, String alarmName, String alarmTime,
			byte repeat, int interval) {
		this.status = status;
		this.alarmName = alarmName;

		this.alarmTime = alarmTime;
		this.repeat = repeat;
		this.interval = interval;

	}

	@Override
	public String toString() {
		return "AlarmInfo [alarmName=" + alarmName + ", alarmTime=" + alarmTime
				+ ", repeat=" + repeat + ", interval=" + interval + "]";
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}



	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public byte getRepeat() {
		return repeat;
	}

	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

}
