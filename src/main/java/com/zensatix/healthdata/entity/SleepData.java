/*
 * One sleep sample: a timestamp with either a raw int reading or a sleep stage from the enum,
 * chosen by which constructor is used.
 */
package com.zensatix.healthdata.entity;

public class SleepData {
	public enum SleepDataType {
		Deep, Light, Awake,  Unvalid
	}

	private long time;
	private int sleepData;
	private SleepDataType sleepDataType;


	public SleepData() {

	}

	/**
	 * This constructor leaves sleepDataType null, and the next one leaves sleepData at 0, so only
	 * one of the two fields carries the reading.
	 */
	public SleepData(long time, int sleepData) {
		this.time = time;
		this.sleepData = sleepData;
	}

	public SleepData(long time, SleepDataType sleepDataType) {
		this.time = time;
		this.sleepDataType = sleepDataType;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setSleepData(int sleepData) {
		this.sleepData = sleepData;
	}

	public int getSleepData() {
		return sleepData;
	}

	public void setSleepDataType(SleepDataType sportDataType) {
		this.sleepDataType = sportDataType;
	}

	public SleepDataType getSleepDataType() {
		return sleepDataType;
	}

	/**
	 * sleepData is left out of the output, so a sample built from the int constructor prints its
	 * type as null, for example "SleepData--time: 5, sleepDataType: null".
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SleepData--");
		stringBuilder.append("time: " + time);
		stringBuilder.append(", sleepDataType: " + sleepDataType);
		return stringBuilder.toString();
	}
}
