/*
 * Declares what a BLE connection implementation provides: connecting to a device with a timeout,
 * disconnecting with a reason code, reporting whether it is connected and sending an IMessage. A
 * nested listener receives the connection events.
 */
package com.lenovo.vb10sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.zensatix.healthdata.message.IMessage;

/*
 * 需要定义如下定义接口
 * 1. 连接和断开
 * 2. 回调和获取后续信息的方法。
 * 3. 发送数据
 */
public interface  ConnectionManager {

	/**
	 * Receives connection lifecycle callbacks; onConnectionEstablished also hands over the GATT,
	 * the device and a service-discovery flag.
	 */
	public interface ConnectionStateListener{
	void onConnectionEstablished(BluetoothGatt gatt,BluetoothDevice device,boolean discoverServiceStatus);

	void onConnectionLost();
	
	void onErrorHappen(int errorCode,String msg);
	
	void onConnecting( );
	
	void onBusy();
}
	public boolean isConnected();
	
	public boolean sendMessage(IMessage message);
	
	public boolean connect(BluetoothDevice device, int connectionTimeout);
	
	public void disconnect(int reason);
	
}
