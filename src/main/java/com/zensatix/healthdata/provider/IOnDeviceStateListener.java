/*
 * Receives the link state, raw response bytes and error reports, one method for each.
 */
package com.zensatix.healthdata.provider;

public interface IOnDeviceStateListener {
    void onDeviceConnectionStateChanged(int connectState);
    void onResponse(byte[] data);
    void onErrorHappen(int errorType, String errorMessage);
}
