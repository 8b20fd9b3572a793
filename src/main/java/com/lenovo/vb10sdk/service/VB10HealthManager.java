/*
 * Implements the health-device manager interface mostly by forwarding calls to the VB10Service
 * singleton obtained from the stored context. Raw byte commands are split into 20-byte BLE packets
 * and written one by one through VB10Command. The constructor creates the singleton and saves the
 * app version and token to shared preferences. Data sync is guarded by the LockUtils sync flag:
 * startSyncData clears the flag, starts the device sync and arms timers that report -3 to the sync
 * listener and set the flag again.
 */
package com.lenovo.vb10sdk.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.IHealthManager;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.zensatix.healthdata.provider.IResponseCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.data.SyncDataParserUtils;
import com.lenovo.vb10sdk.utils.HandleMessageUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.lenovo.vb10sdk.utils.TimeOutUtil;

import java.util.Arrays;
import java.util.List;

public class VB10HealthManager implements IHealthManager {
    private static final String TAG = "VB10HealthManager";
    private static final boolean mDebug = true;
    private static final int LENGTH_PER_PACKAGE = 20;//BLE传输一个包的数据最大长度
    private Context mContext;
    private IHealthDeviceCallback mIHealthDeviceCallback;//管理类设置的callback监听器
    /**
     * One timer per manager, used by both sync timeouts; removeCallBack is called on it before
     * each new timeout is armed.
     */
    private TimeOutUtil timeOutUtil;
    private String mCallingName;
    private OnSyncDataListener onSyncDataListener;//管理类设置的SYN监听器
    private IDevicePowerCallBack iDevicePowerCallBack;

    /**
     * The context may be null; then nothing is saved to preferences and connect reports a state to
     * the callback instead of connecting.
     */
    public VB10HealthManager(Context paramContext, String appVersion, String token) {
        this.mContext = paramContext;
        VB10Service.getInstance(paramContext);
        this.timeOutUtil = new TimeOutUtil();
        if (mContext != null) {
            SharePreferencesUtils.putString(mContext, SharePreferencesUtils.APP_VERSION, appVersion);    //保存管理平台的appversion
            SharePreferencesUtils.putString(mContext, SharePreferencesUtils.TOKEN, token);//保存管理平台的token到文件
        }
    }

    @Override
    public void connect(BluetoothDevice device) {
        LogSDK.i(TAG, "connect");
        if (mContext != null) {
            LogSDK.i(TAG, "VB10Service.getInstance(mContext).Connect(arg0)");
            // With a null context, the registered callback receives connection state 2 and no
            // connection is attempted.
            VB10Service.getInstance(mContext).Connect(device);
        } else if (mIHealthDeviceCallback != null) {
            mIHealthDeviceCallback.onDeviceConnectionStateChanged(2);
        }
    }

    public void clearRequestQueue() {
        // No null check here, unlike connect and disconnect; the stored context is passed to
        // getInstance as is.
        VB10Service.getInstance(mContext).clearRequestQueue();
    }

