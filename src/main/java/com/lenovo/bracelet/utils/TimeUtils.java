/*
 * Holds shared date formatters in the device's default locale and millisecond constants for time
 * arithmetic.
 */
package com.lenovo.bracelet.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	public final static SimpleDateFormat sdf_ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public final static SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public final static SimpleDateFormat sdf_ymdhmsS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	public final static SimpleDateFormat sdf_hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public final static SimpleDateFormat sdf_hmsS = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
	
	/**
	 * Equals 180,000 ms.
	 */
	public final static long SAMPLING = 3 * 60 * 1000; //3min



	public static final long HOUR = 60 * 60 * 1000;
	/**
	 * HOUR is 3,600,000 ms, and DAY is 86,400,000 ms, computed as a long because HOUR is a long.
	 */
	public static final long DAY = 24 * HOUR;
}
