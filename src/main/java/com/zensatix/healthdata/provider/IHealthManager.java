/*
 * Contract for controlling one Bluetooth health device: connect and disconnect, query state, info,
 * battery and signal strength, run data sync, and send commands. Results come back through the
 * registered callbacks and the sync listener rather than as return values, except for state,
 * device and info.
 */
package com.zensatix.healthdata.provider;

import android.bluetooth.BluetoothDevice;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.message.IMessage;

import java.util.List;

public interface IHealthManager {

    void connect(BluetoothDevice bluetoothDevice);

    void disconnect();

    int getConnectionState();

    BluetoothDevice getConnectedDevice();

    DeviceInfo getDeviceInfo();

    void getDevicePower(IDevicePowerCallBack powerCallBack);

    void getRssiFromDevice(IRSSICallBack rssiCallback);

    void onDestroy();

    void startSyncData();

    void stopSyncData();

    void register(IHealthDeviceCallback callback);

    void unregister(IHealthDeviceCallback callback);

    /**
     * The overloads take a message object, a list of messages, raw bytes, or raw bytes with a
     * per-reply callback.
     */
    void sendCommand(IMessage message);

    void sendCommand(List<IMessage> messageList);

    void sendCommand(byte[] bytes);

    void sendCommand(byte[] bytes, IResponseCallback responseCallback);

    /**
     * 设置同步数据监听
     *
     * @param listener
     */
    void setOnSyncDataListener(OnSyncDataListener listener);

    void sendCommand(int[] alarmDatas);
}
