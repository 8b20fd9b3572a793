/*
 * Starts the DfuService transfer through jumpToDFU, whether the scan begun after the device-state
 * broadcast finds the device or times out.
 */
package com.lenovo.vb10sdk.dfu;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.lenovo.vb10sdk.scan.ScanUtils;

class DfuJumpReadyListener implements ScanUtils.OnReadyListener {
	final DfuUpdateReceiver receiver;

	DfuJumpReadyListener(DfuUpdateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onTimeOut() {
		Log.e(VB10DFUManager.TAG, "waitForDFU onTimeOut()");
		VB10DFUManager.jumpToDFU();
	}

	@Override
	public void onReadyGo(BluetoothDevice device) {
		Log.e(VB10DFUManager.TAG, "onReadyGo()");
		try {
			// A found device gets a 5 s pause before the transfer starts, but the timeout path
			// starts it at once.
			Thread.sleep(5000);
		} catch (Exception e) {

		}
		VB10DFUManager.jumpToDFU();
	}
}
