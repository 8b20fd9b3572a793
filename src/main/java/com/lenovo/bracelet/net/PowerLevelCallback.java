/*
 * Receives a battery level reading from the band and, when it is above
 * BraceletUtils.vbBatteryLevel and MainActivity.mMainActivity is set, asks that activity to show
 * its device update dialog.
 */
package com.lenovo.bracelet.net;

import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

class PowerLevelCallback implements IDevicePowerCallBack {

    private VersionCheckTask owner;

    PowerLevelCallback(VersionCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDevicePowerReceived(int vbBatteryLevel) {

        L.i("mWifiMonitor", "连接上手环 ，" + " 获取电量："
                + vbBatteryLevel);

        // Strictly greater: a reading equal to the threshold shows nothing.
        if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                && MainActivity.mMainActivity != null) {
            MainActivity.mMainActivity.showUpdateDeviceDialog(
                    MainActivity.mMainActivity);
        }
    }

}
