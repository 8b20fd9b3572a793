/*
 * Receives the battery level as a single int, and is handed to getDevicePower on IHealthManager.
 */
package com.zensatix.healthdata.provider;

public interface IDevicePowerCallBack {
    
    /**
     * 设备电量回调
     * 
     * @param power
     */
    void onDevicePowerReceived(int power);
}
