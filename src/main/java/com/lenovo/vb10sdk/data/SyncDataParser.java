/*
 * Turns a list of SyncData records into sport or sleep entities, and estimates distance and
 * calories for step records. The sport path keeps only Sport_Data records and treats each as one
 * 180-second interval; it adds a distance from calcuteStride and calories from calculateCalorie.
 * The sleep path keeps the other two types and marks Ready_Data records as Awake. Both paths
 * return null, not an empty list, when the input is null or empty. The two estimators share one
 * table that maps cadence to stride.
 */
package com.lenovo.vb10sdk.data;

import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.lenovo.vb10sdk.utils.LogSDK;

import java.util.ArrayList;

public class SyncDataParser {
	private static final String TAG = "SyncDataParser";
	private static final boolean mDebug = true;

	/**
	 * Each step record covers 3 minutes, so 300 steps gives a cadence of 300 * 60000 / 180000 =
	 * 100 steps per minute.
	 */
	private static final int SINGLE_DATA_TIME = 180 * 1000;

	public static ArrayList<SportData> getSportDatasFromSyncDatas(
			ArrayList<SyncData> SyncDataList, int height, int weight) {
		// Callers get null here and must check for it before using the result.
		if (SyncDataList == null || SyncDataList.size() == 0) {
			if (mDebug)
				LogSDK.e(TAG, "SyncDataList has no data!");
			return null;
		}

		ArrayList<SportData> sportList = new ArrayList<SportData>();

		for (int i = 0; i < SyncDataList.size(); i++) {
			SyncData data = SyncDataList.get(i);
			if (data.getType() != SyncData.SyncDataType.Sport_Data) {
				if (mDebug)
					LogSDK.d(TAG, "----计步中遇到睡眠-----");
				continue;
			}
			// 计算卡路里//计算移动距离
			int steps = data.getSteps();
			float calory = calculateCalorie(steps, SINGLE_DATA_TIME, height,
					weight);
			int distance = calcuteStride(steps, SINGLE_DATA_TIME, height, weight);
			SportData sportData = new SportData(data.getTime(), steps, calory,
					distance);
			sportList.add(sportData);
		}

		return sportList;
	}

	public static ArrayList<SleepData> getSleepDatasFromSyncDatas(
			ArrayList<SyncData> SyncDataList) {
		if (SyncDataList == null || SyncDataList.size() == 0) {
			if (mDebug)
				LogSDK.e(TAG, "SyncDataList has no data!");
			return null;
		}
		ArrayList<SleepData> sleepDatas = new ArrayList<SleepData>();

		for (int i = 0; i < SyncDataList.size(); i++) {
			SyncData data = SyncDataList.get(i);

			if (data.getType() == SyncData.SyncDataType.Sport_Data) {
				if (mDebug)
					LogSDK.d(TAG, "----睡眠中遇到计步-----");
				continue;
			}

			int sleep = data.getSteps();
			SleepData sleepData = new SleepData(data.getTime(), sleep);

			if (data.getType() == SyncData.SyncDataType.Ready_Data) {
				sleepData
						.setSleepDataType(SleepData.SleepDataType.Awake);
			}

			sleepDatas.add(sleepData);
		}

		return sleepDatas;
	}

	/**
	 * Picks a stride from the cadence band and multiplies it by the steps. Worked example: 300
	 * steps over 180000 ms is 100 per minute, which falls in the 90 to 120 band, so stride =
	 * height / 100 / 3. With height 170 that is 0.5667, and (int)(300 * 0.5667) = 170.
	 */
	public static int calcuteStride(int steps, int milSec, int height, int weight) {

		float stride = 0.0f;
		int distace = 0;

		// Starting from 1.0f makes the whole expression float, so steps * 60000 cannot overflow an
		// int. A milSec of 0 gives Infinity, or NaN for zero steps; every band test then fails and
		// the last branch is used.
		float stepsPerMin = 1.0f * steps * 1000 * 60 / milSec;

		// The bands go from a fifth of height/100 below 60 per minute up to 1.1 times height/100
		// at 240 or more; a higher cadence gives a longer stride.
		if (stepsPerMin < 60) {
			stride = ((float) height / 100 / 5);
		} else if (stepsPerMin < 90) {
			stride = ((float) height / 100 / 4);
		} else if (stepsPerMin < 120) {
			stride = ((float) height / 100 / 3);
		} else if (stepsPerMin < 150) {
			stride = ((float) height / 100 / 2);
		} else if (stepsPerMin < 180) {
			stride = ((float) height / 100 / 1.2f);
		} else if (stepsPerMin < 240) {
			stride = ((float) height / 100 / 1);
		} else {
			stride = (1.1f * height / 100);
		}
		distace = (int) (steps * stride);

		return distace;
	}

	/**
	 * Uses the same cadence bands as calcuteStride to get a stride, then feeds that stride into
	 * the calorie formula below.
	 */
	public static float calculateCalorie(int steps, int milSec, int height,
			int weight) {

		float calorie = 0.0f;
		float stride = 0.0f;

		float stepsPerMin = 1.0f * steps * 1000 * 60 / milSec;

		if (stepsPerMin < 60) {
			stride = ((float) height / 100 / 5);
		} else if (stepsPerMin < 90) {
			stride = ((float) height / 100 / 4);
		} else if (stepsPerMin < 120) {
			stride = ((float) height / 100 / 3);
		} else if (stepsPerMin < 150) {
			stride = ((float) height / 100 / 2);
		} else if (stepsPerMin < 180) {
			stride = ((float) height / 100 / 1.2f);
		} else if (stepsPerMin < 240) {
			stride = ((float) height / 100 / 1);
		} else {
			stride = (1.1f * height / 100);
		}

		// Since stepsPerMin * milSec / 60000 equals steps, this reduces to 4.5 * weight * steps *
		// stride / 3600. For weight 60, 300 steps and stride 0.5667, that gives 270 * 170 / 3600 =
		// 12.75.
		float kcal = 4.5f * weight * stepsPerMin * stride * milSec / 216000000;

		calorie = kcal;

		return calorie;
	}
}
