/*
 * Holds one step record: id, count, time, distance and calorie, plus an optional totalNum. Only
 * the six-argument constructor sets totalNum, taking an int and widening it to long; otherwise it
 * stays 0. toString omits totalNum and prints time through TimeUtils.sdf_ymdhmsS.
 */
package com.lenovo.bracelet.data;

import com.lenovo.bracelet.utils.TimeUtils;

public class Step {
	/** 步数标识id **/
	public int stepId;
	/** 步数 **/
	public int step;
	/** 更新时间 **/
	public long time;
	/** 跑步距离 **/
	public float distance;
	/** 消耗卡路里 **/
	public float calorie;
	public long totalNum;
	
	public Step(){
		
	}

	public Step(int stepId, int step, long time, float distance, float calorie) {
		super();
		this.stepId = stepId;
		this.step = step;
		this.time = time;
		this.distance = distance;
		this.calorie = calorie;
	}

	public Step(int stepId, int step, long time, float distance, float calorie,
			int totalNum) {
		super();
		this.stepId = stepId;
		this.step = step;
		this.time = time;
		this.distance = distance;
		this.calorie = calorie;
		this.totalNum = totalNum;
	}

	@Override
	public String toString() {
		return "Step [stepId=" + stepId + ", step=" + step + ", time="
				+ TimeUtils.sdf_ymdhmsS.format(time) + ", distance=" + distance
				+ ", calorie=" + calorie + "]";
	}
	
	
}
