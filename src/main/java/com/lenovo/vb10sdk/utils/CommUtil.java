/*
 * Stores one shared sync time in milliseconds and checks other times against it.
 */
package com.lenovo.vb10sdk.utils;

public class CommUtil {
	private static long mSynUTC = 0 ;
	
	public static void setSynTime(long time ) {
		mSynUTC = time ;
	}
	public long getSynTime() {
		return mSynUTC ;
	}
	public static boolean isSynOutDate(long time) {
		boolean flag = true ;
		// Within 180000 ms on either side returns false; 200000 ms apart returns true.
		if(time - mSynUTC  <= 3*60*1000 && mSynUTC - time <= 3 * 60* 1000) {
			flag = false ;
			LogSDK.e("CommUtil", "time is clear");
		} else {
			LogSDK.e("CommUtil", "time is outdate");
		}
		return flag ;
	}
}
