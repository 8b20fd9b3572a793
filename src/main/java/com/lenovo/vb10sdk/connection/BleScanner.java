/*
 * Runs a timed Bluetooth LE scan through one shared instance and reports the end of the scan to a
 * listener. startLeScan cancels pending timers and any running scan, then checks the context, the
 * BluetoothManager and the adapter, calling onScanEnd(false) if any is missing. It then starts the
 * scan. If that works, a timer posted for betweenTime milliseconds stops the scan and calls
 * onScanEnd(true). If the first start fails, one retry runs after 5 seconds; a successful retry is
 * stopped after a fixed 10 seconds, and a failed one reports false. The instance keeps isScanning,
 * mAdapter and the listener between calls.
 */
package com.lenovo.vb10sdk.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.lenovo.vb10sdk.utils.LogSDK;

public class BleScanner {
	private static final String TAG = "BleScanner";
	/**
	 * Created on the first getInstant call and reused after that.
	 */
	private static BleScanner instant = null;
	private BluetoothAdapter mAdapter;
	/**
	 * Set before the adapter is asked to scan and cleared only in stopLeScan; startLeScan begins a
	 * new scan only while it is false.
	 */
	private boolean isScanning = false;
	private boolean isCustomUUIDScan = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the instance, so every
	 * delayed stop and retry runs on that thread.
	 */
	Handler handler = new Handler();
	OnScannerListener listener;
	BluetoothDevice mDevice = null;

	public final static int SCAN_DEVICE_SUCCESS = 101;
	public final static int SCAN_DEVICE_FAIL = 102;

	public interface OnScannerListener {
		public void onScanEnd(boolean isSuccess);
	}

	/**
	 * Logs the address and name of each advertisement it receives; nothing else is recorded from
	 * the result.
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device != null) {
				LogSDK.e(TAG, "address = " + device.getAddress() + " name = " + device.getName());
			}
		}
	};

	@SuppressLint("NewApi")
	private BleScanner() {
	}

	public static BleScanner getInstant() {
		if (instant == null) {
			instant = new BleScanner();
		}
		return instant;
	}

	/**
	 * Returns true when a scan attempt was started, including when the first attempt fails and a
	 * retry is scheduled. It returns false for a null listener or a missing context, manager or
	 * adapter. For example, betweenTime 8000 with a successful start gives onScanEnd(true) about 8
	 * seconds later.
	 */
	@SuppressLint("NewApi")
	public boolean startLeScan(Context context, int betweenTime, final OnScannerListener listener) {
		boolean isWillScanBegin = false;
		if (listener == null) {
			LogSDK.e(TAG, "in start Scan the listener is null");
			return false;
		}
		this.listener = listener;

		// 首先需要停止扫描
		handler.removeCallbacksAndMessages(null);
		// Together with the callback removal above, this ends any earlier scan and drops its
		// pending timers, so an old stop timer cannot cut the new scan short.
		stopLeScan();

		if (context == null) {
			LogSDK.e(TAG, "in start Scan the context == null || DesMac == null");
			listener.onScanEnd(false);
			return false;
		}

		BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (btManager == null) {
			LogSDK.e(TAG, "This device doesn't suppor BLE.");
			listener.onScanEnd(false);
			return false;
		}

		mAdapter = btManager.getAdapter();
		if (mAdapter == null) {
			LogSDK.e(TAG, "This device doesn't suppor BLE.");
			listener.onScanEnd(false);
			return false;
		}
		isCustomUUIDScan = true;

		if (!isScanning) {
			isWillScanBegin = true;
			if (isCustomUUIDScan) {
				LogSDK.e(TAG, "scaning");
				isScanning = true;
				boolean isScanSuccess = mAdapter.startLeScan(leScanCallback);
				if (!isScanSuccess) {
					// The retry ignores betweenTime: it waits 5000 ms to start and, once running,
					// stops after 10000 ms.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							boolean isScanSuccess = mAdapter.startLeScan(leScanCallback);
							if (isScanSuccess) {
								LogSDK.e(TAG, "the second time to scan");
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										stopLeScan();
										if (listener != null) {
											listener.onScanEnd(true);
										}
									}
								}, 10000);
							} else {
								LogSDK.e(TAG, "the second time to scan also failed");
								if (listener != null) {
									listener.onScanEnd(false);
								}
							}
						}
					}, 5000);
				}
				else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stopLeScan();
							if (listener != null) {
								listener.onScanEnd(true);
							}
						}
					}, betweenTime);
				}
			}
		}
		return isWillScanBegin;
	}

	/**
	 * Stops the adapter scan only when one is marked running and an adapter is known; extra calls
	 * only log.
	 */
	@SuppressLint("NewApi")
	public void stopLeScan() {
		LogSDK.e(TAG, "stop Scan ");
		if (isScanning && mAdapter != null) {
			LogSDK.i(TAG, "stop scan start");
			mAdapter.stopLeScan(leScanCallback);
			isScanning = false;
		} else {
			LogSDK.i(TAG, "stop scan failed");
		}
	}
}
