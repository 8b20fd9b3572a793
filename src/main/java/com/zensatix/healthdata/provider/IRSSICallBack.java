package com.zensatix.healthdata.provider;

/**
 * Receives the signal strength requested through IHealthManager.getRssiFromDevice.
 */
public interface IRSSICallBack {

    /**
     * 设备信号强度回调
     *
     * @param rssi
     */
    void onRssiReceived(int rssi);
}
