/*
 * Watches the normal-mode reconnect made after a DFU error. Any nonzero error code fails the run.
 * State 3 restarts the upgrade with the stored settings, and states 2 and 0 pass null to the
 * service's callback setter.
 */
package com.lenovo.vb10sdk.dfu;

import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

class ReconnectCallback implements IHealthDeviceCallback {
    final JumpOutCheckListener listener;
    private final VB10Service vb10Service;

    ReconnectCallback(JumpOutCheckListener listener, VB10Service vb10Service) {
        this.listener = listener;
        this.vb10Service = vb10Service;
    }

    @Override
    public void onResponse(int what, byte[] value) {

    }

    @Override
    public void onErrorHappen(int errorCode, String errorMessage) {
        if (errorCode != 0) {
            VB10DFUManager.fail("scan the normal and connect again but failed,the connect errorCode = " + errorCode + " happen " + errorMessage);
        }
    }

    @Override
    public void onDeviceConnectionStateChanged(int state) {
        // State 3 reruns the upgrade with isReconnect set, so failCount and the request queue are
        // kept. It uses the stored path or URI, version and listener.
        if (state == 3) {
            LogSDK.e(VB10DFUManager.TAG, "---------------------------------");
            VB10DFUManager.isReconnect = true;
            // The version is read back from preferences, and executeUpgrate writes it back
            // unchanged.
            String version = SharePreferencesUtils.getString(VB10DFUManager.mContext, SharePreferencesUtils.BT_UPGRADE_VERISON);
            VB10DFUManager.executeUpgrate(VB10DFUManager.mContext, VB10DFUManager.filePath, version, VB10DFUManager.mDfuListner);
            // isReconnect is true only for this one synchronous call, so an upgrade that a caller
            // starts later resets its state as usual.
            VB10DFUManager.isReconnect = false;
        } else if (state == 2 || state == 0) {
            if (vb10Service != null) {
                vb10Service.setIHealthDeviceCallback(null);
            }
        }
    }
}
