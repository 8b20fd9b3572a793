/*
 * Holds one block of a time-based chart: its index, start and end times, a y value and optional
 * distance and calorie figures. toString prints both times with TimeUtils.sdf_ymdhmsS.
 */
package com.lenovo.bracelet.history.model;

import com.lenovo.bracelet.utils.TimeUtils;

public class TimeBlockData {

	public static final int LIGHT = 49;
	public static final int DEEP = 9;
	public int index; // 序号
	public long xStart, xEnd; // 某一时间块的时间范围
	public float distance, calorie;
	/**
	 * Per its comment, holds LIGHT, DEEP or a step count; which one depends on the chart that
	 * fills it.
	 */
	public int yValue;// LIGHT or DEEP or STEP COUNT

	public TimeBlockData() {

	}

	/**
	 * This shorter constructor leaves distance and calorie at 0.
	 */
	public TimeBlockData(int index, long xStart, long xEnd, int yValue) {
		this.index = index;
		this.xStart = xStart;
		this.xEnd = xEnd;
		this.yValue = yValue;
	}

	public TimeBlockData(int index, long xStart, long xEnd, int yValue,
			float distance, float calorie) {
		this.index = index;
		this.xStart = xStart;
		this.xEnd = xEnd;
		this.yValue = yValue;
		this.distance = distance;
		this.calorie = calorie;
	}

	@Override
	public String toString() {
		return "TimeBlockData [index=" + index + ", xStart=" + TimeUtils.sdf_ymdhmsS.format(xStart) + ", xEnd=" + TimeUtils.sdf_ymdhmsS.format(xEnd) + ", distance="
				+ distance + ", calorie=" + calorie + ", yValue=" + yValue + "]";
	}

}
