/*
 * Waits for a device advertising the DFU, OTA or normal name by starting a BleDeviceScan for it.
 * Each found address is checked against the MAC stored in shared preferences. The first accepted
 * device stops the scan and is passed to onReadyGo, while a scan that finishes without one calls
 * onTimeOut. All state is static, so each waitFor call replaces the listener, mode flag and
 * context read by the callbacks of any scan still running.
 */
package com.lenovo.vb10sdk.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

public class ScanUtils {
    private static String DFU_FLAG="dfu_upgrate";
    private static String OTA_FLAG="ota_upgrate";
    private static String NORMAL_FLAG="normal_upgrate";
    private static Context mContext ;
    private static String upgateFlag = null;
    public interface OnReadyListener {
        void onReadyGo(BluetoothDevice mdevice);

        void onTimeOut();

    }

    private static OnReadyListener mlistener = null;

    /**
     * A null listener makes this a no-op.
     */
    public static void waitForDFU(Context context, OnReadyListener listener) {
        if (listener != null) {
            mlistener = listener;
            upgateFlag = DFU_FLAG;
            mContext = context;
            startCheckEnble(context, BleDeviceScan.DFU_NAME);
        }
    }
    public static void waitForOTA(Context context, OnReadyListener listener) {
        if (listener != null) {
            mlistener = listener;
            upgateFlag = OTA_FLAG;
            mContext = context;
            startCheckEnble(context, BleDeviceScan.OTA_NAME);
        }
    }

    public static void waitForNormal(Context context, OnReadyListener listener) {
        if (listener != null) {
            mlistener = listener;
            upgateFlag = NORMAL_FLAG;
            mContext = context;
            startCheckEnble(context, BleDeviceScan.NORMAL_NAME);
        }
    }
    
    

    /**
     * Set when a device is accepted; OnScanEnd reads it.
     */
    static boolean hasDevice = false;

    private static void startCheckEnble(Context context, String devicename) {
        hasDevice = false;
        final BleDeviceScan mscan = new BleDeviceScan(context,devicename);
        // Without Bluetooth LE, no scan starts and the listener gets no callback at all.
        if (mscan.isBluetoothValid()) {
            mscan.scanDevice(new DeviceScan.IScanListener() {
                @Override
                public void OnStopScanByHuman() {
                    LogSDK.e("BluetoothGatt", "---------OnStopScanByHuman---------");
                }

                @Override
                public void OnScanning() {
                    LogSDK.e("BluetoothGatt", "---------OnScanning---------");
                }

                @Override
                public void OnScanNoDevice() {
                    LogSDK.e("BluetoothGatt", "---------OnScanNoDevice()---------");
                    if (mlistener != null) {
                        mlistener.onTimeOut();
                    }
                }

                @Override
                public void OnScanNewDevice(BluetoothDevice device, String name, int rssi) {
                    LogSDK.e("BluetoothGatt", "---------OnScanNewDevice(BluetoothDevice device, String name, int rssi)---------");
                    // The name argument is passed as null, and compareDevice doesn't read it.
                    if (mlistener != null && compareDevice(device.getAddress(),null)) {
                            hasDevice = true;
                            // Stopping here also cancels the timeout task, so OnScanEnd and
                            // OnScanNoDevice won't follow.
                            mscan.stopScanDevice();
                            mlistener.onReadyGo(device);
                    }
                }

                @Override
                public void OnScanEnd() {
                    LogSDK.e("BluetoothGatt", "---------OnScanEnd---------");
                    // Reached when devices with the right name were seen but none passed
                    // compareDevice, which is reported as a timeout.
                    if (mlistener != null && !hasDevice) {
                        mlistener.onTimeOut();
                    }
                }
            });
        }

    }

    private static boolean compareDevice(String address,String name){
        String oldMac = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
        LogSDK.e("BluetoothGatt", "oldMac = " + oldMac + " mac = " + address);
        boolean ret=false;
        // This compares references, which works because upgateFlag is only ever assigned one of
        // the three constants.
        if(upgateFlag==NORMAL_FLAG){
        	if(oldMac!=null&&address!=null){
        		// Normal mode accepts an exact match first, then falls back to the partial
        		// comparison below.
        		if(oldMac.equals(address)){
                    LogSDK.e("BluetoothGatt", "normal Scan new device mac is right" );
                    ret=true;
        		}else{
        			// Drops the first two characters, the first octet. For example,
        			// C1:22:33:44:55:66 and C2:22:33:44:55:66 both become :22:33:44:55:66 and
        			// match.
        			oldMac=oldMac.substring(2); //AA --> 2
        			if(oldMac.equals(address.substring(2))){
                        LogSDK.e("BluetoothGatt", "normal also in dfu Scan new device mac is right" );
                        ret=true;
        			}
        		}
               
        	}
        	
        }else{
            // DFU and OTA modes use only the partial comparison, so an identical address passes
            // too.
            if (oldMac != null && address != null) {
                oldMac=oldMac.substring(2); //AA --> 2
                if (oldMac.equals(address.substring(2))) {
                	ret=true;
                    LogSDK.e("BluetoothGatt", "dfu Scan new device mac is right" );
                }
            }
            if (!ret) {
                LogSDK.e("BluetoothGatt", "dfu Scan new device mac is wrong" );
            }
        	
        }
    	return ret;
    	
    	
    }
}
