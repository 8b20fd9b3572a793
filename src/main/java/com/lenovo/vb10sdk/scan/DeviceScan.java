package com.lenovo.vb10sdk.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class DeviceScan {

	/**
	 * Callbacks raised by scanDevice and stopScanDevice.
	 */
	public interface IScanListener {
		// scan device timeout
		void OnScanNoDevice();

		// scan device end
		void OnScanEnd();
		
		//one device has scanned
		void OnScanNewDevice(BluetoothDevice device, String name, int rssi);

		// device is scanning
		void OnScanning();

		// user stops scanning
		void OnStopScanByHuman();

	}
	/**
	 * The constructor is package-private, so only classes in this package can subclass; the
	 * context is ignored here.
	 */
	DeviceScan(Context context){
		
	}

	public abstract boolean isBluetoothValid();

	public abstract void scanDevice(IScanListener l);

	public abstract void stopScanDevice();

}
