/*
 * Static int codes in two groups by name: weather, city, location and exit codes numbered 8 to 13,
 * and settings or fragment indices 0 to 7, plus the one-day span.
 */
package com.lenovo.bracelet.utils;

public class Constants {
	public static final int WEATHER_TYPE_ERR_INFO = 8;
	public static final int WEATHER_TYPE_SCU_INFO = 9;
	public static final int WEATHER_TYPE_SCU_INFO_FOREIGN = 13;
	public static final int CITY_CODE = 11;
	public static final int LOCATION = 12;
	public static final int EXIT_APP = 10;
	
	public static final long DAY = 24 * 60 * 60 * 1000;
	/**
	 * Indices 0 to 7 in this group are each used exactly once, so none collide.
	 */
	public static final int preference_settings = 4;
	public static final int fragment_assistoption = 0;
	public static final int fragment_auto_takephoto = 1;
	public static final int fragment_band_dial = 2;
	public static final int fragment_about = 5;
    public static final int fragment_message = 6;
    public static final int Forum = 3;
    public static final int fragment_near = 7;
}
