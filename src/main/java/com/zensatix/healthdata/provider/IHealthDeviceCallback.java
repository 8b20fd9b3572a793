/*
 * Receives link-state changes, error codes with messages and raw response bytes, and is attached
 * to a manager through register.
 */
package com.zensatix.healthdata.provider;

public interface IHealthDeviceCallback {

    void onDeviceConnectionStateChanged(int state);
    
    void onErrorHappen(int errorCode, String message);
    
    void onResponse(int responseCode, byte[] data);
}
