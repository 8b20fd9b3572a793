/*
 * Decides whether the bound device's firmware is new enough. It reads the saved MAC from
 * SharePreferencesUtils and looks up its DeviceInfo in DeviceDB. It then turns the nine-character
 * soft version into one number and compares it with a threshold: 38 for the first method, 42 for
 * the second. The two methods share identical parsing and differ only in that threshold. Any
 * lookup or parse failure yields false.
 */
package com.lenovo.vb10sdk.utils;

import android.content.Context;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.lenovo.vb10sdk.db.DeviceDB;

public class VersionUtils {
	
	static String TAG = "VersionUtils";
	
	public static boolean isChangeTheTotalStepProfile(Context mContext){
		boolean isChanged = true;		
		String mac = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
		DeviceDB deviceDB = DeviceDB.getInStance(mContext);
		DeviceInfo deviceInfo = deviceDB.queryDevice(mac);
		// Only a version string of exactly nine characters is parsed. No stored device, a null
		// version or any other length returns false.
		if(deviceInfo != null && deviceInfo.getSoftVersion() != null && deviceInfo.getSoftVersion().length() == 9){
			String versionStr = deviceInfo.getSoftVersion();
			String[] version = new String[3];
			// Characters 1–2, 4–5 and 7–8 become the three parts, skipping positions 0, 3 and 6.
			// The loop assigns the same values on each pass.
			for(int i=0 ; i < 3 ; i++){
				version[0] = versionStr.substring(1,3);
				version[1] = versionStr.substring(4,6);
				version[2] = versionStr.substring(7,9);
			}
			int mVerison = 0;
			if(version != null && version.length == 3){
				try {
					// Combines the parts as first*10000 + second*100 + third, so parts "00", "00",
					// "38" give 38 and "01", "00", "00" give 10000. A non-numeric part throws, is
					// caught, and leaves 0, which then yields false.
					mVerison = Integer.valueOf(version[0])* 10000 + Integer.valueOf(version[1])* 100 + Integer.valueOf(version[2]);
					LogSDK.e(TAG,"-----版本号----"+mVerison);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(version != null)
				for(String versionStrs : version){
					LogSDK.e(TAG,"---------"+versionStrs);
				}
			}
			// The threshold compares against the combined value, so any nonzero first part (at
			// least 10000) passes.
			if(mVerison >= 38){
				isChanged = true;
			}else{
				isChanged = false;
			}
		}else{
			LogSDK.e(TAG,"-----版本号获取不到----");
			isChanged = false;
		}			
		return isChanged;			
	}
	
	public static boolean isVersionAfter42(Context mContext){
		boolean isChanged = true;		
		String mac = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
		DeviceDB deviceDB = DeviceDB.getInStance(mContext);
		DeviceInfo deviceInfo = deviceDB.queryDevice(mac);
		// Same checks and parsing as isChangeTheTotalStepProfile. Only the threshold below
		// differs.
		if(deviceInfo != null && deviceInfo.getSoftVersion() != null && deviceInfo.getSoftVersion().length() == 9){
			String versionStr = deviceInfo.getSoftVersion();
			String[] version = new String[3];
			for(int i=0 ; i < 3 ; i++){
				version[0] = versionStr.substring(1,3);
				version[1] = versionStr.substring(4,6);
				version[2] = versionStr.substring(7,9);
			}
			int mVerison = 0;
			if(version != null && version.length == 3){
				try {
					mVerison = Integer.valueOf(version[0])* 10000 + Integer.valueOf(version[1])* 100 + Integer.valueOf(version[2]);
					LogSDK.e(TAG,"-----版本号----"+mVerison);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(version != null)
				for(String versionStrs : version){
					LogSDK.e(TAG,"---------"+versionStrs);
				}
			}
			// With parts "00", "00", "42" the value is 42, which is the lowest that returns true.
			if(mVerison >= 42){
				isChanged = true;// 42及以后的版本
			}else{
				isChanged = false;// 42以前的版本
			}
		}else{
			LogSDK.e(TAG,"-----版本号获取不到----");
			isChanged = false;
		}			
		return isChanged;			
	}

}
