/*
 * Converts between epoch milliseconds and local day tags ("yyyyMMdd") and Monday-based week
 * numbers, and builds times of day relative to today. Day and week arithmetic uses rawOffset, the
 * zone's standard offset captured once when the class loads. So it ignores daylight saving and any
 * later zone change. getDayTag and getTimeMillisByDayTag share the static tagFormat.
 */
package com.lenovo.bracelet.history;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeTools {

	private static final String TAG = "TimeTools";
	public static final int T3 = 3 * 60 * 1000;
	
    public static final long MINTH = 60*1000;
    public static final long HOUR = MINTH * 60;
    public static final long DAY = HOUR * 24;
    public static final long WEEK = DAY * 7;
    public static final long MONTH = DAY * 30;
 
    /**
     * Raw offset excludes daylight saving, so the day boundaries computed below can be an hour off
     * while daylight saving is in effect.
     */
    static public long rawOffset = TimeZone.getDefault().getRawOffset();
	static public SimpleDateFormat tagFormat =
            new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * 根据时间戳，获得时区静态数值型Day-Tag，例如：20150506
     */
    static public int getIntDayTag(long time) {
       return Integer.parseInt(TimeTools.getDayTag(time));
    }
    
    /**
     * 根据时间戳，获得时区静态字符型Day-Tag，例如："20150506"
     */
    static public String getDayTag(long time) {
    	return tagFormat.format(time);
    }
    
    /**
     * Returns 0 when the tag cannot be parsed, after printing the stack trace.
     */
    static public long getTimeMillisByDayTag(String dayTag) {
    	long timeMillis = 0;
		try {
			Date date = tagFormat.parse(dayTag);
			timeMillis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return timeMillis;
    }
    
    /** 获取当天某一时刻的绝对时间（时区改变，无法自动调整） */
    static public long getTime(int hour, int minute) {
        // Adding rawOffset moves the instant into local time, and integer division by DAY floors
        // it to local midnight. Subtracting rawOffset turns that back into an epoch instant. With
        // UTC+8, for example, the result is 16:00 UTC of the previous UTC day.
        long others = (System.currentTimeMillis() + rawOffset)/DAY * DAY  - rawOffset;
        others += hour*HOUR;
        others += minute*MINTH;
        return others;
    }
    
    /** 获取某天某一时刻的绝对时间
     * @param pastDays 1 表示明天, -1 表示昨天, 0 表示今天*/
    static public long getOffsetTime(int pastDays, int hour, int minute) {
        // Same midnight computation as getTime, then shifted by whole days; pastDays may be
        // negative.
        long others = (System.currentTimeMillis() + rawOffset)/DAY * DAY  - rawOffset;
        others += hour*HOUR;
        others += minute * MINTH;
        others += pastDays * DAY;
        return others;
    }
    
    /**
     * 返回指定时间所在的星期序号
     */
    static public int getWeekByTime(long time) {
        // Epoch day 0 was a Thursday, so adding three days aligns week boundaries to Mondays. Week
        // 1 is the local week starting Monday 29 Dec 1969.
        return (int)((time + DAY*3 + rawOffset)/WEEK + 1);
    }
    
    static public long getTimeMillisByWeekTag(int weekTag) {
        // Inverse of getWeekByTime: returns the epoch instant of local Monday midnight that starts
        // the given week.
        return ((weekTag-1) * WEEK - DAY*3 - rawOffset);
    }
    
    static public int getWeekByDayTag(String dayTag) {
    	long timeMillis = getTimeMillisByDayTag(dayTag);
        return getWeekByTime(timeMillis);
    }

}
