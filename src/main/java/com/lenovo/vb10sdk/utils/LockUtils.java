/*
 * Process-wide static on/off flags, each with a static getter and setter, for taking a picture,
 * fetching data from the device, sync, delete and OTA mode, shared by every caller in the process.
 */
package com.lenovo.vb10sdk.utils;

public class LockUtils {
	
	/**
	 * Fetching data and sync start enabled; the other three flags start false.
	 */
	private static boolean isNowTakePicture = false;
	private static boolean isNeedGetDataFromDevice = true;
	private static boolean isSynEnable = true;
	private static boolean isDeleteEnable = false;
	private static boolean isInOTAMode = false; 
	
	public static boolean isInOTAMode() {
        return isInOTAMode;
    }

    public static void setInOtaMode(boolean isInOTAMode) {
        LockUtils.isInOTAMode = isInOTAMode;
    }

	public static boolean isDeleteEnable() {
		return isDeleteEnable;
	}

	public static void setDeleteEnable(boolean isDeleteEnable) {
		LockUtils.isDeleteEnable = isDeleteEnable;
	}

	public static boolean isNeedGetDataFromDevice() {
		return isNeedGetDataFromDevice;
	}

	public static void setGetDataFromDeviceEnable(boolean isNeedGetData) {
		LockUtils.isNeedGetDataFromDevice = isNeedGetData;
	}

	public static boolean isSynEnable() {
		return isSynEnable;
	}

	public static void setSynEnable(boolean isSynEnable) {
		LockUtils.isSynEnable = isSynEnable;
	}

	public static boolean isNowTakePicture() {
		return isNowTakePicture;
	}

	public static void setTakePictureEnable(boolean isTakingPicture) {
		LockUtils.isNowTakePicture = isTakingPicture;
	}
}
