/*
 * Keeps one shared wrapper around a BleconnectionManager that the app uses to connect to a
 * wearable over BLE, disconnect from it and send it commands, and passes connection state changes
 * on to the app's IHealthDeviceCallback. When a connection is established, it enables
 * notifications with mHandler as the target. Unless the device is in OTA mode, it also saves the
 * device's address and name and sends a fixed series of VB10Command requests. Notification bytes
 * reach mHandler as message 3 and are filtered by service and RX characteristic. Each frame is
 * then split into a command byte and a payload and handed to HandleMessageUtils together with the
 * app callback.
 */
package com.lenovo.vb10sdk.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.vb10sdk.ble.gattattributes.GattCharacteristic;
import com.lenovo.vb10sdk.ble.gattattributes.GattService;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.connection.BleconnectionManager;
import com.lenovo.vb10sdk.connection.ConnectionManager;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.db.DeviceDB;
import com.lenovo.vb10sdk.message.XResponse;
import com.lenovo.vb10sdk.utils.HandleMessageUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.nio.ByteBuffer;

/**
 * Implements ConnectionStateListener so that the manager built in the constructor reports
 * established, lost, connecting, busy and error events back to this object.
 */
public class VB10Service implements ConnectionManager.ConnectionStateListener
{
    private static final String TAG = "VB10Service";

    /**
     * Always true, so every log guarded by mDebug runs.
     */
    private static final boolean mDebug = true;

    /**
     * Used for shared preferences, DeviceDB lookups and HandleMessageUtils for as long as the
     * instance lives.
     */
    public Context mContext;

    /**
     * Set lazily by getInstance and cleared by onDestroy; getServiceReference returns it
     * unchanged, so it can be null.
     */
    private static VB10Service mInstance = null;

    /**
     * Created in the constructor and set to null by onDestroy; the methods that use it check for
     * null, so on a destroyed instance they only log or do nothing.
     */
    private BleconnectionManager mConnectionManager;

    /**
     * Null until setIHealthDeviceCallback is called; while it is null, each connection event is
     * only logged.
     */
    private IHealthDeviceCallback mIHealthDeviceCallback = null; // SDK将数据回调给app的回调函数

    private IDevicePowerCallBack mDevicePowerCallBack = null;

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // A broadcast without an action is logged and ignored.
            if (action == null)
            {
                LogSDK.e(TAG, "null == action");
                return;
            }

