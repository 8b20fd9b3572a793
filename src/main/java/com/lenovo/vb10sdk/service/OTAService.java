/*
 * Takes start intents carrying a device address and a firmware file path and, on the IntentService
 * worker thread, hands the matching Bluetooth device to the VB10Service singleton through
 * ConnectInOTA. A static result listener, set with setOTAUpgradListener before the service is
 * started, receives false when the address or path is unusable. While that listener is null, every
 * intent is dropped without action.
 */
package com.lenovo.vb10sdk.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.vb10sdk.ota.OtaUpgrade;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;

public class OTAService extends IntentService {
    public static final String BROADCAST_PROGRESS = "com.allo.ota。progress";//广播更新进度
    public static final String BROADCAST_ERROR = "com.allo.ota.errorcode";//更新失败，广播错误信息

    public static final String EXTRA_DATA = "com.allo.extra.data";
    public static final String EXTRA_DEVICE_ADDRESS = "OTA_MAC";
    public static final String EXTRA_FILE_PATH = "OTA_PATH";
    private static String TAG = "OTAService";
    /**
     * Static, so it is shared by every instance; if it is still null when an intent is handled,
     * onHandleIntent does nothing at all.
     */
    private static OtaUpgrade.OtaResultListener otaResultListener;

    public OTAService() {
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Makes sure the VB10Service singleton exists before super queues the intent for
        // onHandleIntent on the worker thread.
        VB10Service.getInstance(this);
        return super.onStartCommand(intent, flags, startId);
    }

    //获取到对应的device
    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        LogSDK.e(TAG, "-------onHandleIntent(Intent intent)-------");
        String MAC = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String mFilePath = intent.getStringExtra(EXTRA_FILE_PATH);
        if (otaResultListener != null) {
            // Only the length is checked: 17 characters is the size of a colon-separated six-byte
            // address string, the form getRemoteDevice accepts.
            if (MAC == null || MAC.length() != 17 || mFilePath == null) {
                LogSDK.e(TAG, "------THE MAC OR THE PATH IS WRONG-----");
                otaResultListener.onOtaResult(false);
            } else {
                LogSDK.e(TAG, "------OTA will handle connection-----");
                // The shared OTA-mode flag is raised before connecting, so LockUtils already
                // reports OTA mode when ConnectInOTA runs.
                LockUtils.setInOtaMode(true);
                BluetoothManager manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(MAC);
                VB10Service.getInstance(OTAService.this).ConnectInOTA(device);
            }
        }
    }

    /**
     * Replaces the single static listener; passing null makes later intents be ignored.
     */
    public static void setOTAUpgradListener(OtaUpgrade.OtaResultListener listener) {
        otaResultListener = listener;
    }
}
