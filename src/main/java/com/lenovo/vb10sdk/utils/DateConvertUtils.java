/*
 * Converts between millisecond times, formatted strings and packed yyyyMMdd integers, shifts
 * dates, and splits weeks and months into ranges that instances carry as mStartTime and mEndTime.
 * Some methods pin the formatter to UTC and others use the default time zone. Parse failures are
 * printed, and the method then falls back to 0 or to the current time.
 */
package com.lenovo.vb10sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateConvertUtils {
	public static final long DAY_OF_MILL = 24 * 60 * 60 * 1000;
	public static final long WEEK_OF_MILL = 7 * DAY_OF_MILL;
	/**
	 * Packed as year*10000 + month*100 + day, with the month counted from 1.
	 */
	public int mStartTime ;
	public int mEndTime;
	
	public static long getCurrentTimeMillis() {
		// Integer division drops the milliseconds below one second, so 12345 becomes 12000.
		return (System.currentTimeMillis() / 1000) * 1000 ;
	}
    public static String convertTimeToServiceType(long dateTime) {
        return convertTimeToString(dateTime, "yyyy-MM-dd HH:mm:ss");
    }
	/**
     * Formats the time in the UTC time zone with the given pattern.
     */
	public static String convertTimeToString(long dateTime, String form) {
        String dateString;
        SimpleDateFormat sDateFormat;
        sDateFormat = new SimpleDateFormat(form);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateString = sDateFormat.format(new Date(dateTime));
        return dateString;
	 }
	
	public static long convertServiceTypeToMill(String dateTime) {
        return convertStringToMill(dateTime, "yyyy-MM-dd HH:mm:ss");
    }
	
	public static long convertStringToMill(String date, String form) {
		Date time;
		long ret = 0;
		SimpleDateFormat sDateFormat;
		sDateFormat = new SimpleDateFormat(form);
		sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			time = sDateFormat.parse(date);
			ret = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns 0, the epoch, when the string does not match the pattern.
		return ret;
	}
	
    public static String convertUserToUTC(String date, String form) {
        long ret = 0;
        // The raw offset ignores daylight saving, so only the standard offset is removed.
        long zone = TimeZone.getDefault().getRawOffset();
        Date time;
        String dateString;
        SimpleDateFormat sDateFormat;
        sDateFormat = new SimpleDateFormat(form);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            time = sDateFormat.parse(date);
            // The text is read as if it were UTC and the zone offset is then subtracted; with an
            // offset of +8 hours, 10:00 becomes 02:00.
            ret = time.getTime() - zone;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateString = sDateFormat.format(ret);
        return dateString;
    }
	
    public static String convertUTCToUser(long datetime, String form) {
        String dateString;
        SimpleDateFormat sDateFormat;
        // No zone is set here, so unlike convertTimeToString the result is in the device's default
        // zone.
        sDateFormat = new SimpleDateFormat(form);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datetime);
        dateString = sDateFormat.format(calendar.getTime());
        return dateString;
    }
	
	public static long convertUserToUTCMill(String date, String form) {
		Date time;
		long ret = 0;
		SimpleDateFormat sDateFormat;
		sDateFormat = new SimpleDateFormat(form);
		try {
			time = sDateFormat.parse(date);
			ret = time.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static int getDayOfWeek(int yyyyMMdd, String form) {
        Date time;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sDateFormat;
        sDateFormat = new SimpleDateFormat(form);
        try {
            time = sDateFormat.parse(yyyyMMdd + "");
            cal.setTimeInMillis(time.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.SUNDAY is 1, so this returns 0 for Sunday through 6 for Saturday; after a parse
        // failure cal still holds the current time.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

	public static DateConvertUtils getTimeSectionOfWeek(long utc) {
		DateConvertUtils section = new DateConvertUtils() ;
		/* Calendar 已使用默认时区, 无需再加偏移值 */
		long userTime = utc;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(userTime);

		// Days since the locale's first day of the week; with Sunday first (1), a Wednesday (4)
		// gives 3.
		int dayofweek = (c.get(Calendar.DAY_OF_WEEK)- c.getFirstDayOfWeek() + 7) % 7;
		/** 本周第一天日期 */
		long firstTime = userTime - dayofweek * DAY_OF_MILL;
		c.setTimeInMillis(firstTime);
		section.mStartTime =c.get(Calendar.YEAR)*10000 + (c.get(Calendar.MONTH ) + 1)*100 + c.get(Calendar.DAY_OF_MONTH) ;
		
		long endTemptime = userTime + (7 - dayofweek  - 1) * DAY_OF_MILL ;
		c.setTimeInMillis(endTemptime);
		section.mEndTime = c.get(Calendar.YEAR)*10000 + (c.get(Calendar.MONTH ) + 1)*100 + c.get(Calendar.DAY_OF_MONTH) ;
		return section;
	}
	
	/*
	 * 获取下周时间(+7天)
	 */
	public static long getNextWeek(long utc){
		utc += WEEK_OF_MILL ;
		return utc  ;
	}
	/**
	 * 获取上一周时间(-7天)
	 */
	public static long getPreWeek(long utc){
		utc -= WEEK_OF_MILL ;
		return utc  ;
	}
	
	/**
	 * Assumes Sunday-first weeks: a leading week that may begin last month, then full weeks built
	 * by adding 7 to the packed day, then a trailing week that may end next month.
	 */
	public static ArrayList<DateConvertUtils> getTimeSectionOfMonth(int yyyyMMdd){
		ArrayList<DateConvertUtils> weekMonthArrayList = new ArrayList<DateConvertUtils>();
		int weekOfMonth = 0 ;
		SimpleDateFormat sDateFormat;
		Calendar cal = Calendar.getInstance();
        sDateFormat = new SimpleDateFormat("yyyyMMdd");
		try {
            cal.setTimeInMillis(sDateFormat.parse(yyyyMMdd + "").getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
		int dayofmonth = cal.getActualMaximum(Calendar.DATE) ;
		int firstDay = (yyyyMMdd/100)*100 + 1;
		int endDay = (yyyyMMdd/100)*100 + dayofmonth;
		int curMonthMaxendDay = endDay ;
		// Moves to the 1st of the month; DAY_OF_WEEK - 1 is how many days the 1st lies after
		// Sunday.
		cal.set(yyyyMMdd/10000, yyyyMMdd/100%100-1, 1);
		int firstaddDay = 0;
		firstaddDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		sDateFormat = new SimpleDateFormat("yyyyMMdd");
		// For a month starting on a Wednesday, firstaddDay is 3, so the first range runs from the
		// Sunday 3 days before the 1st to Saturday the 4th.
		if(firstaddDay > 0){
			weekOfMonth ++ ;
        	cal.add(Calendar.DAY_OF_MONTH, -firstaddDay);
        	try{
        	firstDay= Integer.parseInt(sDateFormat.format(cal.getTime()));
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	cal.add(Calendar.DAY_OF_MONTH, 6);
        	try{
        	endDay=Integer.parseInt(sDateFormat.format(cal.getTime()));
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	DateConvertUtils section = new DateConvertUtils();
			section.mStartTime = firstDay ;
			section.mEndTime = endDay ;
			weekMonthArrayList.add(section);
		}
		
		for(int i = 0 ; i < 4 ; i ++ ){
			
			DateConvertUtils section = new DateConvertUtils();
			if(weekOfMonth == 0){
				section.mStartTime = firstDay ;
			} else {
				section.mStartTime = weekMonthArrayList.get(weekOfMonth - 1 ).mEndTime + 1  ;
			}
			// Packed-day arithmetic is only valid inside one month, hence the break; a 30-day
			// month starting on a Wednesday yields 05-11, 12-18 and 19-25, and stops at 26-32.
			section.mEndTime = section.mStartTime + 6 ;
			if(section.mEndTime > curMonthMaxendDay){
				break ;
			}
			weekMonthArrayList.add(section);
			weekOfMonth ++ ;
		}
		cal.set(yyyyMMdd/10000, yyyyMMdd/100%100-1, dayofmonth);
		int endaddDay = 0;
		// In that month the 30th is a Thursday (5), so endaddDay is 2 and the last range runs from
		// the 26th to the next Saturday; a month ending on a Saturday adds no range.
		endaddDay = 7 - cal.get(Calendar.DAY_OF_WEEK) ;
		if(endaddDay > 0){
			weekOfMonth ++ ;
        	cal.add(Calendar.DAY_OF_MONTH, endaddDay);
        	try{
        		endDay=Integer.parseInt(sDateFormat.format(cal.getTime()));
        		} catch(Exception e) {
        		e.printStackTrace();
        	}
        	DateConvertUtils section = new DateConvertUtils();
        	section.mStartTime = weekMonthArrayList.get(weekMonthArrayList.size() - 1 ).mEndTime + 1  ;
			section.mEndTime = endDay ;
			weekMonthArrayList.add(section);	
		}	
		return weekMonthArrayList;
		
	}
	/**
	 * get pre month first day
	 */
	public static int getPreMonth(int yyyyMMdd, int month ){
		int year = yyyyMMdd/10000  ;
		int month_cur = yyyyMMdd / 100 % 100 ;
		int yearsub = (month - month_cur) / 12 + 1 ;
		// A month equal to month_cur gives December of last year; month_cur 3 with month 5 gives
		// yearsub 1 and month 12 - 2 = 10 of last year.
		if(month_cur - month == 0){
			year = year - 1 ;
			month_cur = 12 ;
		}
		else if(month_cur - month < 0){
			year = year - yearsub  ;
			month_cur = 12 - (month - month_cur)%12 ;
		}
		else{
			month_cur = month_cur - month  ;
		}
		yyyyMMdd = year*10000 + month_cur*100 + 1 ;
		return yyyyMMdd ;
	}
	/**
	 * get next month first day
	 */
	public static int getNextMonth(int yyyyMMdd, int month ){
		int year = yyyyMMdd/10000  ;
		int month_cur = yyyyMMdd / 100 % 100 ;
		int yearadd = (month_cur + month) / 12 ;
		// For example, month_cur 11 plus 3 is 14, giving yearadd 1 and month 14 % 12 = 2 of the
		// next year.
		if(month_cur + month >12){
			year = year + yearadd  ;
			month_cur = (month_cur + month)%12 ;
		}
		else{
			month_cur = month_cur + month  ;
		}
		yyyyMMdd = year*10000 + month_cur*100 + 1 ;
		return yyyyMMdd ;
	}
	
	public static String getNextOrPreDay(int yyyyMMdd, int dayCount){
        /*add ±count day*/
		int year = yyyyMMdd/10000  ;
		int month = yyyyMMdd%10000/100 - 1 ;
		int day = yyyyMMdd % 100 ;
		SimpleDateFormat sDateFormat;
        String dateString;
        sDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, and a negative dayCount moves back; the
        // result is a yyyyMMdd string, not an int.
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, dayCount);
        dateString = sDateFormat.format(calendar.getTime());
        return dateString ;
	}
	
	public static int getWeekOfDay(long date){
		int year = (int) (date / 10000) ;
		int month = (int) (date%10000/100) - 1 ;
		int day = (int) (date % 100);
		SimpleDateFormat sDateFormat;
        sDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
		// Uses the same numbering as getDayOfWeek, 0 for Sunday to 6 for Saturday, computed in the
		// default time zone from the packed date.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
