/*
 * Sets the static BLUETOOTH_SERVICE UUID. Any type other than OTA_TYPE, including DFU_NORMAL_TYPE,
 * selects the normal service. OTA_TYPE decides by the stored BT version, using the same parsing
 * and threshold as GattCharacteristic.
 */
package com.lenovo.vb10sdk.ble.gattattributes;

import android.content.Context;

import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.UUID;

public class GattService {

	public static final int OTA_TYPE = 10;
	public static final int NORMAL_TYPE = 11;
	public static final int DFU_NORMAL_TYPE = 12;
	public static final UUID NORMAL_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9f");
	public static final UUID OTA_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9d");
	
	/**
	 * Null until initGattService first runs.
	 */
	public static UUID BLUETOOTH_SERVICE;
	
	public static void initGattService(int type , Context context)
	{
		if(type == OTA_TYPE)
		{
			String deviceInfo = SharePreferencesUtils.getString(context,SharePreferencesUtils.BT_VERSION);
			int versionNumber=0;
			if(deviceInfo != null)
			{
				String[] version = new String[3];
				// At least six characters are needed. The characters at indices 1, 3 and 5 become
				// hundreds, tens and units, so the digits 1, 2, 4 there give 124.
				if ((deviceInfo != null) && (deviceInfo.length() > 5)) {
					version[0] = deviceInfo.substring(1,2);
					version[1] = deviceInfo.substring(3,4);
					version[2] = deviceInfo.substring(5,6);
				}
				try {
					versionNumber =  (Integer.valueOf(version[0])*100) 
									+ (Integer.valueOf(version[1])*10) 
									+ (Integer.valueOf(version[2]));
				} catch (Exception e) {
					LogSDK.e("Version", e.getMessage());
				}
			}else{
				LogSDK.e("Version", "deviceInfo is null");
			}
			LogSDK.e("Version", "versionNumber = "+versionNumber);
			// A missing or unparsable version leaves 0, which falls through to the OTA service
			// just like any version above 29.
			if((versionNumber <= 29) && (versionNumber != 0))
			{
				BLUETOOTH_SERVICE = NORMAL_SERVICE;
				LogSDK.e("BluetoothGatt", "GattCharacteristic OTA_TYPE , but version is down to 29");
			}else{
				BLUETOOTH_SERVICE = OTA_SERVICE;
				LogSDK.e("BluetoothGatt", "GattCharacteristic OTA_TYPE , but version is up to 29");
			}
			LogSDK.e("BluetoothGatt", "GattService OTA_TYPE");
		}else{
			BLUETOOTH_SERVICE = NORMAL_SERVICE;
			LogSDK.e("BluetoothGatt", "GattService NORMAL_TYPE");
		}
		
	}
	
}
