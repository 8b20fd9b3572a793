/*
 * Device fields serialized as the HardEnvironment part. init copies the identity from
 * LocalConfigManager, so that manager must be initialized first, and reads the make and model from
 * Build.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import android.os.Build;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;

/**
 * The "HardEnvironment" part of every request: the device.
 */
public class HardEnvironment {
    private String deviceID;
    private String deviceIDType;
    private String manufacturer;
    private String model;

    public void init(LocalConfigManager localCfgMgr) {
        deviceID = localCfgMgr.getDeviceId();
        deviceIDType = localCfgMgr.getDeviceIdType();
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
    }
}