            else if ("com.lenovo.vb10sdk.INTENT_START_RSSI".equals(action) || "com.lenovo.vb10sdk.INTENT_STOP_RSSI".equals(action))
            {
            }
            else if ("com.lenovo.vb10sdk.INTENT_PREVENT_RECONNECT".equals(action))
            {
            }
        }
    };

    /**
     * If no instance exists, a null context creates nothing and null is returned; once an instance
     * exists, the context argument is ignored.
     */
    public static VB10Service getInstance(Context context)
    {
        if (mDebug)
        {
            if (null == mInstance)
            {
                LogSDK.e(TAG, "null == mInstance");
            }
        }

        if (null == mInstance)
        {
            synchronized (VB10Service.class)
            {
                // The check is repeated under the class lock so that two threads that both passed
                // the outer check build only one instance.
                if (null == mInstance && null != context)
                {
                    if (mDebug)
                    {
                        LogSDK.i(TAG, "instance the VB10Service");
                    }
                    mInstance = new VB10Service(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Never creates an instance; it returns null before the first getInstance call with a context
     * and after onDestroy.
     */
    public static VB10Service getServiceReference()
    {
        return mInstance;
    }

    /**
     * Public, so an instance built directly with this constructor is not stored in mInstance. The
     * constructor also sets the HandleMessageUtils context.
     */
    public VB10Service(Context context)
    {
        mContext = context;
        mConnectionManager = new BleconnectionManager(mContext);
        // Registering here is what routes the manager's connection events into the onConnection
        // callbacks below.
        mConnectionManager.setConnectionStateListener(this);
        HandleMessageUtils.getInstance().setContext(context);
    }

    public void refreshGatt()
    {
        if (null != mConnectionManager)
        {
            mConnectionManager.refreshGatt();
        }
    }

    public void clearRequestQueue()
    {

        if (null != mConnectionManager)
        {
            mConnectionManager.clearRequestQueue();
        }

    }

    public void Connect(BluetoothDevice device)
    {

        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
            return;
        }

        // Passes code 11 to the same connect call that ConnectInDFU uses with 12; only the code
        // differs.
        mConnectionManager.connect(device, 11);
    }

    public void ConnectInDFU(BluetoothDevice device)
    {

        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
            return;
        }

        mConnectionManager.connect(device, 12);
    }

    public void ConnectInOTA(BluetoothDevice device)
    {

        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
            return;
        }

        // OTA mode uses a separate manager entry point rather than a connect code.
        mConnectionManager.connectInOTAMode(device);
    }

    public void disconnect()
    {
        LogSDK.i(TAG, "Ble disconnect");

        if (null != mConnectionManager)
        {
            // disconnect and teardownConnection differ only in the code passed, 5 here and 6
            // there.
            mConnectionManager.disconnect(5);
        }
    }

    public void teardownConnection()
    {
        if (null != mConnectionManager)
        {
            mConnectionManager.disconnect(6);
        }
    }

    /**
     * Checks in order that the manager exists, that XwConnection reports a connection and that the
     * message is non-null, then sends. A failed send is only logged, so callers get no result
     * back.
     */
    public void sendMessage(IMessage message)
    {
        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        }

        else if (!XwConnection.isConnected())
        {
            LogSDK.e(TAG, "Ble connection is lost!");
        }
        else if (null == message)
        {
            LogSDK.e(TAG, "null == message");
        }
        else
        {
            if (mConnectionManager.sendMessage(message))
            {

            }
            else
            {
                LogSDK.e(TAG, "Send message failed");
            }

        }
    }

    /**
     * Same checks as the IMessage overload, applied to raw bytes.
     */
    public void sendMessage(byte[] message)
    {
        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        }

        else if (!XwConnection.isConnected())
        {
            LogSDK.e(TAG, "Ble connection is lost!");
        }
        else if (null == message)
        {
            LogSDK.e(TAG, "null == message");
        }
        else
        {
            if (mConnectionManager.sendMessage(message))
            {

            }
            else
            {
                LogSDK.e(TAG, "Send message failed");
            }

        }
    }

    /**
     * Same checks, but sends through the manager's OTA path.
     */
    public void sendMessageInOTAMode(byte[] message)
    {
        if (null == mConnectionManager)
        {
            if (mDebug)
            {
                LogSDK.e(TAG, "null == mConnectionManager");
            }
        }

        else if (!XwConnection.isConnected())
        {
            LogSDK.e(TAG, "Ble connection is lost!");
        }
        else if (null == message)
        {
            LogSDK.e(TAG, "null == message");
        }
        else
        {
            if (mConnectionManager.sendMessageInOTA(message))
            {

            }
            else
            {
                LogSDK.e(TAG, "Send message failed");
            }

        }
    }

    public void setOnSyncDataListener(OnSyncDataListener listener)
    {
        LogSDK.i(TAG, "setOnSyncDataListener()");
        // The listener is kept by HandleMessageUtils, not by this class.
        HandleMessageUtils.getInstance().setOnSyncDataListener(listener);

    }

    public void setIHealthDeviceCallback(IHealthDeviceCallback callback)
    {
        // Replaces any earlier callback; passing null makes later events log-only.
        mIHealthDeviceCallback = callback;

    }

    /**
     * 设置设备电量队列返回
     */
    public void setOnDevicePowerListner(IDevicePowerCallBack iDevicePowerCallBack)
    {
        // The listener is registered with HandleMessageUtils before the battery request goes out,
        // so it is already in place when a reply can be handled.
        mDevicePowerCallBack = iDevicePowerCallBack;
        HandleMessageUtils.getInstance().setOnDevicePowerListner(iDevicePowerCallBack);
        VB10Command.sendGetDeviceBattery();
    }

    /**
     * If the manager is gone, the RSSI callback is never invoked.
     */
    public void getIRssiFromDevice(IRSSICallBack iRSSICallBack)
    {
        if (null != mConnectionManager)
        {
            mConnectionManager.readRssiValue(iRSSICallBack);
        }
    }

    public DeviceInfo getDeviceInfo()
    {
        String mLastConnectDeviceMAC = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
        DeviceInfo deviceInfo = null;
        // Only a 17-character string is looked up: a colon-separated six-byte address has 6×2 hex
        // digits plus 5 colons. A missing or differently sized value returns null.
        if (mLastConnectDeviceMAC != null && mLastConnectDeviceMAC.length() == 17)
        {
            DeviceDB deviceDB = DeviceDB.getInStance(mContext);
            deviceInfo = deviceDB.queryDevice(mLastConnectDeviceMAC);
        }

        return deviceInfo;

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this service. Only what == 3 is handled; every other message is ignored.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 3:
            {
                Bundle bundle = msg.getData();
                // The bundle is read under the keys CVALUE, SERVUUID and CHARUUID.
                byte[] recvrawBuf = bundle.getByteArray("CVALUE");

                ParcelUuid serviceUuid = bundle.getParcelable("SERVUUID");
                ParcelUuid characteristUuid = bundle.getParcelable("CHARUUID");

                // Only data from the device's service and its RX characteristic is parsed;
                // anything else is just logged.
                if (serviceUuid.getUuid().equals(GattService.BLUETOOTH_SERVICE)
                        && characteristUuid.getUuid().equals(GattCharacteristic.BLUETOOTH_RX))
                {
                    if (null != recvrawBuf)
                    {
                        byte[] mbuffer = recvrawBuf;
                        // A buffer shorter than 2 bytes has no command byte and is dropped without
                        // a log.
                        if (recvrawBuf.length >= 2)
                        {
                            // Frames start with 0xCC; the second byte is the command, the rest its payload
                            if (mbuffer[0] == (byte) 0xCC)
                            {
                                // The payload is everything after the header and command bytes;
                                // for example, a 6-byte frame yields a 4-byte payload.
                                ByteBuffer bb = ByteBuffer.allocate(mbuffer.length - 2);
                                bb.put(mbuffer, 2, (mbuffer.length - 2));
                                XResponse response = new XResponse(mbuffer[1], bb);
                                // The context is set again before each dispatch.
                                HandleMessageUtils.getInstance().setContext(mContext);
                                // The app callback is passed as it is at this moment, so it may be
                                // null.
                                HandleMessageUtils.getInstance().handleBleMessage(mIHealthDeviceCallback, response);
                            }
                        }
                    }
                }
                else
                {
                    if (mDebug)
                    {
                        LogSDK.d(TAG, "serviceUuid.getUuid() == null");
                    }
                }
                break;
            }
            }
        }
    };

    @Override
    public void onConnectionEstablished(BluetoothGatt gatt, BluetoothDevice device, boolean isConnectFromAuto)
    {
        if (mConnectionManager != null)
        {
            LogSDK.e(TAG, "onConnectionEstablished and mConnectionManager != null woking");
            // Without this step no notifications reach mHandler, and no device data is parsed.
            mConnectionManager.enableNordicTxNotification(gatt, mHandler);
        }
        else
        {
            LogSDK.e(TAG, "onConnectionEstablished and mConnectionManager == null ");
        }

        // On every connection, the stored version is reset to 0 and the language to an empty
        // string.
        SharePreferencesUtils.putInt(mContext, SharePreferencesUtils.WECAT_VERSION, 0);
        SharePreferencesUtils.putString(mContext, SharePreferencesUtils.LANGUAGE, "");
        // Re-enables data fetching and sync at the start of each connection.
        LockUtils.setGetDataFromDeviceEnable(true);
        LockUtils.setSynEnable(true);

        // A null device or OTA mode skips saving the device and the whole command series.
        if (device != null && !LockUtils.isInOTAMode())
        {

            SharePreferencesUtils.putString(mContext, SharePreferencesUtils.MAC, device.getAddress());

            SharePreferencesUtils.putString(mContext, SharePreferencesUtils.NAME, device.getName());
            DeviceDB deviceDB = DeviceDB.getInStance(mContext);
            deviceDB.UpdateDeviceMac(device.getAddress());

            if (null != device.getAddress())
            {
                LogSDK.e(TAG, "MAC len: " + device.getAddress().length() + " mac:" + device.getAddress());
            }
            else
            {
                LogSDK.e(TAG, "Mac is null");
            }

            // This holds for any non-null device, whatever its name, so the requests are sent on
            // every normal-mode connection.
            if ((device != null && device.getName() != null)
                    || (device != null && device.getName() == null))
            {
                // Sends in order: device version, BT version, date and time, data sync, the saved
                // user id (only if non-empty), then the message type check.
                VB10Command.sendGetDeviceVersion();
                VB10Command.sendGetBTDeviceVersion();
                VB10Command.sendDateTimeMessage();
                VB10Command.startSyncData(mContext);
                String userid;
                userid = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.USERID);
                if (userid != null && (!userid.equals("")))
                {
                    VB10Command.sendUserid(userid);
                }
                VB10Command.sendCheckMessageType();
                LogSDK.e(TAG, "device!=null&&device.getName()!=null&&!device.getName().contains||(device!=null&&device.getName()==null");
            }
            else
            {
                LogSDK.e(TAG, "device.getName() = " + device.getName());
            }

        }
        else
        {
            LogSDK.e(TAG, "mConnectedDevice is null or in OTAMode");
        }

        // The app hears state 3 only after the requests above have been issued.
        if (mIHealthDeviceCallback != null)
        {
            LogSDK.e(TAG, "VB10Service connection established,callback to app");
            mIHealthDeviceCallback.onDeviceConnectionStateChanged(3);
        }
        else
        {
            LogSDK.e(TAG, "mIHealthDeviceCallback == null");
        }
    }

    @Override
    public void onConnectionLost()
    {
        if (mIHealthDeviceCallback != null)
        {
            LogSDK.e(TAG, "VB10Service connection lost,callback to app");
            // Connection loss is reported as state 2.
            mIHealthDeviceCallback.onDeviceConnectionStateChanged(2);
        }
        else
        {
            LogSDK.e(TAG, "B10Service connection lost mIHealthDeviceCallback == null");
        }
    }

    @Override
    public void onConnecting()
    {
        if (mIHealthDeviceCallback != null)
        {
            LogSDK.e(TAG, "VB10Service connection is connecting,callback to app");
            // Connecting is reported as state 1.
            mIHealthDeviceCallback.onDeviceConnectionStateChanged(1);
        }
        else
        {
            LogSDK.e(TAG, "VB10Service connection is connecting mIHealthDeviceCallback == null");
        }
    }

    public void preventReconnect()
    {
        if (mConnectionManager != null)
        {
            // preventReconnect and preventReconnectWhileOTA only hand off to the manager, and do
            // nothing after onDestroy.
            mConnectionManager.preventReconnect();
        }
    }

    public void preventReconnectWhileOTA()
    {
        if (mConnectionManager != null)
        {
            mConnectionManager.preventReconnectWhileOTA();
        }
    }

    /**
     * Releases the manager and clears the shared instance, so the next getInstance call with a
     * context builds a fresh service.
     */
    public void onDestroy()
    {
        if (null != mConnectionManager)
        {
            LogSDK.e(TAG, "VB10 Service onDestroy");
            mConnectionManager.onDestroy();
            mConnectionManager = null;
        }
        // Cleared even when the manager was already null.
        mInstance = null;

    }

    @Override
    public void onBusy()
    {
        if (mIHealthDeviceCallback != null)
        {
            LogSDK.e(TAG, "VB10Service connection is onBusy,callback to app");
            // Busy is reported as state 4.
            mIHealthDeviceCallback.onDeviceConnectionStateChanged(4);
        }
        else
        {
            LogSDK.e(TAG, "onBusy mIHealthDeviceCallback == null");
        }

    }

    @Override
    public void onErrorHappen(int state, String Msg)
    {
        // The error state and text are passed through unchanged; with no callback set, the error
        // is dropped without a log.
        if (mIHealthDeviceCallback != null)
        {
            LogSDK.e(TAG, "VB10Service connection is connecting,callback to app");
            mIHealthDeviceCallback.onErrorHappen(state, Msg);
        }
    }
}
