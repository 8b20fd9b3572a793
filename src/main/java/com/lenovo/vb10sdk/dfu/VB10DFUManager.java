/*
 * Runs a firmware upgrade over Bluetooth DFU and keeps all run state in static fields shared with
 * the receiver and listener classes of this package. executeUpgrate stores the target version and
 * calls execute, which checks the stored MAC, sends the DFU command, registers DfuUpdateReceiver
 * and arms a 35 s timeout. The receiver and the scan listeners then call jumpToDFU to start the
 * DfuService, or checkIsJumpOutDFU after retriable errors. Each run ends in successful or fail,
 * which report to the listener, unregister the receiver, record a result row and cancel the
 * timeout.
 */
package com.lenovo.vb10sdk.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.db.DeviceDB;
import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.scan.ScanUtils;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import no.nordicsemi.android.dfu.DfuService;

public class VB10DFUManager {
    static String TAG = "VB10DFUManager";
    static Context mContext = null;
    static String filePath = null;
    /**
     * Set only by ReconnectCallback, for the length of its restart call.
     */
    static boolean isReconnect = false;
    /**
     * Cleared by each execute that passes validation and set by the first device-state broadcast;
     * while it is set, the timeout does nothing.
     */
    static boolean isCutDown = false;
    static OnDFUListner mDfuListner = null;

    /**
     * Timeout body posted by execute: it fails the run only if no device-state broadcast came
     * within the 35 s.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isCutDown) {
                fail("Scan the dfu device is timeout,timeOut seconds is 35seconds");
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread that first loads this class, and both the
     * timeout and the jump-out scan run there.
     */
    private static Handler handler = new Handler();
    /**
     * Last progress code received, including codes that are not forwarded; it is quoted in the
     * failure message after repeated errors.
     */
    static int progressCount = 0;
    /**
     * Errors counted by DfuUpdateReceiver; it is reset by each fresh executeUpgrate but not by the
     * reconnect restart, so the five-retry limit spans the whole run.
     */
    static int failCount = 0;
    private static int Count133 = 0;
    /**
     * jumpToDFU sends both filePath and this URI, so whichever overload started the run leaves the
     * other one null.
     */
    private static Uri mPathUri;


    /**
     * One receiver instance is shared by every run; unregisterReceiver swallows the exception
     * Android throws when it is not registered.
     */
    private static final BroadcastReceiver mDfuUpdateReceiver = new DfuUpdateReceiver();

    /**
     * A null upgradeVersion or context leaves the stored target version as it is, and fail and
     * successful read it back for the result row.
     */
    public static boolean executeUpgrate(Context context, String path, String upgradeVersion, OnDFUListner dfuListner) {
        LogSDK.e(TAG, "executeUpgrate");
        if (!isReconnect) {
            VB10Command.clearRequestQueue();
            failCount = 0;
        }
        // OTA mode is switched on before validation, and fail switches it off again if execute
        // rejects the call.
        LockUtils.setInOtaMode(true);
        if (upgradeVersion != null && context != null) {
            SharePreferencesUtils.putString(context, SharePreferencesUtils.BT_UPGRADE_VERISON, upgradeVersion);
        }
        return execute(context, path, null, dfuListner);
    }

    /**
     * Always starts a fresh run, so it clears the queue and failCount whatever isReconnect holds.
     */
    public static boolean executeUpgrate(Context context, Uri pathUri, String upgradeVersion, OnDFUListner dfuListner) {
        VB10Command.clearRequestQueue();
        LockUtils.setInOtaMode(true);
        if (upgradeVersion != null && context != null) {
            SharePreferencesUtils.putString(context, SharePreferencesUtils.BT_UPGRADE_VERISON, upgradeVersion);
        }
        failCount = 0;
        return execute(context, null, pathUri, dfuListner);
    }

