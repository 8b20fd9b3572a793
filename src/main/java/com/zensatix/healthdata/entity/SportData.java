/*
 * One activity sample: a timestamp with steps, kilocalories and distance, built either through the
 * full constructor or through setters after the no-argument one.
 */
package com.zensatix.healthdata.entity;

public class SportData {

	private long time;
	private int steps;
	/**
	 * Calories are a float while steps and distance are ints, so fractional kilocalories are kept
	 * but fractional distance is not.
	 */
	private float kCal;
	private int distance;

	public SportData() {

	}

	/**
	 * All four values are stored without checks, and the no-argument constructor leaves each at
	 * zero.
	 */
	public SportData(long time, int steps,float kCal, int distance) {
		this.time = time;
		this.steps = steps;
		this.kCal = kCal;
		this.distance = distance;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getSteps() {
		return steps;
	}

	public void setKCal(float KCal) {
		this.kCal = KCal;
	}

	public float getKCal() {
		return kCal;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Prints all four fields in declaration order. For example, time 1000, steps 50, kCal 2.5 and
	 * distance 30 give "SportData--time: 1000, steps:: 50, kCal: 2.5, distance: 30".
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SportData--");
		stringBuilder.append("time: " + time);
		stringBuilder.append(", steps:: " + steps);
		stringBuilder.append(", kCal: " + kCal);
		stringBuilder.append(", distance: " + distance);
		return stringBuilder.toString();
	}
}
