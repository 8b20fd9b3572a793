/*
 * Holds one process-wide connection state and device in static fields. setConnectionState writes
 * the state, and the query methods read it. The static initializer starts the state at STATE_NONE
 * with no device. getConnectionState returns the raw value. GetConnectionState maps any value
 * other than NONE, CONNECTING, CONNECTED or DISCONNECTED to STATE_NONE and stores that back.
 */
package com.lenovo.vb10sdk.connection;

import android.bluetooth.BluetoothDevice;

import com.lenovo.vb10sdk.utils.LogSDK;

public class XwConnection {
	public final static int STATE_NONE = 0;
	public final static int STATE_CONNECTING = 1;
	public final static int STATE_DISCONNECTED = 2;
	public final static int STATE_CONNECTED = 3;
	public final static int STATE_CONNECT_BUSY = 4;
	/**
	 * Shared by every caller in the process, because it is static.
	 */
	private static int mState;
	private static BluetoothDevice mConnectedDevice;
	private static final boolean mDebug = true;
	private static final String TAG = "XwConnection";
	
	private static void LOG(String msg) {
		LogSDK.i(TAG, msg);
	}
	
	static {
		LOG("XwConnection initialize.");
		mState = STATE_NONE;
		mConnectedDevice = null;
	}
	
	/**
	 * Stores any int as given, with no range check.
	 */
	public static void setConnectionState(int state) {
		mState = state;
	}
	
	public static BluetoothDevice getConnectedDevice() { 
		return mConnectedDevice; 
	}
	
	public static int getConnectionState() { 
		LOG("Connect_State: " + mState);
		return mState; 
	}
	
	/**
	 * Normalizes the stored state before returning it. For example, STATE_CONNECT_BUSY (4) or an
	 * unknown value such as 7 becomes STATE_NONE (0), which then stays stored.
	 */
	public static int GetConnectionState() { 
		LOG("Connect_State: " + mState);
		switch(mState) {
		case STATE_NONE:
			mState = STATE_NONE;
			break;
		case STATE_CONNECTING:
			mState = STATE_CONNECTING;
			break;
		case STATE_CONNECTED:
			mState = STATE_CONNECTED;
			break;
		case STATE_DISCONNECTED:
			mState = STATE_DISCONNECTED;
			break;
		default:
			mState = STATE_NONE;
			break;
		}
		return mState; 
	}
	
	public static boolean isConnected() { 
		return mState == STATE_CONNECTED ? true : false;
	}
	
	/**
	 * Counts STATE_NONE as disconnected. CONNECTING and CONNECT_BUSY count as neither connected
	 * nor disconnected.
	 */
	public static boolean isDisconnected() {
		return (mState == STATE_DISCONNECTED || mState == STATE_NONE) ? true : false;
	}
}
