/*
 * Holds one sleep record: a time plus deep, light and awake counts, with their sum kept as
 * totalValue. Values are fixed through the constructors and read through getters.
 */
package com.lenovo.bracelet.history.model;

import com.lenovo.bracelet.history.TimeTools;

public class SleepChartData {

	public long getTime() {
		return time;
	}

	long time;
	int deepValue;// 深睡眠数据
	int lightValue;// 浅睡眠数据
	int awakeValue;// 清醒数据
	int totalValue;// 总睡眠时间

	public SleepChartData() {

	}

	public SleepChartData(int deepValue, int lightValue, int awakeValue) {
		this.deepValue = deepValue;
		this.lightValue = lightValue;
		this.awakeValue = awakeValue;
		// The total is summed once here and not recomputed later, e.g. 10, 20 and 5 give 35; the
		// empty constructor leaves every field, total included, at 0.
		totalValue = deepValue + lightValue + awakeValue;
	}

	public SleepChartData(long time,int deepValue, int lightValue, int awakeValue) {
		this.time = time;
		this.deepValue = deepValue;
		this.lightValue = lightValue;
		this.awakeValue = awakeValue;
		totalValue = deepValue + lightValue + awakeValue;
	}



	public int getDeepValue() {
		return deepValue;
	}

	public int getLightValue() {
		return lightValue;
	}

	public int getAwakeValue() {
		return awakeValue;
	}

	public int getTotalValue() {
		return totalValue;
	}

	public String toString() {
		// The time is printed through TimeTools.tagFormat, so a record built without a time shows
		// the format of 0.
		return "SleepChartData [time= " + TimeTools.tagFormat.format(time) + ", deepValue=" + deepValue + ", lightValue=" + lightValue + ", awakeValue=" + awakeValue + ", totalValue=" + totalValue + "]";
	}
}
