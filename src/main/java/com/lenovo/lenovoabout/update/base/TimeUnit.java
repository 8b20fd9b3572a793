/*
 * Millisecond values for common durations; even the day value, 86,400,000, fits in int before
 * widening to long.
 */
package com.lenovo.lenovoabout.update.base;

public class TimeUnit { 
	public static final long TIME_ONE_SECOND = 1000;
	public static final long TIME_ONE_MINUTIE = 1000 * 60;
	public static final long TIME_ONE_HOUR = 1000 * 60 * 60;
	public static final long TIME_ONE_DAY = 1000 * 60 * 60 * 24;
}
