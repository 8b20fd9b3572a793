/*
 * Receives the scan made after a retried DFU error. A timeout fails the run, and an address
 * starting with "CF" restarts the transfer through jumpToDFU. Any other find reconnects in normal
 * mode, with ReconnectCallback restarting the upgrade once connected.
 */
package com.lenovo.vb10sdk.dfu;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.lenovo.vb10sdk.scan.ScanUtils;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.LogSDK;

class JumpOutCheckListener implements ScanUtils.OnReadyListener {

	@Override
	public void onTimeOut() {
		Log.e(VB10DFUManager.TAG, "waitForDFU onTimeOut()");
		VB10DFUManager.fail("check is Jump Out DFU timeout");
	}

	@Override
	public void onReadyGo(BluetoothDevice device) {
		Log.e(VB10DFUManager.TAG, "checkIsJumpOutDFU onReadyGo()");
		if (device != null && device.getAddress().subSequence(0, 2).equals("CF")) {
			LogSDK.e(VB10DFUManager.TAG, "also in dfu my baby  ****************");
			VB10DFUManager.jumpToDFU();
		} else { // the normal MAC
			LogSDK.e(VB10DFUManager.TAG, "in normal mode we need to connect again >>>>>>>>>>");
			final VB10Service vb10Service = VB10Service.getServiceReference();
			if (vb10Service != null) {
				vb10Service.setIHealthDeviceCallback(new ReconnectCallback(JumpOutCheckListener.this, vb10Service));
				// The callback is installed first and the connect waits 2 s, so the state changes
				// that follow reach ReconnectCallback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						vb10Service.ConnectInDFU(device);
					}
				}, 2000);
			}
		}
	}
}