    @Override
    public void disconnect() {
        LogSDK.i(TAG, "disconnect");
        if (mContext != null) {
            VB10Service.getInstance(mContext).disconnect();
        }
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // Always returns null; the connected device is not looked up.
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return VB10Service.getInstance(mContext) != null ? VB10Service.getInstance(mContext)
                .getDeviceInfo() : null;
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            VB10Service.getInstance(mContext).onDestroy();
        }
    }

    @Override
    public void register(IHealthDeviceCallback arg0) {
        // Kept locally as well as handed to the service, so that connection and data events come
        // from the service.
        this.mIHealthDeviceCallback = arg0;
        if (VB10Service.getInstance(mContext) != null) {
            VB10Service.getInstance(mContext).setIHealthDeviceCallback(arg0);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void sendCommand(byte[] arg0) {
        if (null == arg0) {
            LogSDK.e(TAG, "null == arg0");
            return;
        }

        int totalPacket;
        // Ceiling division. For example, 45 bytes gives 45 % 20 = 5, so 45 / 20 + 1 = 3 packets
        // covering bytes 0-19, 20-39 and 40-44. 40 bytes gives 2 full packets, and an empty array
        // gives 0, so nothing is sent.
        if (0 == arg0.length % LENGTH_PER_PACKAGE) {
            totalPacket = arg0.length / LENGTH_PER_PACKAGE;
        } else {
            totalPacket = arg0.length / LENGTH_PER_PACKAGE + 1;
        }

        for (int i = 0; i < totalPacket; i++) {
            byte[] data;
            // The last packet ends at arg0.length, so it carries whatever remains, from 1 to 20
            // bytes.
            if (i == totalPacket - 1) {
                data = Arrays.copyOfRange(arg0, i * LENGTH_PER_PACKAGE, arg0.length);
            } else {
                data = Arrays.copyOfRange(arg0, i * LENGTH_PER_PACKAGE, (i + 1) * LENGTH_PER_PACKAGE);

            }
            VB10Command.sendCommand(data);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void sendCommand(byte[] arg0, IResponseCallback responseCallback) {
        // The response callback is registered before the null check, so even a null array replaces
        // the previous callback.
        HandleMessageUtils.getInstance().setOnResponseCallbackListner(responseCallback);
        if (null == arg0) {
            LogSDK.e(TAG, "null == arg0");
            return;
        }

        // Same 20-byte splitting as the single-argument overload.
        int totalPacket;
        if (0 == arg0.length % LENGTH_PER_PACKAGE) {
            totalPacket = arg0.length / LENGTH_PER_PACKAGE;
        } else {
            totalPacket = arg0.length / LENGTH_PER_PACKAGE + 1;
        }

        for (int i = 0; i < totalPacket; i++) {
            byte[] data;
            if (i == totalPacket - 1) {
                data = Arrays.copyOfRange(arg0, i * LENGTH_PER_PACKAGE, arg0.length);
            } else {
                data = Arrays.copyOfRange(arg0, i * LENGTH_PER_PACKAGE, (i + 1) * LENGTH_PER_PACKAGE);

            }
            VB10Command.sendCommand(data);
        }
    }

    @Override
    public void sendCommand(int[] arg0) {

    }

    @Override
    public void sendCommand(List<IMessage> arg0) {
        if (null == arg0) {
            LogSDK.e(TAG, "null == arg0");
            return;
        }

        // Messages go out in list order; a null element is logged and skipped by
        // sendCommand(IMessage), and the rest are still sent.
        for (int i = 0; i < arg0.size(); i++) {
            sendCommand(arg0.get(i));
        }
    }

    @Override
    public void sendCommand(IMessage message) {
        if (null == message) {
            LogSDK.e(TAG, "this Imessage is null");
            return;
        }
        try {
            // Any exception from the service is printed and swallowed, so the caller gets no
            // failure signal.
            VB10Service.getInstance(mContext).sendMessage(message);//发送数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnSyncDataListener(OnSyncDataListener onSyncDataListener) {
        try {
            // Kept in a field so that both timeout callbacks can report -3 to it, and also passed
            // on to the service.
            this.onSyncDataListener = onSyncDataListener;
            VB10Service.getInstance(mContext).setOnSyncDataListener(this.onSyncDataListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startSyncData() {
        // The sync flag acts as a lock: only when it is set does a sync start, otherwise the call
        // is only logged.
        if (LockUtils.isSynEnable()) {
            LogSDK.e(TAG, "Ready SyncData");
            // Starts each sync from an empty list, so records from an earlier sync are not mixed
            // in.
            SyncDataParserUtils.getInstance().clearDatas();//清空SyncDataParserUtils 的 datalist
            // Cleared before the device sync starts, so a second call during this sync is refused.
            LockUtils.setSynEnable(false);//设置LockUtils的synEnable为false

            VB10Command.startSyncData(mContext);//关键处，从此处开始同步数据

            //Set the timeout callback
            HandleMessageUtils.getInstance().setOnSynTimeOutListener(
                    new HandleMessageUtils.ISynDataTimeOutListener() {
                        // The end of data cancels the pending timeout; no result is reported from
                        // here.
                        @Override
                        public void onDataSynEnd() {
                            LogSDK.e(TAG, "setOnSynTimeOutListener onDataSynEnd()");
                            timeOutUtil.removeCallBack();
                        }

                        @Override
                        public void onDataActive() {
                            LogSDK.e(TAG, "setOnSynTimeOutListener onDataActive()");
                            timeOutUtil.removeCallBack();
                            timeOutUtil
                                    .setOnTimeOutCallBack(
                                            new TimeOutUtil.ITimeOutCallBack() {
                                                @Override
                                                public void onTimeOut() {
                                                    // Checking the flag again means a sync that already
                                                    // finished and set the flag is not reported as timed
                                                    // out.
                                                    if (!LockUtils.isSynEnable()) {
                                                        LogSDK.e(TAG, "setOnSynTimeOutListener !LockUtils.isSynEnable()");
                                                        if (onSyncDataListener != null) {
                                                            onSyncDataListener
                                                                    .onSyncResult(-3);//同步结果 - 超时
                                                        }
                                                        LockUtils.setSynEnable(true);
                                                        // The inactivity timeout also sets the data-fetch
                                                        // flag again, which the overall 10-second timeout
                                                        // below does not do.
                                                        LockUtils.setGetDataFromDeviceEnable(true);
                                                    }
                                                }
                                            }, 5000);
                        }
                    });
            //Set the timeout callback
            timeOutUtil.removeCallBack();
            // An overall 10-second limit from the start. onDataActive calls removeCallBack on this
            // same timeOutUtil before it arms its 5-second timer.
            timeOutUtil.setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {

                @Override
                public void onTimeOut() {
                    if (!LockUtils.isSynEnable()) {
                        LogSDK.e(TAG, "startSyncData onTimeOut onSyncResult(TIMEOUT)");
                        if (onSyncDataListener != null) {
                            onSyncDataListener
                                    .onSyncResult(-3);//同步结果 - 超时
                        }
                        LockUtils.setSynEnable(true);
                    }
                }
            }, 10000);
        } else {
            LogSDK.e(TAG, "is SyncData , Please Wait");
        }
    }

    @Override
    public void stopSyncData() {

    }

    @Override
    public int getConnectionState() {
        // Read straight from XwConnection's static state, not through the service.
        return XwConnection.getConnectionState();
    }

    @Override
    public void unregister(IHealthDeviceCallback arg0) {
        // The argument is ignored; whatever callback is registered is cleared, both here and in
        // the service.
        this.mIHealthDeviceCallback = null;
        if (VB10Service.getInstance(mContext) != null) {
            VB10Service.getInstance(mContext).setIHealthDeviceCallback(null);
        }
    }

    @Override
    public void getRssiFromDevice(IRSSICallBack iRSSICallBack) {
        if (VB10Service.getInstance(mContext) != null) {
            VB10Service.getInstance(mContext).getIRssiFromDevice(iRSSICallBack);
        }
    }

    @Override
    public void getDevicePower(IDevicePowerCallBack callBack) {
        if (VB10Service.getInstance(mContext) != null) {
            // Only registers the callback with the service through setOnDevicePowerListner; this
            // method sends no command itself.
            VB10Service.getInstance(mContext).setOnDevicePowerListner(callBack);
        }
    }
}
