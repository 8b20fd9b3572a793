/*
 * Scans for Bluetooth LE devices whose name contains a configured text and reports each match to
 * an IScanListener. The scan ends on its own after a fixed period. isBluetoothValid must run
 * first, because it fetches the adapter that scanDevice and stopScanDevice use. scanDevice starts
 * the scan and posts a delayed task that stops it and reports either no device or scan end.
 * stopScanDevice cancels both early. The scan callback resolves each device name, filters by name,
 * signal and address, and forwards the matches.
 */
package com.lenovo.vb10sdk.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BleDeviceScan extends DeviceScan {
	/**
	 * Both name fields are static, so each new instance replaces the name filter for every
	 * instance.
	 */
	private static String DEFAULT_NAME = BleDeviceScan.DFU_NAME;
	public static final String DFU_NAME = "VB10 Dfu";
	public static final String NORMAL_NAME = "VB10";
	public static final String OTA_NAME = "VB10_OTA";
	/**
	 * 20000 ms, so an unstopped scan runs for 20 seconds.
	 */
	private static int SCAN_PERIOD = 20000; // Stops scanning after SCAN_PERIOD ms.

	private static String DEVICE_NAME = DFU_NAME;
	private Context mcContext = null;
	private BluetoothAdapter mAdapter = null;
	private IScanListener mListener = null;
	/**
	 * Readings must exceed this value to pass; at -200 dBm the filter admits practically any
	 * device.
	 */
	private int RSSI = -200;
	/**
	 * Only the most recently reported address, used to suppress back-to-back repeats.
	 */
	private String mac = "";
	private Set<String> mDeviceAddress = new HashSet<String>();
	private boolean isScanning = false;
	private Handler handler = new Handler();

	public BleDeviceScan(Context context,String devicename) {
		super(context);
		mcContext = context;
		DEFAULT_NAME=devicename;
		DEVICE_NAME = devicename;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean isBluetoothValid() {
		boolean mBle = false;
		// Requires API level 18 or higher and the LE feature; mAdapter is only set when both hold.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1
				&& mcContext.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bManager = (BluetoothManager) mcContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mAdapter = bManager.getAdapter();
			if (mAdapter != null) {
				mBle = true;
			}
		}
		return mBle;
	}

	@Override
	@SuppressLint("NewApi")
	public void scanDevice(IScanListener l) {
		mListener = l;
		RSSI = -200;
		mDeviceAddress.clear();

		if (mListener != null) {

			// The listener and address set were already reset above, even when an existing scan
			// continues.
			if (isScanning) {
				mListener.OnScanning();
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Acts only if the scan is still running when the period expires.
						if (isScanning) {
							mAdapter.stopLeScan(mLeScanCallback);
							isScanning = false;
							 // The outcome depends on whether any matching address was collected
							 // during the scan.
							 if
							 (mDeviceAddress.size() == 0)
							 {
							 if (mListener != null) {
							 mListener.OnScanNoDevice();
							 }
							 }
							 else {
							 if (mListener != null) {
							 mListener.OnScanEnd();
							 }
							 }
							mDeviceAddress.clear();
						}
					}
				}, SCAN_PERIOD);
				mac = "";
				mAdapter.startLeScan(mLeScanCallback);
				isScanning = true;
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void stopScanDevice() {
		if (mListener != null) {
			if (isScanning) {
				Log.e("bL",
						"----------------stopScanDevice() ----------------------");
				mAdapter.stopLeScan(mLeScanCallback);
			}
			// Cancels the pending timeout task so it can't fire after a manual stop.
			handler.removeCallbacksAndMessages(null);
			mDeviceAddress.clear();
			isScanning = false;
			mListener.OnStopScanByHuman();
		}
	}

	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {

			Log.d("BleDeviceScan1", "name: " + device.getName() + ", mac: "
					+ device.getAddress() + ", Rssi: " + rssi);

			Log.i("LeScanCallback", "length: " + scanRecord.length);

			String ndevName = device.getName();
			// Falls back to decoding the name from the raw advertisement record.
			if (ndevName == null) {
				ScannerServiceParser.getInstance();
				ndevName = ScannerServiceParser.decodeDeviceName(scanRecord);
			}
		
			if (ndevName != null
					&& ndevName.contains(DEVICE_NAME)
					&& rssi > RSSI) {
				// Compares only with the previous match, so the sequence A, B, A reports A twice.
				if (!mac.equals(device.getAddress())) {
					mac = device.getAddress();
					mDeviceAddress.add(device.getAddress());
					 Log.d("BleDeviceScan3", "name: " + ndevName + ", mac: "
					 + device.getAddress() + ", rssi: " + rssi);
					String showName = ndevName;
					if (showName == null || showName.equals(""))
						showName = DEFAULT_NAME;
					if (mListener != null) {
						mListener.OnScanNewDevice(device, showName, rssi);
					}
				}
			}

		}
	};
}
