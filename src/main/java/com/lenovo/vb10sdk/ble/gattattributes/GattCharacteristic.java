/*
 * Picks the transmit and receive characteristic UUIDs that the rest of the SDK reads from the
 * static BLUETOOTH_TX and BLUETOOTH_RX fields. Any type other than OTA_TYPE gets the normal pair.
 * OTA_TYPE decides by the BT version string stored in shared preferences. GattService applies the
 * same version rule to pick the service UUID.
 */
package com.lenovo.vb10sdk.ble.gattattributes;

import android.content.Context;

import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.UUID;

public class GattCharacteristic {
	public static final UUID NORMAL_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9f");
	public static final UUID NORMAL_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9f");
	public static final UUID OTA_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9d");
	public static final UUID OTA_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9d");
	public static final int OTA_TYPE = 10;
	public static final int NORMAL_TYPE = 11;
	
	
	/**
	 * Both fields are null until initGattCharacteristic runs, and each call sets both of them
	 * together.
	 */
	public static UUID BLUETOOTH_TX;
	public static UUID BLUETOOTH_RX;
	
	public static void initGattCharacteristic(int type , Context context)
	{
		if(type == OTA_TYPE)
		{
			String deviceInfo = SharePreferencesUtils.getString(context,SharePreferencesUtils.BT_VERSION);
			int versionNumber=0;
			if(deviceInfo != null)
			{
				String[] version = new String[3];
				// Digits come from the characters at indices 1, 3 and 5. With fewer than six
				// characters the entries stay null, Integer.valueOf throws, and versionNumber
				// stays 0.
				if ((deviceInfo != null) && (deviceInfo.length() >= 6)) {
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
			}
			LogSDK.e("Version", "versionNumber = "+versionNumber);
			// Versions 1 to 29 keep the normal UUIDs even for OTA_TYPE, while 0 (absent or
			// unparsable) and anything above 29 select the OTA pair. For example, digits 0, 2, 9
			// give 29 and the normal pair; digits 0, 3, 0 give 30 and the OTA pair.
			if((versionNumber <= 29) && (versionNumber != 0))
			{
				BLUETOOTH_TX = NORMAL_TX;
				BLUETOOTH_RX = NORMAL_RX;
				LogSDK.e("BluetoothGatt", "GattCharacteristic OTA_TYPE, but version is down to 29");
			}else{
				BLUETOOTH_TX = OTA_TX;
				BLUETOOTH_RX = OTA_RX;
				LogSDK.e("BluetoothGatt", "GattCharacteristic OTA_TYPE , but version is up to 29");
			}
			
		}else{
			BLUETOOTH_TX = NORMAL_TX;
			BLUETOOTH_RX = NORMAL_RX;
			LogSDK.e("BluetoothGatt", "GattCharacteristic NORMAL_TYPE");
		}
	}
			
}
