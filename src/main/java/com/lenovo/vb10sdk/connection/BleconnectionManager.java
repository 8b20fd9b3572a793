/*
 * Keeps one Bluetooth LE link to a wearable: it opens a GATT connection from a device object or a
 * saved address, discovers services and then reports the link as established. Connection state is
 * published three ways: through the static XwConnection state, through ConnectionStateListener
 * callbacks and through permission-guarded broadcasts, all funnelled through setConnectionState().
 * GATT operations run one at a time: mCurrentBleRequest marks the one in flight, later ones wait
 * in mBleRequests, and the write, read and descriptor callbacks call processNextRequest() to start
 * the next. Reconnection is driven by AlarmManager broadcasts with a growing delay and by a
 * receiver for adapter on/off changes, while OTA mode switches off most of this machinery.
 */
package com.lenovo.vb10sdk.connection;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.lenovo.vb10sdk.ble.gattattributes.GattCharacteristic;
import com.lenovo.vb10sdk.ble.gattattributes.GattDescriptor;
import com.lenovo.vb10sdk.ble.gattattributes.GattService;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.db.DBHelper;
import com.lenovo.vb10sdk.dfu.VB10DFUManager;
import com.lenovo.vb10sdk.ota.Response;
import com.lenovo.vb10sdk.utils.CommUtil;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SdkUtils;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.lenovo.vb10sdk.utils.TimeOutUtil;
import com.lenovo.vb10sdk.utils.VB10SDKConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BleconnectionManager implements ConnectionManager {

	private final static String TAG = "BluetoothGatt";

	private Context mContext;
	/**
	 * Every handle returned by connectGatt is appended here, and all reads, writes, RSSI requests
	 * and disconnects go to the last element. Earlier handles stay in the list until close()
	 * closes and clears every entry.
	 */
	private List<BluetoothGatt> mBluetoothGatt = new ArrayList<BluetoothGatt>();
	private ConnectionStateListener mConnectionStateListener;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	/**
	 * Together with mCurrentBleRequest this forms the operation queue: a non-null current request
	 * means a GATT operation is outstanding, so new requests are queued instead of issued until a
	 * completion callback calls processNextRequest().
	 */
	private BlockingQueue<BleRequest> mBleRequests = new LinkedBlockingQueue<BleRequest>();
	private BleRequest mCurrentBleRequest;
	private Handler mHandler;
	private int mRequestId = 0;
	/**
	 * Holds the RX characteristic found by the most recent notification request; it is the
	 * characteristic whose client configuration descriptor gets written.
	 */
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;
	// Connection state: 0 none, 1 connecting, 2 disconnected, 3 connected, 4 busy
	private int mBlueStatus = 0;
	/**
	 * Obtained only when auto reconnect is enabled and not in OTA mode; while it is null the alarm
	 * methods only log and schedule nothing.
	 */
	private AlarmManager mAlarmManager;
	private static final String BLE_CONNECT_TIMEOUT_ACTION = "com.lenovo.ble_connect_timeout_action";
	private static final String BLE_RECONNECT_ACTION = "com.lenovo.ble_reconnect_action";
	/**
	 * An attempt that has not finished service discovery within 30 s gets a timeout broadcast;
	 * reconnect delays grow by 5 s per attempt and never exceed 300 s.
	 */
	private static final int CONNECT_TIMEOUT_TIME = 30 * 1000;
	private static final int RECONNECT_TIME = 5 * 1000;
	private static final int RECONNECT_TIME_INTERVAL = 300 * 1000;
	/**
	 * Copied once from the SDK config; it gates registration of the alarm receiver and whether
	 * close() schedules a reconnect.
	 */
	private boolean autoReconnectEnable = VB10SDKConfig.isNeedAutoReconnect;
	/**
	 * Set when a descriptor write succeeds (notifications enabled) or when the adapter turns on
	 * with a saved address. Cleared by explicit disconnects, by a failed connect(device, type), by
	 * preventReconnect*() and by the adapter turning off.
	 */
	private boolean AUTO_RECONNECT = false;
	/**
	 * Number of reconnect alarms scheduled since the last successful service discovery, which
	 * resets it to 0; it sets the next delay.
	 */
	private int BT_RECONNECT_TIMES = 0;
	private String currentAddress;
	private BluetoothDevice currentDevice;
	/**
	 * Reported to the listener in onConnectionEstablished: false after connect(device, type), true
	 * after connect(String), which the alarm and scan paths use.
	 */
	private boolean isConnectFromAuto = false;
	/**
	 * Set by preventReconnect(); while true, close() refreshes the device's service cache before
	 * closing the handles.
	 */
	boolean isDFUFlag = false;
	Object mLock = new Object();
	/**
	 * Becomes true when the stack reports a disconnect, so the 1 s fallback timer in
	 * disconnectInAutoMode() does not close again; the disconnected branch returns early and
	 * leaves it true until the next connection-state callback.
	 */
	boolean isCallBackDisConnect = false;
	/**
	 * True only after the constructor finishes; the first connect(device, type) with a saved
	 * address consumes it to run a short scan before connecting.
	 */
	boolean isInStart = false;
	/**
	 * isTrunOn and lastTrunOnTime debounce adapter STATE_ON events in BluetoothStateListener;
	 * STATE_OFF re-arms isTrunOn.
	 */
	boolean isTrunOn = true;
	long lastTrunOnTime = 0;

	/**
	 * One-shot receiver for the next RSSI reading, cleared as soon as a value is delivered.
	 */
	private IRSSICallBack iRSSICallBack;

	/**
	 * Values of the BluetoothGatt field read by getGattStatus(); only IDLE and CONNECTED are
	 * compared. IDLE (0) is also passed to setConnectionState() as the "none" state.
	 */
	private static final int GATT_CONN_STATE_IDLE = 0;
	private static final int GATT_CONN_STATE_CONNECTING = 1;
	private static final int GATT_CONN_STATE_CONNECTED = 2;
	private static final int GATT_CONN_STATE_DISCONNECTING = 3;
	private static final int GATT_CONN_STATE_CLOSED = 4;

	/**
	 * Milliseconds an OTA-mode write waits before sendHandler writes the current request again.
	 */
	private static final int TIME_OUT_SEND = 3000;
	/**
	 * Always true, so every setConnectionState() call here notifies listeners when the state
	 * changes.
	 */
	private static final boolean isWrite = true;

	private static final boolean mDebug = true;

	/**
	 * Bundle keys used in the Messages sent to the notification handlers; only the value, service
	 * UUID and characteristic UUID keys are filled in by this class.
	 */
	public final static String EXTRA_SCAN_RECORD = "SCANRECORD";
	public final static String EXTRA_RSSI = "RSSI";
	public final static String EXTRA_APPEARANCE_KEY = "APPEARKEY";
	public final static String EXTRA_APPEARANCE_NAME = "APPEARNAME";
	public final static String EXTRA_APPEARANCE_ICON = "APPEARICON";
	public final static String EXTRA_SERVICE_UUID = "SERVUUID";
	public final static String EXTRA_CHARACTERISTIC_UUID = "CHARUUID";
	public final static String EXTRA_DESCRIPTOR_UUID = "DESCUUID";
	public final static String EXTRA_VALUE = "CVALUE";

	public final static String EXTRA_REQUEST_ID = "REQUESTID";
	public final static String EXTRA_CLIENT_REQUEST_ID = "CLIENTREQUESTID";

	/**
	 * Message codes for those handlers; this class sends CHARACTERISTIC_VALUE to mHandler and
	 * CHARACTERISTIC_READ and CHARACTERISTIC_WRITE to mainRightFragmentHandler.
	 */
	public static final int MESSAGE_SCAN_RESULT = 1;
	public static final int MESSAGE_CONNECTED = 2;
	public static final int MESSAGE_CHARACTERISTIC_VALUE = 3;
	public static final int MESSAGE_DISCONNECTED = 4;
	public static final int MESSAGE_REQUEST_FAILED = 5;
	public static final int MESSAGE_CHARACTERISTIC_READ = 6;
	public static final int MESSAGE_CHARACTERISTIC_WRITE = 7;
	public static final int MESSAGE_DESCRIPTOR_READ = 8;
	public static final int MESSAGE_DESCRIPTOR_WRITE = 9;
	public static final int MESSAGE_DESCRIPTOR_VALUE = 10;
	public static final int MESSAGE_RSSI = 11;

	/**
	 * Static, set through the static setter, so one handler receives copies of notifications and
	 * writes from whichever instance is active.
	 */
	private static Handler mainRightFragmentHandler;

	BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int myStatus, int myNewState) {

			if (null != gatt) {
				int gattStatus = getGattStatus(gatt);
				if (myStatus == BluetoothGatt.GATT_SUCCESS) {
					if (BluetoothProfile.STATE_CONNECTED == myNewState) {
						LOG_e("-----------------onConnectionStateChange STATE_CONNECTED--------------------" + gattStatus);
						gatt.discoverServices();
					} else if (myNewState == BluetoothProfile.STATE_DISCONNECTED) {
						LOG_e("-----------------onConnectionStateChange STATE_DISCONNECTED--------------------" + gattStatus);
						setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 5);
						// Set before close() so a fallback timer already armed by
						// disconnectInAutoMode() sees the stack has reported the disconnect.
						isCallBackDisConnect = true;
						synchronized (this) {
							// close() sets the state to none, closes all handles and, when auto
							// reconnect is on, schedules the reconnect alarm; returning here skips
							// the reset of isCallBackDisConnect at the end.
							close(0);
							return;
						}
					} else {
						LOG_e("-----------------onConnectionStateChange failed--------------------" + gattStatus + " status=" + myStatus + " newState" + myNewState);
						setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 5);
						synchronized (this) {
							disconnectInAutoMode(12);
						}
					}
				} else {
					LOG_e("-----------------onConnectionStateChange Failed--------------------" + gattStatus + " status=" + myStatus + " newState" + myNewState);
					LOG_e("myOnConnectionStateChange Gatt failed status = " + myStatus);
					if (mConnectionStateListener != null) {
						mConnectionStateListener.onErrorHappen(myStatus, " in onConnectionStateChange()");
					}

					// A GATT error on a link the stack still calls connected:
					// disconnectInAutoMode() sets the state to none itself when a handle exists,
					// so no separate state change is made here.
					if (myNewState == BluetoothProfile.STATE_CONNECTED) {
						disconnectInAutoMode(13);
					} else {
						setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 6);
						synchronized (this) {
							disconnectInAutoMode(14);
						}
					}
				}
				// Cleared so that a later disconnect which gets no stack callback is closed by the
				// fallback timer.
				isCallBackDisConnect = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LOG_e("onServicesDiscovered status=" + status);
			int gattStatus = getGattStatus(gatt);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BT_RECONNECT_TIMES = 0;
				cancelAllAlarm();
				LOG_e("-----------------onServicesDiscovered BluetoothGatt.GATT_SUCCESS--------------------" + gattStatus);
				// Emptied before the connected state is published, so requests left from an
				// earlier link are not written on the new one.
				clearRequestQueue();
				setConnectionState(gatt, 3, isWrite, 7);
				Response.getInstance().notifyBleReConnected();
			} else {
				LOG_e("-----------------onServicesDiscovered BluetoothGatt.GATT_FAILED--------------------" + gattStatus);
				LOG_e("myOnConnectionStateChange Gatt failed status = " + status);
				if (mConnectionStateListener != null) {
					mConnectionStateListener.onErrorHappen(status, " in onServicesDiscovered() ");
				}

				Intent intent = new Intent("com.allo.ota.errorcode");
				intent.putExtra("com.allo.extra.data", status);
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");

				setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 8);
				synchronized (this) {
					disconnectInAutoMode(15);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LOG_e("onCharacteristicChanged");

			byte[] temp = characteristic.getValue();
			LOG_e("Received a ble message: " + SdkUtils.byteArrayToHexString(temp));
			CommUtil.setSynTime(System.currentTimeMillis());

			if (mHandler != null) {
				Bundle bundle = new Bundle();
				Message msg = Message.obtain(mHandler, MESSAGE_CHARACTERISTIC_VALUE);
				bundle.putByteArray(EXTRA_VALUE, temp);
				bundle.putParcelable(EXTRA_SERVICE_UUID, new ParcelUuid(characteristic.getService().getUuid()));
				bundle.putParcelable(EXTRA_CHARACTERISTIC_UUID, new ParcelUuid(characteristic.getUuid()));
				msg.setData(bundle);
				msg.sendToTarget();
			}

			if (mainRightFragmentHandler != null) {
				Bundle bundle = new Bundle();
				Message msg = Message.obtain(mainRightFragmentHandler, MESSAGE_CHARACTERISTIC_READ);
				bundle.putByteArray(EXTRA_VALUE, temp);
				bundle.putParcelable(EXTRA_SERVICE_UUID, new ParcelUuid(characteristic.getService().getUuid()));
				bundle.putParcelable(EXTRA_CHARACTERISTIC_UUID, new ParcelUuid(characteristic.getUuid()));
				msg.setData(bundle);
				msg.sendToTarget();
			}

			// The two-byte value 0xBB 0x02 only produces a marker log line; it is still delivered
			// to the handlers above.
			if (temp != null && temp.length == 2) {
				if (temp[0] == (byte) 0xBB && temp[1] == (byte) 0x02) {
					LogSDK.e(TAG, "*****************************************************************************");
				}
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			LOG_e("onDescriptorRead" + status);
			LOG_e("Read Descriptor, status: " + status);
			processNextRequest();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int myStatus) {
			LOG_e("onDescriptorWrite" + myStatus);
			LOG_e("Write Descriptor, status: " + myStatus);

			if (myStatus != BluetoothGatt.GATT_SUCCESS) {
				Intent intent = new Intent("com.allo.ota.errorcode");
				intent.putExtra("com.allo.extra.data", myStatus);
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				AUTO_RECONNECT = true;
			}
			processNextRequest();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LOG_e("onCharacteristicRead" + status);
			LOG_e("Read Characteristic, status: " + status);
			processNextRequest();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LOG_e("onCharacteristicWrite" + status);
			byte[] data = characteristic.getValue();
			LOG_e("Send a ble message: " + SdkUtils.byteArrayToHexString(data));
			SdkUtils.byteArrayToHexString(data);

			if (LockUtils.isInOTAMode()) {
				// In OTA mode a write is resent if no callback follows within the timeout
				if (mCurrentBleRequest != null) {
					if (mSendTimeOutThread != null) {
						mSendTimeOutThread.stopTimeOut();
					}
					mSendTimeOutThread = new SendTimeOutThread();
					mSendTimeOutThread.start();
				}

				if (status == BluetoothGatt.GATT_SUCCESS) {
					processNextRequest();
				} else {
					LogSDK.e(TAG, "  wait\u3000out time--->");
				}
			} else {
				processNextRequest();
			}

			// The handler receives the value as written, under MESSAGE_CHARACTERISTIC_WRITE.
			if (mainRightFragmentHandler != null) {
				Bundle bundle = new Bundle();
				Message msg = Message.obtain(mainRightFragmentHandler, MESSAGE_CHARACTERISTIC_WRITE);
				bundle.putByteArray(EXTRA_VALUE, data);
				bundle.putParcelable(EXTRA_SERVICE_UUID, new ParcelUuid(characteristic.getService().getUuid()));
				bundle.putParcelable(EXTRA_CHARACTERISTIC_UUID, new ParcelUuid(characteristic.getUuid()));
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			LOG_e("Read Rssi, status: " + status + ", rssi: " + rssi);
			if (iRSSICallBack != null) {
				iRSSICallBack.onRssiReceived(rssi);
				iRSSICallBack = null;
			}
		}

	};

	/**
	 * Handles the connect-timeout and reconnect alarms and ignores both while the shared state is
	 * connected (3). A timeout with a live handle disconnects; every second such timeout also
	 * switches the adapter off, which BluetoothStateListener then handles. For example, the first
	 * timeout sets resetCount to 1 and only disconnects, and the second sets it to 2, disconnects,
	 * disables the adapter and resets it to 0.
	 */
	class AlarmBroadcastReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((null != context) && (null != intent)) {
				String action = intent.getAction();
				LOG_e("onReceive -> " + action);
				if (XwConnection.getConnectionState() == 3) {
					LOG_e("ble has connected, so don't need to reconnect.");
				} else {
					if (action.equals(BLE_CONNECT_TIMEOUT_ACTION)) {
						LogSDK.e(TAG, "------BLE_CONNECT_TIMEOUT_ACTION---AUTO_RECONNECT = " + AUTO_RECONNECT);
						int gattStatus = getGattStatus(mBluetoothGatt);
						if (XwConnection.getConnectionState() != 3) {
							if (mBluetoothGatt != null) {
								LOG_e("receive the  BLE_CONNECT_TIMEOUT_ACTION");
								if (gattStatus == GATT_CONN_STATE_CONNECTED) {
									LogSDK.e(TAG, "gattStatus == GATT_CONN_STATE_CONNECTED---------------------------------------------------------------------------------------------------");
								}
								resetCount++;
								disconnectInAutoMode(11);
								// After repeated timeouts the adapter is switched off
								if (mBluetoothAdapter != null
										&& resetCount == 2 ) {
									mBluetoothAdapter.disable();
									resetCount = 0;
								}
							} else {
								// No handle to disconnect, so if a state other than none is held
								// and auto reconnect is on, the next reconnect alarm is scheduled
								// directly.
								LOG_e("--------BLE_CONNECT_TIMEOUT_ACTION but Gatt is null---------");
								if (mBlueStatus != 0 && AUTO_RECONNECT) {
									LogSDK.e(TAG, "---------1 send  reconnect-------");
									sendReconnectAlarmBroadcast();
								}
							}
						}
					} else if (action.equals(BLE_RECONNECT_ACTION)) {
						LogSDK.e(TAG, "-----BLE_RECONNECT_ACTION----AUTO_RECONNECT = " + AUTO_RECONNECT);
						// Reconnects only from the none state (0), so an attempt that is already
						// connecting is not started twice; the target is the last recorded
						// currentAddress.
						if (AUTO_RECONNECT && XwConnection.getConnectionState() == 0) {
							LOG_e("receive the  BLE_RECONNECT_ACTION ");
							connect(currentAddress);
						}
					}
				}
			} else {
				LOG_e("null == context or null == intent, so don't need to reconnect.");
			}
		}
	}

	/**
	 * Delay is attempt number times 5 s, capped at 300 s. After a reset, the first call waits 5000
	 * ms and the fourth 20000 ms; from the 60th call on the delay stays at 300000 ms. Cancelling
	 * both alarms first leaves at most one of this class's alarms pending.
	 */
	private void sendReconnectAlarmBroadcast() {
		if ((null != mContext) && (null != mAlarmManager)) {
			BT_RECONNECT_TIMES++;
			cancelAllAlarm();
			// Reconnect delay grows with each attempt, capped at the interval
			int time = Math.min(BT_RECONNECT_TIMES * RECONNECT_TIME, RECONNECT_TIME_INTERVAL);
			Intent its = new Intent(BLE_RECONNECT_ACTION);
			its.setPackage(mContext.getPackageName());
			// Both alarms use request code 0 but different actions, so their PendingIntents are
			// distinct; setPackage keeps delivery within this app.
			reconnectPendingIntent = PendingIntent.getBroadcast(mContext, 0, its, 0);
			LOG_e("sendReconnectAlarmBroadcast");
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, reconnectPendingIntent);
		} else {
			LOG_e("null == mContext || null == mAlarmManager");
		}
	}

	/**
	 * Armed at every connect attempt; it also cancels a pending reconnect alarm, since the attempt
	 * now under way replaces it.
	 */
	private void sendConnectTimeoutAlarmBroadcast() {
		if ((null != mContext) && (null != mAlarmManager)) {
			cancelAllAlarm();
			Intent its = new Intent(BLE_CONNECT_TIMEOUT_ACTION);
			its.setPackage(mContext.getPackageName());
			timeOutPendingIntent = PendingIntent.getBroadcast(mContext, 0, its, 0);
			LOG_e("sendTimeoutAlarmBroadcast");
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CONNECT_TIMEOUT_TIME, timeOutPendingIntent);
		} else {
			LOG_e("null == mContext || null == mAlarmManager");
		}
	}

	PendingIntent reconnectPendingIntent, timeOutPendingIntent;

	/**
	 * Cancels whichever PendingIntents have been created; the fields keep their references, and
	 * cancelling one that has already fired or been cancelled has no effect.
	 */
	private void cancelAllAlarm() {
		if (mAlarmManager != null) {
			if (timeOutPendingIntent != null) {
				mAlarmManager.cancel(timeOutPendingIntent);
			}
			if (reconnectPendingIntent != null) {
				mAlarmManager.cancel(reconnectPendingIntent);
			}
		}
	}

	/**
	 * Only receivers holding the named permission get these state broadcasts.
	 */
	private void sendConnectionStateBroadcast(String action) {
		if (mContext != null) {
			mContext.sendBroadcast(new Intent(action), "com.lenovo.vb10.premission");
		}
	}

	@SuppressLint("NewApi")
	public BleconnectionManager(Context context) {
		LogSDK.e(TAG, "instance the BleconnectionManager");
		if (null == context) {
			LOG_e("null == context");
			return;
		}
		mContext = context;

		mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			LOG_e("Unable to initialize BluetoothManager.");
			return;
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LOG_e("Unable to obtain BluetoothAdapter.");
			return;
		}
		LogSDK.e(TAG, " OTA MODE = " + LockUtils.isInOTAMode());

		registerReceiver();
		isInStart = true;
	}

	public static void mainRightFragmentHandler(Handler handler) {
		mainRightFragmentHandler = handler;
	}

	/**
	 * The listener is told the link is lost before the receivers go, so no alarm or adapter event
	 * restarts a connection afterwards. Setting mBlueStatus to 0 first means the state change
	 * inside disconnect(1) finds nothing new and does not report the loss a second time;
	 * disconnect(1) also clears auto reconnect and alarms.
	 */
	public void onDestroy() {
		LOG_e("onDestroy()");
		if (null != mConnectionStateListener) {
			mConnectionStateListener.onConnectionLost();
		}
		unregisterReceiver();
		XwConnection.setConnectionState(0);
		mBlueStatus = 0;
		disconnect(1);
	}

	AlarmBroadcastReceiver alarmBroadcastReceiver;
	BluetoothStateListener listener;

	/**
	 * Unregisters first so repeated calls never register a receiver twice. In OTA mode neither
	 * receiver is registered, so alarms and adapter on/off changes are ignored.
	 */
	private void registerReceiver() {
		unregisterReceiver();
		if (!LockUtils.isInOTAMode()) {
			if (autoReconnectEnable) {
				mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				alarmBroadcastReceiver = new AlarmBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(BLE_CONNECT_TIMEOUT_ACTION);
				filter.addAction(BLE_RECONNECT_ACTION);
				mContext.registerReceiver(alarmBroadcastReceiver, filter, "com.lenovo.vb10.premission", null);
			}
			listener = new BluetoothStateListener();
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mContext.registerReceiver(listener, filter);
		}
	}

	/**
	 * unregisterReceiver throws when a receiver is not registered, for instance after a second
	 * call, so each call is wrapped separately. The fields are not cleared.
	 */
	private void unregisterReceiver() {
		if (null != mContext) {
			try {
				if (null != alarmBroadcastReceiver) {
					try {
						mContext.unregisterReceiver(alarmBroadcastReceiver);
					} catch (Exception e) {
					}
					LogSDK.e(TAG, "alarmBroadcastReceiver unregisterReceiver");
				} else {
					LogSDK.e(TAG, "alarmBroadcastReceiver is null");
				}

				if (null != listener) {
					try {
						mContext.unregisterReceiver(listener);
					} catch (Exception e) {
					}
					LogSDK.e(TAG, "alarmBroadcastReceiver unregisterReceiver");
				} else {
					LogSDK.e(TAG, "alarmBroadcastReceiver  is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogSDK.e(TAG, "unregisterReceiver Exception");
			}
		} else {
			LogSDK.e(TAG, "unregisterReceiver but mConnext is null");
		}

	}

	public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
		mConnectionStateListener = connectionStateListener;
	}

	/**
	 * Type 10 selects the OTA service profile, switches on OTA mode, refreshes the service cache
	 * and leaves currentAddress and currentDevice as they were.
	 */
	public void connectInOTAMode(BluetoothDevice device) {
		connect(device, 10);
	}

	/**
	 * Runs a 5 s scan before the first connection. When it ends, isScaning is cleared and the
	 * address held in currentAddress at that moment is connected, or the state is reported as none
	 * if the scan failed. Returns whether the scan started.
	 */
	private boolean scanInTheStart(){
		return BleScanner.getInstant().startLeScan(mContext, 5000 , new BleScanner.OnScannerListener() {
			@Override
			public void onScanEnd(boolean isSuccessfullyScan) {
				isScaning = false;
				if (isSuccessfullyScan) {
					connect(currentAddress);
				} else {
					setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 22);
				}
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	public boolean connect(BluetoothDevice device, int type) {
		if (null == device) {
			LOG_e("null == device");
			return false;
		}

		if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
			LOG_e("Bluetooth doesn't open");
			return false;
		}

		if (null == mConnectionStateListener) {
			LOG_e("null == mConnectionStateListener");
			return false;
		}

		if (XwConnection.getConnectionState() == 3) {
			return false;
		}
		// type 10: OTA connection, 12: OTA mode with normal services, otherwise normal
		if (10 == type) {
			LockUtils.setInOtaMode(true);
			GattService.initGattService(10, mContext);
			GattCharacteristic.initGattCharacteristic(10, mContext);
		} else {
			if (12 == type) {
				LockUtils.setInOtaMode(true);
			} else {
				LockUtils.setInOtaMode(false);
			}
			GattService.initGattService(11, mContext);
			GattCharacteristic.initGattCharacteristic(11, mContext);
			// A scan is already running: only the target address is remembered, and the scan-end
			// callback connects to it.
			if(isScaning){
				if (null != device) {
					currentAddress = device.getAddress();
				}
				LogSDK.e(TAG, "trun on bluetooth need the scan time,please wait");
				return true;
			}

			// The saved address counts as present only at 17 characters, the length of six
			// colon-separated two-digit hex groups. Only the first call after construction with
			// such an address scans first; its device address replaces the saved one as the
			// target.
			currentAddress = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
			if (null != currentAddress && currentAddress.length() == 17) {
				LogSDK.e(TAG, "I hava one mac and this is my first time to connect so wait for scan time");
				if (isInStart) {
					isInStart = false;
					if (null != device) {
						currentAddress = device.getAddress();
						if (scanInTheStart()) {
							isScaning = true;
							LogSDK.e(TAG, "Scan in the start is success please Wait to connect");
							return true;
						}else{
							isScaning = false;
							LogSDK.e(TAG, "Scan in the start is fail");
						}
					}
				}
			} else {
				LogSDK.e(TAG, "I hava no any mac so let's go");
			}
		}

		// Another attempt is connecting (1) or was already refused (4): the listener gets onBusy
		// and this call returns false. If the earlier attempt began more than 30 s away in either
		// direction of the clock, it is abandoned. For example, with tempTime 1,000,000 and now
		// 1,040,000 the gap of 40,000 ms exceeds 30,000, so disconnect(2) runs, or the state is
		// set to 2 if no handle exists.
		if (mBlueStatus == 1 || mBlueStatus == 4) {
			setConnectionState(null, 4, isWrite, 10);
			if (tempTime != 0
					&& (tempTime - System.currentTimeMillis() > 30 * 1000 || (System.currentTimeMillis() - tempTime) > 30 * 1000)) {
				if (mBluetoothGatt != null && mBluetoothGatt.size() > 0) {
					disconnect(2);
				} else {
					setConnectionState(null, 2, isWrite, 11);
				}
			}
			return false;
		}
		// Start time of this attempt, used by the 30 s staleness check above.
		tempTime = System.currentTimeMillis();

		try {

			// The timeout alarm is armed before connectGatt so it covers the whole attempt; state
			// 1 notifies onConnecting once.
			sendConnectTimeoutAlarmBroadcast();
			setConnectionState(null, 1, isWrite, 0);
			// autoConnect is false, so the stack tries a direct connection, and the 30 s alarm
			// decides when the attempt counts as timed out.
			BluetoothGatt bluetoothgatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
			if (null == bluetoothgatt) {
				// No handle was created: auto reconnect, the target and the alarms are cleared so
				// nothing retries this device, and the state returns to none.
				AUTO_RECONNECT = false;
				currentAddress = null;
				currentDevice = null;
				cancelAllAlarm();
				setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 1);
				return false;
			}

			mBluetoothGatt.add(bluetoothgatt);
			LogSDK.e(TAG, " connect check the mode is in OTA Mode: " + LockUtils.isInOTAMode());
			// OTA connections drop the cached service table so the next discovery reads the
			// device's current services.
			if (10 == type || 12 == type) {
				refreshDeviceCache(mBluetoothGatt);
			}

			// An OTA connection (type 10) keeps currentAddress and currentDevice as they were, so
			// the reconnect alarm still targets that earlier address.
			if (10 != type) {
				currentAddress = device.getAddress();
				currentDevice = device;
			}
			LOG_e("Trying to create a new connection.where=");
		} catch (RuntimeException e) {
			LOG_e("Trying to create a new connection but failed.where");
			e.printStackTrace();
			AUTO_RECONNECT = false;
			currentAddress = null;
			currentDevice = null;
			cancelAllAlarm();
			setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 1);
			return false;
		}

		isConnectFromAuto = false;
		return true;
	}

	@SuppressLint("NewApi")
	private boolean connect(String address) {
		boolean value = true;
		GattService.initGattService(11, mContext);
		GattCharacteristic.initGattCharacteristic(11, mContext);

		// During a scan only a valid 17-character address is remembered; the scan-end callback
		// performs the actual connection.
		if (isScaning) {
			if ((null != address) && (address.length() == 17)) {
				currentAddress = address;
			}
			LogSDK.e(TAG, "trun on bluetooth need the scan time,please wait");
			return true;
		}

		if ((null == address) || (address.length() != 17) || mContext == null) {
			LOG_e("null == address||address.length()!=17");
			return false;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			LOG_e("Bluetooth doesn't open.");
			return false;
		}

		if (null == mConnectionStateListener) {
			LOG_e("null == mConnectionStateListener");
			return false;
		}

		if (XwConnection.getConnectionState() == 3) {
			return false;
		}

		if (mBlueStatus == 1 || mBlueStatus == 4) {
			setConnectionState(null, 4, isWrite, 12);
			if (tempTime != 0
					&& (tempTime - System.currentTimeMillis() > 30 * 1000 || (System.currentTimeMillis() - tempTime) > 30 * 1000)) {
				if (mBluetoothGatt != null && mBluetoothGatt.size() > 0) {
					disconnect(3);
				} else {
					setConnectionState(null, 2, isWrite, 13);
				}
			}
			return false;
		}
		tempTime = System.currentTimeMillis();

		// The resolved device becomes currentDevice, which setConnectionState() passes to
		// onConnectionEstablished.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (null != device) {
			LogSDK.e(TAG, "reconnect address = " + address + " deviece = " + device.getAddress());
			currentDevice = device;
		}

		try {
			sendConnectTimeoutAlarmBroadcast();
			setConnectionState(null, 1, isWrite, 0);
			BluetoothGatt bluetoothgatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
			if (null == bluetoothgatt) {
				currentAddress = null;
				currentDevice = null;
				cancelAllAlarm();
				setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 1);
				return false;
			}

			mBluetoothGatt.add(bluetoothgatt);
			LOG_e("Trying to create a new connection.where=");
		} catch (RuntimeException e) {
			LOG_e("Trying to create a new connection but failed.where");
			e.printStackTrace();
			currentAddress = null;
			currentDevice = null;
			cancelAllAlarm();
			setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 1);
			return false;
		}

		// Marks this connection as automatic for the listener.
		isConnectFromAuto = true;
		return value;
	}

	/**
	 * Stops alarm-driven reconnects but leaves isDFUFlag alone, so close() still does not refresh
	 * the service cache.
	 */
	public void preventReconnectWhileOTA() {
		AUTO_RECONNECT = false;
		cancelAllAlarm();
		LogSDK.e(TAG, "-----preventReconnectWhileOTA----AUTO_RECONNECT = " + AUTO_RECONNECT);
	}

	/**
	 * Like preventReconnectWhileOTA(), but it also sets isDFUFlag, so the next close() refreshes
	 * the service cache before closing the handles.
	 */
	public void preventReconnect() {
		LogSDK.e(TAG, "-----preventReconnect----AUTO_RECONNECT = " + AUTO_RECONNECT);
		AUTO_RECONNECT = false;
		isDFUFlag = true;
		cancelAllAlarm();
	}

	@Override
	@SuppressLint("NewApi")
	public synchronized void disconnect(final int where) {
		if (where == 5) {
			// Unbind: forget the saved device and disconnect after a short delay
			LockUtils.setInOtaMode(true);
			SharePreferencesUtils.putString(mContext, SharePreferencesUtils.MAC, "");
			clearRequestQueue();
			VB10Command.sendUnBind();
			AUTO_RECONNECT = false;
			currentAddress = null;
			if (timeOutUtil != null) {
				timeOutUtil.removeCallBack();
				timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
					@Override
					public void onTimeOut() {
						disconnect(102);
					}
				}, 1000);
			}
		} else {
			AUTO_RECONNECT = false;
			currentAddress = null;
			cancelAllAlarm();
			disconnectInAutoMode(101);
		}
	}

	@SuppressLint("NewApi")
	public synchronized void disconnectInAutoMode(final int where) {
		if (null != mBluetoothGatt && mBluetoothGatt.size() != 0) {
			setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 3);
			try {
				mBluetoothGatt.get(mBluetoothGatt.size() - 1).disconnect();
			} catch (Exception e) {
				LOG_e("disconnect is null " + e.toString());
			}

			// Close the gatt ourselves if no disconnect callback arrives in time
			if (timeOutUtil != null) {
				timeOutUtil.removeCallBack();
				timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
					@Override
					public void onTimeOut() {
						// True means the connection-state callback already ran close(), so closing
						// again is skipped.
						if (isCallBackDisConnect == false) {
							synchronized (this) {
								LOG_e("close by disconnectInAutoMode because no callBackDisConnect where = " + where);
								close(2);
							}
						} else {
							LOG_e("callBackDisConnect is normal not need to close() by slef");
						}
					}
				}, 1000);
			}
		} else {
			LOG_e("null == mBluetoothGatt in disconnect");
		}
	}

	/**
	 * One timer is shared by unbind and disconnect; each use calls removeCallBack() before
	 * scheduling, so a newly scheduled action replaces the pending one.
	 */
	TimeOutUtil timeOutUtil = new TimeOutUtil();

	@SuppressLint("NewApi")
	private synchronized void close(final int where) {
		if (null != mBluetoothGatt && mBluetoothGatt.size() != 0) {
			int gattStatus = getGattStatus(mBluetoothGatt);
			LOG_e("-----------------close()--------------------" + gattStatus + " where =" + where);
			DBHelper.clear();
			setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 4);

			if (mBluetoothGatt != null && mBluetoothGatt.size() > 0) {
				if (isDFUFlag) {
					refreshDeviceCache(mBluetoothGatt);
				} else {
					LogSDK.e(TAG, "++++isDFUFlag = false");
				}
				for (int i = 0; i < mBluetoothGatt.size(); i++) {
					try {
						mBluetoothGatt.get(i).close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mBluetoothGatt.clear();
			}
			if (autoReconnectEnable && AUTO_RECONNECT) {
				sendReconnectAlarmBroadcast();
			}
		}
	}

	public void refreshGatt() {
		if (null != mBluetoothGatt) {
			refreshDeviceCache(mBluetoothGatt);
		}
	}

	// Clears the GATT service cache through the hidden BluetoothGatt.refresh()
	private void refreshDeviceCache(List<BluetoothGatt> gatt) {
		try {
			if (gatt != null && gatt.size() > 0) {
				BluetoothGatt localBluetoothGatt = gatt.get(gatt.size() - 1);
				Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
				if (null != localMethod) {
					boolean result = ((Boolean) localMethod.invoke(gatt.get(gatt.size() - 1)));
					LOG_e("Refreshing result: " + result);
				} else {
					LOG_e("refresh failed");
				}
			} else {
				LOG_e("refresh failed because gatt == null");
			}
		} catch (Exception localException) {
			LOG_e("An exception occured while refreshing device" + localException.toString());
		}
	}

	// Reads the hidden mConnState field of BluetoothGatt
	private int getGattStatus(BluetoothGatt gatt) {
		int status = GATT_CONN_STATE_IDLE;
		if (null == gatt) {
			LOG_e("getStatusWhileUnhandledExceptionInCallback is failed because gatt == null ");
			return status;
		}

		try {
			Field field = gatt.getClass().getDeclaredField("mConnState");
			if (null != field) {
				field.setAccessible(true);
				status = field.getInt(gatt);
			}
		} catch (Exception e) {
			LOG_e("An exception occured while getStatusWhileUnhandledExceptionInCallback" + e.toString());
		}
		return status;
	}

	/**
	 * Same read for the last handle in the list; an empty list gives IDLE.
	 */
	private int getGattStatus(List<BluetoothGatt> gatt) {
		int status = GATT_CONN_STATE_IDLE;
		if (null == gatt || gatt.size() == 0) {
			LOG_e("getStatusWhileUnhandledExceptionInCallback is failed because gatt == null ");
			return status;
		}

		try {
			Field field = gatt.get(gatt.size() - 1).getClass().getDeclaredField("mConnState");
			if (null != field) {
				field.setAccessible(true);
				status = field.getInt(gatt.get(gatt.size() - 1));
			}
		} catch (Exception e) {
			LOG_e("An exception occured while getStatusWhileUnhandledExceptionInCallback" + e.toString());
		}
		return status;
	}

	@Override
	public boolean isConnected() {
		return (XwConnection.getConnectionState() == 3);
	}

	@SuppressLint("NewApi")
	public void readRssiValue(IRSSICallBack myIRSSICallBack) {
		iRSSICallBack = myIRSSICallBack;
		if (null != mBluetoothGatt && mBluetoothGatt.size() > 0) {
			mBluetoothGatt.get(mBluetoothGatt.size() - 1).readRemoteRssi();
		}
	}

	@Override
	public boolean sendMessage(IMessage message) {
		if (LockUtils.isInOTAMode()) {
			return false;
		}
		boolean result = false;
		if (!isConnected() || null == mBluetoothGatt) {
			LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
		} else {
			requestCharacteristicWrite(mRequestId, GattService.BLUETOOTH_SERVICE, GattCharacteristic.BLUETOOTH_TX, message.getBytes(), null);
			LogSDK.d(TAG, "Send a ble message: " + message.toString());
			result = true;
		}
		return result;
	}

	/**
	 * Raw-bytes form of sendMessage(IMessage), with the same OTA refusal and connection check.
	 */
	public boolean sendMessage(byte[] msg) {
		if (LockUtils.isInOTAMode()) {
			return false;
		}
		boolean result = false;
		if (!isConnected() || null == mBluetoothGatt) {
			LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
		} else {
			requestCharacteristicWrite(mRequestId, GattService.BLUETOOTH_SERVICE, GattCharacteristic.BLUETOOTH_TX, msg, null);
			LogSDK.d(TAG, "Send a ble message: " + SdkUtils.byteArrayToHexString(msg));
			result = true;
		}
		return result;
	}

	/**
	 * Same as sendMessage(byte[]) but without the OTA-mode refusal, so it can write while OTA mode
	 * is on.
	 */
	public boolean sendMessageInOTA(byte[] msg) {
		boolean result = false;
		if (!isConnected() || null == mBluetoothGatt) {
			LOG_e("The ble connection is disconnected or BluetoothGatt is null!");
		} else {
			requestCharacteristicWrite(mRequestId, GattService.BLUETOOTH_SERVICE, GattCharacteristic.BLUETOOTH_TX, msg, null);
			LogSDK.d(TAG, "Send a ble message: " + SdkUtils.byteArrayToHexString(msg) + "\n GattCharacteristic.BLUETOOTH_TX" + GattCharacteristic.BLUETOOTH_TX.toString()
					+ "\n GattService.BLUETOOTH_SERVICE" + GattService.BLUETOOTH_SERVICE.toString() + "\n");
			result = true;
		}
		return result;
	}

	/**
	 * True while a scan started by this class is running; connect calls during it only update
	 * currentAddress.
	 */
	boolean isScaning = false;
	/**
	 * Stores the handler that receives notification Messages, then enables notifications on the RX
	 * characteristic, queued behind any operation in flight.
	 */
	public void enableNordicTxNotification(BluetoothGatt gatt, Handler handler) {
		mHandler = handler;
		requestCharacteristicNotification(gatt, 0, GattService.BLUETOOTH_SERVICE, GattCharacteristic.BLUETOOTH_RX, handler);
	}

	/**
	 * Issues the request at once when nothing is outstanding, otherwise queues it. The gatt
	 * argument is used only in the immediate case; a queued request later runs on the last handle
	 * in the list.
	 */
	private void requestCharacteristicNotification(BluetoothGatt gatt, int requestId, UUID serviceUuid, UUID characteristicUuid, Handler notifyHandler) {
		if (null == mCurrentBleRequest) {
			LogSDK.e(TAG, "ready to enable Notification ");
			performCharNotificationRequest(gatt, requestId, serviceUuid, characteristicUuid, notifyHandler);
		} else {
			LogSDK.e(TAG, "- null != mCurrentBleRequest");
			mBleRequests.add(new BleRequest(BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION, serviceUuid, characteristicUuid, null, null, requestId, notifyHandler));
		}
	}

	/**
	 * Same rule for writes; the queued request keeps the byte array passed in, not a copy made
	 * here.
	 */
	private void requestCharacteristicWrite(int requestId, UUID serviceUuid, UUID characteristicUuid, byte[] val, Handler notifyHandler) {
		if (null == mCurrentBleRequest) {
			LogSDK.e(TAG, "------ (null == mCurrentBleRequest)---");
			performCharWriteRequest(requestId, serviceUuid, characteristicUuid, val, notifyHandler);
		} else {
			LogSDK.e(TAG, "------ (null != mCurrentBleRequest)---");
			mBleRequests.add(new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC, serviceUuid, characteristicUuid, null, val, requestId, notifyHandler));
		}
	}

	/**
	 * Called from each completion callback and from every failure path in the perform methods. An
	 * empty queue clears the in-flight slot, so the next request is issued directly. Otherwise the
	 * head is performed, which sets the new current request. Because failures call back here, a
	 * run of failing requests drains the queue in one pass.
	 */
	private void processNextRequest() {

		if (mBleRequests.isEmpty()) {
			mCurrentBleRequest = null;
		} else {
			BleRequest bleRequest = mBleRequests.remove();
			switch (bleRequest.mRequestType) {
				case CHARACTERISTIC_NOTIFICATION :
					performCharNotificationRequest(mBluetoothGatt.get(mBluetoothGatt.size() - 1), bleRequest.mRequestId, bleRequest.mServiceUuid,
													bleRequest.mCharacteristicUuid, bleRequest.mNotifyHandler);
					break;

				case WRITE_CHARACTERISTIC :
					performCharWriteRequest(bleRequest.mRequestId, bleRequest.mServiceUuid, bleRequest.mCharacteristicUuid, bleRequest.mData, bleRequest.mNotifyHandler);
					break;

				default :
					break;
			}
		}
	}

	@SuppressLint("NewApi")
	private void performCharNotificationRequest(BluetoothGatt gatt, int requestId, UUID service, UUID characteristic, Handler handler) {
		LogSDK.e(TAG, " service =" + service.toString() + "/n characteristic =" + characteristic.toString());
		mCurrentBleRequest = new BleRequest(BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION, service, characteristic, null, null, requestId, handler);

		gatt.getService(GattService.BLUETOOTH_SERVICE);
		// Use the normal service if the device offers it, else fall back to the OTA service
		BluetoothGattService gattservice = gatt.getService(GattService.NORMAL_SERVICE);
		if (null != gattservice) {
			GattService.BLUETOOTH_SERVICE = GattService.NORMAL_SERVICE;
			GattCharacteristic.BLUETOOTH_RX = GattCharacteristic.NORMAL_RX;
			GattCharacteristic.BLUETOOTH_TX = GattCharacteristic.NORMAL_TX;
		} else {
			gattservice = gatt.getService(GattService.OTA_SERVICE);
			GattService.BLUETOOTH_SERVICE = GattService.OTA_SERVICE;
			GattCharacteristic.BLUETOOTH_RX = GattCharacteristic.OTA_RX;
			GattCharacteristic.BLUETOOTH_TX = GattCharacteristic.OTA_TX;
		}
		if (null != mBluetoothGatt) {
			LogSDK.e(TAG, "mBluetoothGatt.size = " + mBluetoothGatt.size());
		}
		if (null != gattservice) {
			LogSDK.e(TAG, "null != gattService ");
			mBluetoothGattCharacteristic = gattservice.getCharacteristic(GattCharacteristic.BLUETOOTH_RX);
			if (null != mBluetoothGattCharacteristic) {
				LogSDK.e(TAG, "null != mBluetoothGattCharacteristic");
				BluetoothGattCharacteristic mCharacteristic = mBluetoothGattCharacteristic;
				LOG_e("mBluetoothGatt enable.");
				boolean result = enableClientNotification(true, mCharacteristic);
				if (!result) {
					LOG_e("mBluetoothGatt enableClientNotification failed.");
					processNextRequest();
				}
			} else {
				LogSDK.e(TAG, "null == mBluetoothGattCharacteristic");
				processNextRequest();
			}
		} else {
			// Neither service was found: the queue moves on, and the lookups that follow only log
			// which service is missing.
			LogSDK.e(TAG, "null == gattService ");
			processNextRequest();
			LogSDK.e(TAG, "try to other UUID ");
			BluetoothGattService normalService = gatt.getService(GattService.NORMAL_SERVICE);
			if (null != normalService) {
				LogSDK.e(TAG, "normalService != null");
			} else {
				LogSDK.e(TAG, "normalService == null");
				BluetoothGattService otaService = gatt.getService(GattService.OTA_SERVICE);
				if (null != otaService) {
					LogSDK.e(TAG, "otaService !=null ");
				} else {
					LogSDK.e(TAG, "otaService ==null ");
				}
			}
		}
	}

	/**
	 * Resend timer for OTA writes. An interrupt during the 3 s sleep throws InterruptedException,
	 * which is caught, so a stopped timer posts nothing. super.run() does nothing because the
	 * thread has no Runnable target.
	 */
	private class SendTimeOutThread extends Thread {

		public void stopTimeOut() {
			try {
				this.interrupt();
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			try {
				sleep(TIME_OUT_SEND);
				sendHandler.obtainMessage().sendToTarget();
			} catch (Exception e) {
			}
			super.run();
		}
	}

	private SendTimeOutThread mSendTimeOutThread = null;

	@SuppressLint("NewApi")
	private void performCharWriteRequest(int requestId, UUID service, UUID characteristic, byte[] val, Handler handler) {
		if (mBluetoothGatt != null && mBluetoothGatt.size() > 0) {
			LogSDK.e(TAG, "performCharWriteRequest and bluetoothGatt != null ");
			mCurrentBleRequest = new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC, service, characteristic, null, val, requestId, handler);
			BluetoothGattService gattservice = mBluetoothGatt.get(mBluetoothGatt.size() - 1).getService(service);
			if (null != gattservice) {
				BluetoothGattCharacteristic gattCharacteristic = gattservice.getCharacteristic(characteristic);
				if (null != gattCharacteristic) {
					// writeCharacteristic returns false when the stack cannot start the write, for
					// instance while another GATT operation is still pending, because Android
					// allows one at a time per connection.
					if (gattCharacteristic.setValue(val)
							&& mBluetoothGatt.get(mBluetoothGatt.size() - 1).writeCharacteristic(gattCharacteristic)) {
						LogSDK.e(TAG, "Bluetooth writer succeful");
					} else {
						LOG_e("BluetoothGatt write failed");
						processNextRequest();
					}
				} else {
					processNextRequest();
				}
			} else {
				LogSDK.e(TAG, "null == gattServic");
				processNextRequest();
			}
		} else {
			LogSDK.e(TAG, "performCharWriteRequest and bluetoothGatt is null--------------------------------------------------->> ");
		}
	}

	@SuppressLint("NewApi")
	private boolean enableClientNotification(boolean enable, BluetoothGattCharacteristic mCharacteristic) {
		if (mBluetoothGatt == null) {
			throw new NullPointerException("BluetoothGatt not start.");
		}

		if (!mBluetoothGatt.get(mBluetoothGatt.size() - 1).setCharacteristicNotification(mCharacteristic, enable)) {
			LOG_e("Set Notification failed.");
			return false;
		}

		BluetoothGattDescriptor clientConfig = mCharacteristic.getDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
		if (clientConfig == null) {
			LOG_e("null == gattDescriptor");
			return false;
		}

		if (enable) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

		}
		boolean ret = mBluetoothGatt.get(mBluetoothGatt.size() - 1).writeDescriptor(clientConfig);

		return ret;
	}

	/**
	 * Time of the last connect attempt in ms; 0 until the first one, which disables the staleness
	 * check.
	 */
	long tempTime = 0;

	/**
	 * The shared XwConnection state is always updated. Broadcast and listener fire only when the
	 * value differs from mBlueStatus, except busy (4), which fires on every call when a listener
	 * exists. For example, 0 while mBlueStatus is 0 only logs, and 3 after 1 calls
	 * onConnectionEstablished once. States 0 and 2 send the same broadcast and both call
	 * onConnectionLost; where appears only in logs.
	 */
	private synchronized void setConnectionState(BluetoothGatt gatt, int myConnectionState, boolean isWrite, int where) {
		XwConnection.setConnectionState(myConnectionState);
		if (isWrite) {
			switch (myConnectionState) {
				case 0 :
					if (mBlueStatus != 0) {
						sendConnectionStateBroadcast("com.vb10.bluetooth.state.nonefenda");
						if (null != mConnectionStateListener) {
							mConnectionStateListener.onConnectionLost();
						}
						LOG_e(" mBlueStatus != XwConnection.STATE_NONE status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					} else {
						LOG_e(" mBlueStatus == XwConnection.STATE_NONE status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					}
					break;

				case 1 :
					if (mBlueStatus != 1) {
						sendConnectionStateBroadcast("com.vb10.bluetooth.state.connectingfenda");
						if (null != mConnectionStateListener) {
							mConnectionStateListener.onConnecting();
						}
						LOG_e(" mBlueStatus != XwConnection.STATE_CONNECTING status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					} else {
						LOG_e(" mBlueStatus == XwConnection.STATE_CONNECTING status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					}
					break;

				case 2 :
					if (mBlueStatus != 2) {
						sendConnectionStateBroadcast("com.vb10.bluetooth.state.nonefenda");
						if (null != mConnectionStateListener) {
							mConnectionStateListener.onConnectionLost();
						}
						LOG_e(" mBlueStatus != XwConnection.STATE_DISCONNECTED status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					} else {
						LOG_e(" mBlueStatus == XwConnection.STATE_DISCONNECTED status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					}
					break;

				case 3 :
					if (mBlueStatus != 3) {
						sendConnectionStateBroadcast("com.vb10.bluetooth.state.connectedfenda");
						if (null != mConnectionStateListener) {
							mConnectionStateListener.onConnectionEstablished(gatt, currentDevice, isConnectFromAuto);
						}
						LOG_e(" mBlueStatus != XwConnection.STATE_CONNECTED status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					} else {
						LOG_e(" mBlueStatus == XwConnection.STATE_CONNECTED status = " + myConnectionState + "  oldstatus = " + mBlueStatus + "  where = " + where);
					}
					break;

				case 4 :
					if (null != mConnectionStateListener) {
						sendConnectionStateBroadcast("com.vb10.bluetooth.state.connect_busyfenda");
						mConnectionStateListener.onBusy();
					}
					break;

				default :
					break;
			}
		}
		// Updated after the switch so the comparisons above see the previous state.
		mBlueStatus = myConnectionState;
		LOG_e("------setConnectionState(int status)-----" + mBlueStatus);
	}

	private void LOG_e(String message) {
		LogSDK.e_blue(mContext, TAG, message, true);
	}

	public void setConnectStatus(int status) {
	}

	/**
	 * Drops queued requests and the in-flight marker, so the next request is issued immediately
	 * instead of waiting for a callback from the old link.
	 */
	public void clearRequestQueue() {
		LogSDK.e(TAG, "clear the requestQueue");
		if (mBleRequests != null) {
			mBleRequests.clear();
		}

		mCurrentBleRequest = null;
	}

	/**
	 * Reacts to adapter state changes. STATE_ON in OTA mode hands over to
	 * VB10DFUManager.BluetoothTrunOff(). Otherwise, with a saved 17-character address, it turns on
	 * auto reconnect and runs a 15 s scan whose end either connects or disconnects; without a
	 * saved address it reports the none state.
	 */
	private class BluetoothStateListener extends BroadcastReceiver {
        @Override
		public void onReceive(Context context, Intent intent) {
			int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			String statu = null;
			switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_OFF :
					LogSDK.e(TAG, "BluetoothAdapter.STATE_TURNING_OFF the LockisInOTA = " + LockUtils.isInOTAMode());
					statu = "turning off";
					break;
				case BluetoothAdapter.STATE_ON :
					LogSDK.e(TAG, "BluetoothAdapter.STATE_ON the LockisInOTA = " + LockUtils.isInOTAMode());
					if (LockUtils.isInOTAMode()) {
						VB10DFUManager.BluetoothTrunOff();
					} else {
						currentAddress = SharePreferencesUtils.getString(context, SharePreferencesUtils.MAC);
						if (null != currentAddress && currentAddress.length() == 17) {
							long tmpTime = System.currentTimeMillis();
							// Ignore repeated STATE_ON events within 5 seconds
							if (isTrunOn || (tmpTime - lastTrunOnTime > 5000 || (lastTrunOnTime - tmpTime > 5000 ))) {
								lastTrunOnTime = tmpTime;
								AUTO_RECONNECT = true;
								isTrunOn = false;
								statu = "on";

								boolean isStartEnable = BleScanner.getInstant().startLeScan(mContext, 15000 , new BleScanner.OnScannerListener() {
									@Override
									public void onScanEnd(boolean whetherCanEnable) {
										isScaning = false;
										if (whetherCanEnable) {
											connect(currentAddress);
										} else {
											// disconnect(0) clears auto reconnect and the target
											// address, so a failed scan ends reconnecting until
											// the next adapter-on event.
											disconnect(0);
											setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 22);
										}
									}
								});
								// Only a started scan sets isScaning; otherwise the state becomes
								// none at once.
								if (isStartEnable) {
									isScaning = true;
								} else {
									setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 44);
								}
							} else {
								LogSDK.e(TAG, " is TrunOn = " + isTrunOn + " - spanTime = " + (tmpTime - lastTrunOnTime));
							}
						} else {
							setConnectionState(null, GATT_CONN_STATE_IDLE, isWrite, 33);
						}
					}
					break;
				// Adapter off: alarm-driven reconnects and scanning stop, and isTrunOn is re-armed
				// so the next STATE_ON is handled right away.
				case BluetoothAdapter.STATE_OFF :
					statu = "off";
					AUTO_RECONNECT = false;
					isScaning = false;
					cancelAllAlarm();
					isTrunOn = true;
					BleScanner.getInstant().stopLeScan();
					break;
				case BluetoothAdapter.STATE_TURNING_ON :
					statu = "turning on";
					break;
			}
			LogSDK.e(TAG, "-- msg--" + statu);
		}
	}

	/**
	 * Counts connect timeouts that found a live handle; the alarm receiver disables the adapter
	 * when it reaches 2.
	 */
	int resetCount = 0;
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread
	 * constructing this manager, which must have one. On a timeout message it writes the current
	 * request again with a null handler, which makes a new current request with the same data.
	 */
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != mCurrentBleRequest) {
				LOG_e("Send message timeout, resend...................................................");
				performCharWriteRequest(mCurrentBleRequest.mRequestId, mCurrentBleRequest.mServiceUuid, mCurrentBleRequest.mCharacteristicUuid, mCurrentBleRequest.mData, null);
			}
			super.handleMessage(msg);
		}
	};

}
