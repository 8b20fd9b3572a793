/*
 * Holds one alarm for an account: its time, label, repeat days, snooze interval and on/off flag,
 * each with a getter and setter. The repeat days live in week, one bit per day with Sunday lowest.
 * getDaysOfWeek rebuilds them into a byte with Monday lowest and Sunday in bit 6, and prints both
 * forms to standard output.
 */
package com.lenovo.bracelet.bean;

public class AlarmClock {
	public static final String TAG = "AlarmClock";
	private int acId; // 用于区分闹钟的唯一编号
	private String lenovoId; // 账号
	private long time_clock; // 闹钟时间的long值
	private String label; // 闹钟名称
	/**
	 * getDaysOfWeek reads only bits 0 to 6: bit 0 is Sunday, and bits 1 to 6 are Monday to
	 * Saturday.
	 */
	private int week; // 闹钟重复值
	private int snooze_interval; // 闹钟响铃间隔
	private int clock_status; // 闹钟开关

	public static void main(String[] args) {
		AlarmClock ac = new AlarmClock();
		// 65 sets bits 0 and 6, Sunday and Saturday, so getDaysOfWeek prints 1100000, which equals
		// WEEKEND.
		ac.week = 65;// 1000001
		System.out.println(Integer.toBinaryString(ac.getDaysOfWeek()));
	}

	private static final long DAY = 24 * 60 * 60 * 1000;
	/**
	 * Both masks use the output layout of getDaysOfWeek: 31 is MON through FRI, and 96 is SAT plus
	 * SUN.
	 */
	public static final byte WORKDAY = 31;// 1 1111
	public static final byte WEEKEND = 96;// 110 0000
	// 周一至周日
	private static final byte MON = (byte) 0x01;// 0000 0001
	private static final byte TUE = (byte) 0x02;
	private static final byte WED = (byte) 0x04;
	private static final byte THU = (byte) 0x08;
	private static final byte FRI = (byte) 0x10;
	private static final byte SAT = (byte) 0x20;
	private static final byte SUN = (byte) 0x40;
	/**
	 * This set follows the input layout of week instead, with Sunday in bit 0 and Saturday in bit
	 * 6.
	 */
	private static final byte mMON = (byte) 0x02;// 0000 0010
	private static final byte mTUE = (byte) 0x04;
	private static final byte mWED = (byte) 0x08;
	private static final byte mTHU = (byte) 0x10;
	private static final byte mFRI = (byte) 0x20;
	private static final byte mSAT = (byte) 0x40;
	private static final byte mSUN = (byte) 0x01;

	/**
	 * 把闹钟运行时间转换成手环支持的格式
	 */
	public byte getDaysOfWeek() {// 获取闹钟运行时间
		// Each set input bit is moved to its day's output bit. OR-ing all seven days gives at most
		// 0x7F, so the returned byte is never negative.
		byte daysOfWeek = 0;
		System.out.println("原始的：" + Integer.toBinaryString(week));
		// 每天用一个bit表示，0表示关闭，1表示开启，最高位置0，无意义
		// 最低位为周日，其后依次为周一到周六
		if ((week & (1 << 0)) != 0)
			daysOfWeek |= SUN;
		if ((week & (1 << 1)) != 0)
			daysOfWeek |= MON;
		if ((week & (1 << 2)) != 0)
			daysOfWeek |= TUE;
		if ((week & (1 << 3)) != 0)
			daysOfWeek |= WED;
		if ((week & (1 << 4)) != 0)
			daysOfWeek |= THU;
		if ((week & (1 << 5)) != 0)
			daysOfWeek |= FRI;
		if ((week & (1 << 6)) != 0)
			daysOfWeek |= SAT;

		System.out.println(Integer.toBinaryString(week) + "转化后手环使用的："
				+ Integer.toBinaryString(daysOfWeek));

		return daysOfWeek;
	}

	public int getAcId() {
		return acId;
	}

	public void setAcId(int acId) {
		this.acId = acId;
	}

	public String getLenovoId() {
		return lenovoId;
	}

	public void setLenovoId(String lenovoId) {
		this.lenovoId = lenovoId;
	}

	public long getTime_clock() {
		return time_clock;
	}

	public void setTime_clock(long time_clock) {
		this.time_clock = time_clock;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getSnooze_interval() {
		return snooze_interval;
	}

	public void setSnooze_interval(int snooze_interval) {
		this.snooze_interval = snooze_interval;
	}

	public int getClock_status() {
		return clock_status;
	}

	public void setClock_status(int clock_status) {
		this.clock_status = clock_status;
	}

	@Override
	public String toString() {
		return "AlarmClock [acId=" + acId
		+ ", lenovoId=" + lenovoId + ", time_clock=" + time_clock + ", label="
		+ label + ", week=" + week + ", snooze_interval=" + snooze_interval
		+ ", clock_status=" + clock_status + "]";
	}

}