    /**
     * The arguments go into static state before validation, so fail() and the receiver report to
     * the latest listener even when validation fails. Only one upgrade is tracked at a time. A
     * reconnect retry comes through the path overload and keeps the run's URI.
     */
    private static boolean execute(Context context, String path, Uri pathUri, OnDFUListner dfuListner) {
        LogSDK.e(TAG, "execute");
        filePath = path;
        mDfuListner = dfuListner;
        mContext = context;
        if (!isReconnect) {
            mPathUri = pathUri;
        }
        if (context == null || dfuListner == null || !isDeviceValid()) {
            fail("dfu is failed , context == null || dfuListner == null ||!isDeviceValid()");
            return false;
        }
        isCutDown = false;
        try {
            Thread.sleep(500);
        } catch (Exception e) {

        }
        // Once the device accepts the DFU command, automatic reconnect is suppressed and the
        // receiver is registered for the three broadcasts, which senders can only deliver while
        // holding the named permission. Any leftover timeout is removed before the new one is
        // posted, so only one is pending.
        if (VB10Command.sendDFUMessage()) {
            try {
                VB10Service.getInstance(context).preventReconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
            filter.addAction("com.vb10.bluetooth.state.nonefenda");
            mContext.registerReceiver(mDfuUpdateReceiver, filter, "com.lenovo.vb10.premission", null);
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            // 35000 ms is the 35 seconds quoted in the timeout's failure message.
            handler.postDelayed(runnable, 35000L);
            LogSDK.e(TAG, "execute true");
            return true;
        } else {
            fail("dfu is failed , sendDFUMessage can't send");
            return false;
        }
    }

    /**
     * Reads the MAC and name from preferences on every call, so each retry targets the currently
     * stored device; a missing MAC fails the run instead.
     */
    static void jumpToDFU() {
        final Intent dfuService = new Intent(mContext, DfuService.class);
        String mac = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC);
        String name = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.NAME);
        if (mac != null) {
            dfuService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mac);
            dfuService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", name);
            dfuService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
            dfuService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", mPathUri);
            mContext.startService(dfuService);
        } else {
            fail("dfu failed,the MAC is null");
        }
    }

    /**
     * Passes only a stored MAC of exactly 17 characters: six two-digit hex pairs plus five colons,
     * 6*2+5 = 17. A null service context leaves deviceMac null, which makes the check fail.
     */
    private static boolean isDeviceValid() {
        boolean effective = true;
        String deviceMac = null;
        if (VB10Service.getInstance(mContext).mContext != null) {
            deviceMac = SharePreferencesUtils.getString(VB10Service.getInstance(mContext).mContext, SharePreferencesUtils.MAC);
        }
        if ((deviceMac == null || deviceMac.length() != 17)) {
            effective = false;
            Log.d(TAG, "deviceMac==null||deviceUpdateFilePath==null||deviceMac.length()!=17");
        }
        return effective;
    }

    /**
     * Scan results go to a fresh JumpOutCheckListener, which jumps to DFU again, reconnects in
     * normal mode or fails the run.
     */
    static void checkIsJumpOutDFU() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanUtils.waitForNormal(mContext, new JumpOutCheckListener());
            }
        }, 3000);
    }

    /**
     * Notifies the listener and unregisters the receiver only when a listener is set. OTA mode is
     * cleared and the timeout cancelled in every case.
     */
    static void fail(String failedInfo) {
        LockUtils.setInOtaMode(false);
        if (mDfuListner != null) {
            Log.e(TAG, "waitForDFU onTimeOut()");
            mDfuListner.onResult(false, failedInfo);
            unregisterReceiver();
        }
        // A row with result "0" is stored only when the device is in DeviceDB, with its current
        // software version as source and the stored upgrade version as target.
        DeviceInfo deviceInfo = DeviceDB.getInStance(mContext).queryDevice(SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC));
        VB10UpgradeResult upgradeResultInfo = new VB10UpgradeResult();
        if (deviceInfo != null && mContext != null) {
            upgradeResultInfo.upgradeType = "1";
            upgradeResultInfo.sourceVersion = deviceInfo.getSoftVersion();
            upgradeResultInfo.result = "0";
            upgradeResultInfo.resultInfo = failedInfo;
            upgradeResultInfo.tagetVersion = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.BT_UPGRADE_VERISON);
            UpgradeResultDB.getInStance(mContext).insertUpgradeResult(upgradeResultInfo);
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Called only by the receiver after its listener null check. It reports 100 percent before the
     * success result, then records a row with result "1" the same way fail does.
     */
    static void successful() {
        mDfuListner.onProgram(100);
        mDfuListner.onResult(true, "dfu successful");
        LockUtils.setInOtaMode(false);
        unregisterReceiver();
        DeviceInfo deviceInfo = DeviceDB.getInStance(mContext).queryDevice(SharePreferencesUtils.getString(mContext, SharePreferencesUtils.MAC));
        VB10UpgradeResult upgradeResultInfo = new VB10UpgradeResult();
        if (deviceInfo != null && mContext != null) {
            upgradeResultInfo.upgradeType = "1";
            upgradeResultInfo.sourceVersion = deviceInfo.getSoftVersion();
            upgradeResultInfo.result = "1";
            upgradeResultInfo.resultInfo = "DFU successful";
            upgradeResultInfo.tagetVersion = SharePreferencesUtils.getString(mContext, SharePreferencesUtils.BT_UPGRADE_VERISON);
            UpgradeResultDB.getInStance(mContext).insertUpgradeResult(upgradeResultInfo);
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private static void unregisterReceiver() {
        Log.e(TAG, "-------------------------clear()----------------------------");
        try {
            mContext.unregisterReceiver(mDfuUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails the run only while OTA mode is on, so outside an upgrade it does nothing.
     */
    public static void BluetoothTrunOff() {
        if (LockUtils.isInOTAMode()) {
            fail("Bluetooth is auto trun off , the device bluetooth is too weak");
        }
    }

    /**
     * onProgram gets 1 to 99 from the receiver and 100 from successful, onConnectimgDFU and
     * onReadyDFU match codes -1 and -2, and onResult carries the outcome and a message.
     */
    public interface OnDFUListner {
        public void onProgram(int percent);

        public void onResult(boolean successOrNot, String info);

        public void onConnectimgDFU();

        public void onReadyDFU();
    }
}
