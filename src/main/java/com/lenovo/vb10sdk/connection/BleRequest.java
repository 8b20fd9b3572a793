/*
 * Carries one queued BLE operation: its RequestType, the service, characteristic and descriptor
 * UUIDs it targets, a payload, a request id and the Handler to notify. The constructor stores each
 * argument as given, without checks.
 */
package com.lenovo.vb10sdk.connection;

import android.os.Handler;

import java.util.UUID;

public class BleRequest {
	public enum RequestType{
		CHARACTERISTIC_NOTIFICATION,
		READ_CHARACTERISTIC,
		READ_DESCRIPTOR,
		READ_RSSI,
		WRITE_CHARACTERISTIC,
		WRITE_DESCRIPTOR,
	}

	public RequestType mRequestType;
	
	public UUID mServiceUuid;
	public UUID mCharacteristicUuid;
	public UUID mDescriptorUuid;
	public int  mRequestId;
	
	/**
	 * Holds the caller's array itself, so later changes to that array show up here.
	 */
	public byte[] mData;
	public Handler mNotifyHandler;
	
	public BleRequest(RequestType requestType,UUID serviceUuid,UUID characteristicUuid,
			UUID descriptorUuid,byte[] data, int requestId,Handler notifyHandler){
		mRequestType = requestType;
		mServiceUuid = serviceUuid;
		mCharacteristicUuid = characteristicUuid;
		mDescriptorUuid = descriptorUuid;
		mNotifyHandler = notifyHandler;
		mData = data;
		mRequestId = requestId;

	}
}
