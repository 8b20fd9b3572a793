/*
 * Runs an over-the-air firmware upgrade of a VB10 device over Bluetooth. startOtaUpgrade starts a
 * worker thread whose run() asks the device whether it is in app mode, resets it into its
 * bootloader and waits for it to reconnect. handleOTA then streams the code, resource or
 * bootloader image through Upgrade, in packets acknowledged in batches. When the link drops after
 * the reset, the receiver scans for the device in OTA mode and passes it to OTAService through
 * jumpToOTA; Bluetooth error broadcasts lead to checkIsJumpOutDFU, which resumes that hand-off or
 * reconnects and restarts the upgrade. The listener, context, WifiManager and isCutDown are
 * static, so the singleton and the worker share them, and results go through fail() or success().
 */
package com.lenovo.vb10sdk.ota;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.db.DeviceDB;
import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.ota.VB10OtaData.OtaDataType;
import com.lenovo.vb10sdk.scan.ScanUtils;
import com.lenovo.vb10sdk.service.OTAService;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.FileUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.lenovo.vb10sdk.utils.TimeOutUtil;

import java.util.ArrayList;

public class OtaUpgrade implements Runnable {
    /**
     * Static, so a listener set through the singleton is seen by the worker instance. fail() and
     * success() call it without a null check, so it must be set before the worker reaches them.
     */
    private static OtaResultListener mOtaListener = null;
    private static String TAG = "upgrade";
    /**
     * handleOTA compares mUpgradeType against these codes to choose which images to send; code 3
     * sends the code image and then the resource image.
     */
    public static final int UPGRATE_IMG = 1;//do not change this number
    public static final int UPGRATE_RESOURSE = 2;//do not change this number
    public static final int UPGRATE_IMG_RESOURSE = 3;//do not change this number
    public static final int UPGAATE_BOOTLOADER = 4;//do not change this number
    private static Context mContext;
    /**
     * Cleared by getInstance and set by the receiver when the link-drop broadcast arrives. run()
     * continues only if it is set after the reconnect wait, and the receiver ignores further drops
     * while it is set.
     */
    public static boolean isCutDown = false;
    /**
     * One packet list per image kind. Each Upgrade call clears all three before filling the one
     * for its type, and fail() drops them.
     */
    private ArrayList<byte[]> mBufferCode;
    private ArrayList<byte[]> mBufferRes;
    private ArrayList<byte[]> mBufferBootloader;
    private final String filename = "mydebug.txt";//for debug
    /**
     * Given to ParseOtaFile in handleOTA. On the worker it comes from the two-argument
     * constructor.
     */
    private String mUpgradeDir = null; //bin file path
    private String mUpgradeVersion = null; //the upgrade version
    private static WifiManager wifiManager;
    private int mUpgradeType = 0;
    /**
     * Packets sent so far by this instance, used as the numerator for progress. It carries over
     * between Upgrade calls and is reset only between the code and resource passes of type 3.
     */
    private int mCount = 0;
    /**
     * Used only as a multiplier for the length announced in the start command.
     */
    private final int mMaxDataSize = 20;
    private boolean mReconnect = false;
    /**
     * Becomes true once this code turns Wi-Fi off, so fail() and success() know to turn it back
     * on.
     */
    private boolean wifiChangeByHuman = false;
    private BluetoothDevice mDevice;
    /**
     * Counts error broadcasts over the life of this instance and is never reset, so the limit of
     * three retries covers the whole upgrade.
     */
    private int failCount = 0;
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches the holder, and class
     * initialisation guarantees this happens once.
     */
    private static class OtaUpgradeHolder {
        private static OtaUpgrade INSTANCE = new OtaUpgrade();
    }


    /**
     * Progress is sent as a whole percent, 0 at the start of each pass and 100 on success.
     */
    public interface OtaResultListener {
        void onOtaProgress(int per);
        void onOtaResult(boolean isSuccess);
    }

    public OtaUpgrade() {
    }

    /**
     * Used for the worker thread, which carries the type and the image path into run() and
     * handleOTA.
     */
    public OtaUpgrade(int type , String bin) {
        mUpgradeType = type;
        mUpgradeDir = bin;
    }

    /**
     * Stores the application context so it outlives any caller activity, resets isCutDown for a
     * new attempt, and fetches the WifiManager that Upgrade and the receiver use to turn Wi-Fi
     * off.
     */
    public static OtaUpgrade getInstance(Context cxt) {
        mContext = cxt.getApplicationContext();
        isCutDown = false;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return OtaUpgradeHolder.INSTANCE;
    }

    /**
     * Returns at once. The worker is a new OtaUpgrade, so instance fields such as counters,
     * buffers, the receiver and the check flag start fresh on it, while the static listener and
     * context carry over. The version goes to shared preferences so fail() and success() can
     * record it as the target version.
     */
    public void startOtaUpgrade(OtaResultListener lis , int type ,  String bin , String version) {
        mOtaListener = lis;
        isInCheckMode = false;
        try {
            // A failure to stop the service reconnecting is only printed; the upgrade still
            // starts.
            VB10Service.getInstance(mContext).preventReconnectWhileOTA();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (version != null && mContext != null) {
            SharePreferencesUtils.putString(mContext , SharePreferencesUtils.ST_UPGRADE_VERISON , version);
        }
        mUpgradeVersion = version;
        Thread thread = new Thread(new OtaUpgrade(type , bin));
        thread.start();
    }

    /**
     * Sends one image kind using the protocol: a start command announcing the length, a wait for
     * ready, the packets, a wait for an ack after every 64 packets and after the last one, then an
     * end command. Returns true once the end command is sent. Returns false on missing data or any
     * timeout, with failedInfo set for the missing code file and for the timeouts.
     */
    public boolean Upgrade(VB10OtaData.OtaDataType t, ParseOtaFile parser) {
        FileUtils.writeTOfileAndActiveClear(filename , "Upgrade: " + (t == VB10OtaData.OtaDataType.Send_Code_Data ? "code" : "resource"));
        int size = 0;
        // All three lists are cleared, so at most one holds data after this call.
        if (mBufferCode!= null) {
            mBufferCode.clear();
        }
        if (mBufferRes!= null) {
            mBufferRes.clear();
        }
        if (mBufferBootloader!= null) {
            mBufferBootloader.clear();
        }
        if (t == OtaDataType.Send_Code_Data) {
            mBufferCode = parser.getDataPackage(t);
            if (mBufferCode == null) {
                failedInfo = "Cannot find the ota file";
                return false;
            }
            // The announced length is packet count times 20; for example, 150 packets announce
            // 3000.
            VB10Command.sendOtaStartCommand(VB10MessageType.SEND_CODE_DATA, mBufferCode.size() * mMaxDataSize);
            size = mBufferCode.size();
            try {
                Response.getInstance().waitForIsReadyWhile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the code image retries the start command, once, when no ready arrives.
            if (Response.getInstance().isTimeout()) {
                VB10Command.sendOtaStartCommand(VB10MessageType.SEND_CODE_DATA, mBufferCode.size() * mMaxDataSize);
                try {
                    Response.getInstance().waitForIsReadyWhile();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (t == OtaDataType.Send_Resource_Data) {
            mBufferRes = parser.getDataPackage(t);
            if (mBufferRes == null) {
                return false;
            }
            VB10Command.sendOtaStartCommand(VB10MessageType.SEND_RESOURCE_DATA, mBufferRes.size() * mMaxDataSize);
            size = mBufferRes.size();
            try {
                Response.getInstance().waitForIsReadyWhile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (t == OtaDataType.Send_Bootloader_Data) {
            mBufferBootloader = parser.getDataPackage(t);
            if (mBufferBootloader == null) {
                return false;
            }
            VB10Command.sendOtaStartCommand(VB10MessageType.SEND_ST_BOOTLOADER, mBufferBootloader.size()*mMaxDataSize);
            size = mBufferBootloader.size();
            try {
                Response.getInstance().waitForIsReadyWhile();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // wait for ready
        if (!Response.getInstance().isTimeout()) {
            // isTimeout reflects the last ready wait, including the retry for code data.
            for (int i = 0 ; i < size ; i++) {
                VB10OtaData otaData = null;
                if (t == OtaDataType.Send_Code_Data) {
                    otaData = new VB10OtaData(mBufferCode.get(i));
                } else if (t == OtaDataType.Send_Resource_Data) {
                    otaData = new VB10OtaData(mBufferRes.get(i));
                } else if (t == OtaDataType.Send_Bootloader_Data) {
                    otaData = new VB10OtaData(mBufferBootloader.get(i));
                }
                // Each packet is wrapped in VB10OtaData and written with the OTA-mode send call.
                VB10Command.sendCommandInOTAMode(otaData.getBytes());
                mCount++;
                // Checked on every packet, so Wi-Fi turned on by the user mid-transfer is turned
                // off again.
                if (wifiManager.isWifiEnabled()) {
                    wifiChangeByHuman = true;
                 wifiManager.setWifiEnabled(false);//we needed to disable the wifi in upgrading
                }
                // Waits for an ack after packets 64, 128 and so on. With 150 packets it waits at i
                // = 63 and i = 127, and the last-packet branch handles i = 149.
                if (((i + 1) % 64 == 0) && i != 0) {
                    try {
                        Response.getInstance().waitForIsAck();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (t == OtaDataType.Send_Code_Data) {
                        // Progress is mCount times 100 over the list size in integer division.
                        // After 64 of 150 packets that is 42. In the resource pass of type 3,
                        // mCount restarts at 0 so the percent starts again.
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferCode.size());
                    } else if (t == OtaDataType.Send_Resource_Data) {
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferRes.size());
                    } else if (t == OtaDataType.Send_Bootloader_Data) {
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferBootloader.size());
                    }

                    // Progress is reported before the timeout check, so a timed-out batch still
                    // reports its percent.
                    if (Response.getInstance().isTimeout()) {
                        Log.e("otatest", "timeout to wait ack, upgrade failed!");
                        FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait ack, upgrade failed!");
                        failedInfo = "wai for the upgrading ACK,but timeout,in the progress " + mCount * 100 / size;
                        return false;
                    } else {
                        Log.d("otatest", "upgrade continue...");
                        FileUtils.writeTOfileAndActiveClear(filename , "upgrade continue...");
                    }
                } else if (size - 1 == i) {
                    try {
                        Response.getInstance().waitForIsAck();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (t == OtaDataType.Send_Code_Data) {
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferCode.size());
                    } else if (t == OtaDataType.Send_Resource_Data) {
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferRes.size());
                    } else if (t == OtaDataType.Send_Bootloader_Data) {
                        mOtaListener.onOtaProgress(mCount * 100 / mBufferBootloader.size());
                    }

                    if (Response.getInstance().isTimeout()) {
                        Log.e("otatest", "last timeout to wait ack, upgrade failed!");
                        FileUtils.writeTOfileAndActiveClear(filename , "last timeout to wait ack, upgrade failed!");
                        failedInfo = "wai for the last upgrading ACK,but timeout,in the progress " + mCount * 100 / size;
                        return false;
                    }
                }
            }

            // The end command carries 0. Sizes and CRCs are only logged here from ParseOtaFile's
            // static fields.
            if (t == OtaDataType.Send_Code_Data) {
                VB10Command.sendOtaEndCommand(VB10MessageType.SEND_CODE_DATA , 0);
                LogSDK.e(TAG, "--iamgeSize--" + ParseOtaFile.imagesize);
                LogSDK.e(TAG, "--iamgecrc--" + ParseOtaFile.CodeCrc);
            } else if (t == OtaDataType.Send_Resource_Data) {
                VB10Command.sendOtaEndCommand(VB10MessageType.SEND_RESOURCE_DATA , 0);
                LogSDK.e(TAG, "--ResorceSize--" + ParseOtaFile.resoureSize);
                LogSDK.e(TAG, "--ResoureCrc--" + ParseOtaFile.ResoureCrc);
            } else  if (t == OtaDataType.Send_Bootloader_Data) {
                VB10Command.sendOtaEndCommand(VB10MessageType.SEND_ST_BOOTLOADER , 0);
                LogSDK.e(TAG, "--bootloaderSize--" + ParseOtaFile.bootloaderSize);
                LogSDK.e(TAG, "--BootloaderCrc--" + ParseOtaFile.BootloaderCrc);
            }

            return true;
        } else {
            // The start command never got its ready answer, so no packet was sent.
            Log.e("otatest", "ready timeout!!!");
            FileUtils.writeTOfileAndActiveClear(filename , "ready timeout!!!");
            failedInfo = "wai for the startUpgrade ACK,but timeout";
            return false;
        }
    }

    @Override
    public void run() {
        // Clears leftover response flags and queued requests so that answers from earlier traffic
        // are not read as replies to the OTA commands.
        VB10OtaResponse.getInstance().resetAllFlag();
        VB10Command.clearRequestQueue();
        LockUtils.setInOtaMode(true);
        try {
            // Waits two seconds after entering OTA mode before sending the first query.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //step1: let's check if we are in APP mode OR BOOT mode
        VB10Command.sendOtaIsAppCommand();
        LogSDK.e(TAG ,  "send ota start");
        // The mode query is sent at most twice; a second timeout ends the upgrade through fail().
        try {
            Response.getInstance().waitForIsAppWhileOTA();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogSDK.e(TAG ,  "send ota start after waitresponse");
        if (Response.getInstance().isTimeout()) {
            VB10Command.sendOtaIsAppCommand();
            LogSDK.e(TAG ,  "send ota start again");
            try {
                Response.getInstance().waitForIsAppWhileOTA();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            LogSDK.e(TAG ,  "let't upgrate");
        }

        if (Response.getInstance().isTimeout()) {
            fail("check device in which mode timeout");
        } else {
            // In app mode the device is reset into its bootloader, so the link is expected to drop
            // and come back. A device that already answers as bootloader goes straight to
            // handleOTA.
            if (VB10OtaResponse.getInstance().isApp()) {//app mode
                VB10Command.sendOtaResetCommand();//reset

                //register the receiver for ota upgrading
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.allo.ota\u3002progress");
                filter.addAction("com.allo.ota.errorcode");
                filter.addAction("com.vb10.bluetooth.state.nonefenda");
                // Only broadcasters that hold this permission reach the receiver. The receiver
                // stays registered until clear() runs from fail() or success().
                mContext.registerReceiver(mOtaUpdateReceiver, filter, "com.lenovo.vb10.premission", null);


                try {
                    LogSDK.e("BluetoothGatt" , "A0");
                    // Waits up to 30 seconds with the flag true, then up to 10 seconds with it
                    // false, before giving up.
                    if (!Response.getInstance().waitForBleReConnect(30*1000, true)) {
                        LogSDK.e("BluetoothGatt" , "A1");
                        if (!Response.getInstance().waitForBleReConnect(10*1000, false)) {
                            LogSDK.e("BluetoothGatt" , "A2");
                            // While checkIsJumpOutDFU runs, its own callbacks report the outcome,
                            // so this timeout only logs.
                            if (isInCheckMode) {
                                LogSDK.e(TAG , " because we checking so wait a moment to failed");
                            } else {
                                fail("wait for ble reconnect timeout");
                            }
                            return;
                        }
                        LogSDK.e("BluetoothGatt" , "A3");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The reconnect counts only if the link-drop broadcast set isCutDown first;
                // otherwise the device reconnected without entering OTA mode.
                if (!isCutDown) {
                    fail("already reconnect but not in OTA mode");
                    return;
                }
            }
            handleOTA();//do ota in bootloader mode
        }
    }

    /**
     * Stores the device and asks the service to connect in OTA mode; any exception becomes a
     * failed upgrade.
     */
    public void connectDevice(BluetoothDevice device) {
        mDevice = device;

        try {
            VB10Service.getInstance(mContext).ConnectInOTA(device);
        } catch (Exception e) {
            fail("try to connectInOTA but failed");
        }
    }

    /**
     * Runs on the worker thread and performs the transfer for mUpgradeType, then waits for a final
     * ack. A timeout on that ack fails the upgrade; otherwise the device is reset and success is
     * reported.
     */
    private void handleOTA() {
        Log.e (TAG , "go--handleOTA-------------------------------------");
        // Both branches wait six seconds; the bootloader branch also clears the flag so a later
        // run starts with it false.
        if (!VB10OtaResponse.getInstance().isBootLoader()) {
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            VB10OtaResponse.getInstance().setIsBootLoader(false);
        }

        try {
            VB10Service.getInstance(mContext).preventReconnect(); //because in OTA mode ,we don not need reconnect while disconnect
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener sees 0 before the image file is parsed.
        mOtaListener.onOtaProgress(0);
        ParseOtaFile mParser = new ParseOtaFile(mUpgradeDir);
        FileUtils.writeTOfileAndActiveClear(filename , "begin to run!!!");
        if (UPGRATE_IMG == mUpgradeType) {
            Log.e(TAG , "send the start code---------------------------------------");
            // in boot mode ,send image data
            if (!Upgrade(OtaDataType.Send_Code_Data, mParser)) {
                // Only this branch passes Upgrade's failedInfo on; the other branches record an
                // empty reason.
                fail(failedInfo);
            } else {
                Log.e(TAG , "go upgrate code---------------------------------------");
                try {
                    // One more ack after Upgrade's end command, which the failure text names the
                    // CRC ack.
                    Response.getInstance().waitForIsAck();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Response.getInstance().isTimeout()) {
                    FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait code upgrade ack, upgrade failed!");
                    fail("failed in the end while wait for the crc ack");
                } else {
                    // Here the reset is sent before success(); the other branches report success
                    // first and reset afterwards.
                    VB10Command.sendOtaResetCommand();
                    Log.d("otatest", "upgrade code success!!!");
                    FileUtils.writeTOfileAndActiveClear(filename , "upgrade code success!!!");
                    success();
                }
            }
        } else if (UPGRATE_RESOURSE == mUpgradeType) {
            if (!Upgrade(OtaDataType.Send_Resource_Data, mParser)) {
                fail("");
            } else {
                //upgrade ended and reset and sucess
                try {
                    Response.getInstance().waitForIsAck();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Response.getInstance().isTimeout()) {
                    FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait resource upgrade ack, upgrade failed!");
                    fail("");
                } else {
                    success();
                    Log.d("otatest", "upgrade success");
                    FileUtils.writeTOfileAndActiveClear(filename , "upgrade img success");
                    VB10Command.sendOtaResetCommand();//reset upgrade and send upgrade success info!
                }
            }
        } else if (UPGRATE_IMG_RESOURSE == mUpgradeType) {
            // Type 3 sends the resource image only after the code image's final ack arrives, so a
            // failed code pass never starts the resource pass.
            if (!Upgrade(OtaDataType.Send_Code_Data, mParser)) {
                fail("");
            } else {
                try {
                    Response.getInstance().waitForIsAck();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Response.getInstance().isTimeout()) {
                    FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait code upgrade ack, upgrade failed!");
                    fail("");
                } else {
                    // Resetting mCount makes resource progress count from 0, not from the code
                    // image's packet count.
                    mCount = 0;//reset to 0
                    mOtaListener.onOtaProgress(0);
                    Log.d("otatest", "upgrade code success!!!");
                    FileUtils.writeTOfileAndActiveClear(filename , "upgrade code success!!!");
                    if (!Upgrade(OtaDataType.Send_Resource_Data, mParser)) {
                        fail("");
                    } else {
                        //upgrade ended and reset and sucess
                        try {
                            Response.getInstance().waitForIsAck();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (Response.getInstance().isTimeout()) {
                            // Failure is reported before the log line is written.
                            fail("");
                            FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait resource upgrade ack, upgrade failed!");
                        } else {
                            success();
                            Log.d("otatest", "upgrade success");
                            FileUtils.writeTOfileAndActiveClear(filename , "upgrade img success");
                            VB10Command.sendOtaResetCommand();//reset upgrade and send upgrade success info!
                        }
                    }
                }
            }
        } else if (UPGAATE_BOOTLOADER == mUpgradeType) {
            if (!Upgrade(OtaDataType.Send_Bootloader_Data, mParser)) {
                fail("");
            } else {
                //upgrade ended and reset and sucess
                try {
                    Response.getInstance().waitForIsAck();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Response.getInstance().isTimeout()) {
                    FileUtils.writeTOfileAndActiveClear(filename , "timeout to wait bootloader upgrade ack, upgrade failed!");
                    fail("");
                } else {
                    success();
                    Log.d("otatest", "upgrade success");
                    FileUtils.writeTOfileAndActiveClear(filename , "upgrade img success");
                    VB10Command.sendOtaResetCommand();//reset upgrade and send upgrade success info!
                }
            }
        } else {
            // An unknown type code fails at once without sending anything.
            if (mOtaListener != null) {
                fail("");
            }
        }
    }

    /**
     * Hands the rest of the upgrade to OTAService. A null device fails the upgrade, while a null
     * address leaves nothing started and reports nothing.
     */
    private void jumpToOTA(BluetoothDevice device) {
        if (device == null) {
            fail("scan the OTA device but device in null");
            return;
        }

        // The listener reaches OTAService through a static setter, so that service reports
        // progress and results to the same caller.
        OTAService.setOTAUpgradListener(mOtaListener);
        Intent intent = new Intent(mContext, OTAService.class);
        final String mac = device.getAddress();
        if (mac != null) {
            LogSDK.e(TAG , "will start the OTAService");
            intent.putExtra("OTA_MAC", mac);
            // The image path is fixed to img.bin at the external storage root, not taken from
            // mUpgradeDir.
            intent.putExtra("OTA_PATH" , Environment.getExternalStorageDirectory() + "/img.bin");
            mContext.startService(intent);
        }
    }

    /**
     * Set by checkIsJumpOutDFU and cleared by startOtaUpgrade; while set, run() does not fail on
     * its reconnect timeout.
     */
    boolean isInCheckMode = false;

    /**
     * After three seconds it scans for the device in normal mode. If the address still starts with
     * DF, the device is treated as in OTA mode and handed to OTAService. Otherwise a temporary
     * callback is installed and, two seconds later, a connection is made so the upgrade can
     * restart.
     */
    private void checkIsJumpOutDFU() {
        isInCheckMode = true;// flag to tell the ota process is in checking
        final ScanUtils.OnReadyListener listener = new ScanUtils.OnReadyListener() {
            @Override
            public void onTimeOut() {
                Log.e(TAG, "waitForDFU onTimeOut()");
                // No device was found in the scan window, so the upgrade fails.
                fail("check is Jump Out DFU timeout");
            }

            @Override
            public void onReadyGo(BluetoothDevice device) {
                Log.e(TAG, "checkIsJumpOutDFU onReadyGo()");
                // The first two characters of the address decide the branch; a null device takes
                // the reconnect branch.
                if (device != null && device.getAddress().subSequence(0, 2).equals("DF")) {//check mac
                    LogSDK.e(TAG , "also in OTA my baby  ****************");
                    jumpToOTA(device);
                } else {
                    // connect again to provoke the IHealthCallBack
                    LogSDK.e(TAG , "in normal mode we need to connect again >>>>>>>>>>");
                    final VB10Service vb10Service = VB10Service.getServiceReference();
                    if (vb10Service != null) {
                        vb10Service.setIHealthDeviceCallback(new IHealthDeviceCallback() {
                            @Override
                            public void onResponse(int type, byte[] messgage) {
                            }

                            @Override
                            public void onErrorHappen(int errorCode, String errorHappen) {
                                // A non-zero error code during this reconnect fails the upgrade.
                                if (errorCode != 0) {
                                    fail("scan the normal and connect again but failed,the connect errorCode = " + errorCode + " happen " + errorHappen);
                                }
                            }

                            @Override
                            public void onDeviceConnectionStateChanged(int state) {
                                // State 3 restarts the whole upgrade with this instance's
                                // listener, type, path and version. States 2 and 0 only remove
                                // this callback.
                                if (state == 3) {
                                    //restart the OTA NOW
                                    LogSDK.e(TAG , "------------ to OTA again ---------------------");
                                    startOtaUpgrade(mOtaListener, mUpgradeType, mUpgradeDir , mUpgradeVersion);
                                } else if (state == 2 || state == 0) {
                                    if (vb10Service != null) {
                                        vb10Service.setIHealthDeviceCallback(null);
                                    }
                                }
                            }
                        });
                        // The connection is made two seconds after the callback is installed, so
                        // the callback is in place before any state change.
                        new TimeOutUtil().setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                            @Override
                            public void onTimeOut() {
                                vb10Service.ConnectInDFU(device);
                            }
                        }, 2*1000);
                    }
                }
            }
        };
        // wait 3 s, then scan for the device in normal mode
        new TimeOutUtil().setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
            @Override
            public void onTimeOut() {
                ScanUtils.waitForNormal(mContext, listener);
            }
        }, 3*1000);
    }

    /**
     * Handles the link-drop broadcast that follows the reset, and the error broadcasts. Other
     * actions, including the progress action it also registers for, fall to the final else and are
     * ignored.
     */
    private  final  BroadcastReceiver  mOtaUpdateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vb10.bluetooth.state.nonefenda".equals(action)) {
                // Only the first drop starts an OTA scan; later drops return here.
                if (isCutDown) {
                    LogSDK.e("BluetoothGatt" , "---is already cutdown");
                    return;
                }
                LogSDK.e("BluetoothGatt" , "---BROADCAST_BLUETOOTH_STATE_NONE LISTENER+$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                // Wi-Fi is turned off before the scan, as in Upgrade, and flagged so it is turned
                // back on later.
                if (wifiManager.isWifiEnabled()) {
                    wifiChangeByHuman = true;
                    wifiManager.setWifiEnabled(false);
                }
                isCutDown = true;
                // wait 4s, then scan for the device in OTA mode
                new TimeOutUtil().setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                    @Override
                    public void onTimeOut() {
                        // OTA mode is set again before the scan starts.
                        LockUtils.setInOtaMode(true);
                        // A timeout fails the upgrade only if a listener is set; a found device
                        // goes to jumpToOTA.
                        ScanUtils.waitForOTA(mContext, new ScanUtils.OnReadyListener() {
                            @Override
                            public void onTimeOut() {
                                if (mOtaListener != null) {
                                    Log.e(TAG, "waitForDFU onTimeOut()");
                                    fail("scan the OTA device but timeOut");
                                }
                            }

                            @Override
                            public void onReadyGo(BluetoothDevice device) {
                                Log.e(TAG , "onReadyGo()");
                                jumpToOTA(device);
                            }
                        });
                    }
                }, 4*1000);
                return;
            } else if ("com.allo.ota.errorcode".equals(action)) {
                // A broadcast without the extra reads as 0, which fails at once within the first
                // three errors.
                int error = intent.getIntExtra("com.allo.extra.data", 0);
                LogSDK.e(TAG , "error  =============" + error);
                // For example, errors 133, 129 and 133 each schedule a check; a fourth error of
                // any code fails, and a fifth or later is ignored.
                failCount++;
                if (failCount <= 3) {
                    // Only these two codes trigger the delayed check; any other code among the
                    // first three fails at once.
                    if (error == 129 || error == 133) {
                        // wait 2 s, then check whether the device left DFU mode
                        new TimeOutUtil().setOnTimeOutCallBack(new TimeOutUtil.ITimeOutCallBack() {
                            @Override
                            public void onTimeOut() {
                                checkIsJumpOutDFU();
                            }
                        }, 2000);
                        return;
                    } else {
                        fail("Bluetooth is no good , the error code is " +  error);
                        return;
                    }
                } else if (failCount == 4) {
                    fail("DfuBaseService.BROADCAST_ERROR , the progress or the type is 129 or 133");
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    };

    /**
     * unregisterReceiver throws if the receiver was never registered, as on the bootloader-mode
     * path; that exception is swallowed.
     */
    private void clear() {
        if (mOtaUpdateReceiver != null) {
            try {
                mContext.unregisterReceiver(mOtaUpdateReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Default reason; Upgrade overwrites it on timeouts, and only the type 1 branch passes it to
     * fail().
     */
    String failedInfo = "failed in the upgrading";
    /**
     * Restores Wi-Fi, shuts down the service if still in OTA mode, then leaves OTA mode, reports 0
     * percent and a false result, drops the buffers, unregisters the receiver and records the
     * attempt.
     */
    private void fail(String failInfo) {
        LogSDK.e(TAG , "upgrade st failed :" + failInfo);
        if (wifiChangeByHuman) {
            wifiManager.setWifiEnabled(true);
        }
        // onDestroy runs only while OTA mode is still set; OTA mode is cleared right after.
        if (LockUtils.isInOTAMode()) {
            VB10Service vb10Service = VB10Service.getServiceReference();
            if (vb10Service != null) {
                vb10Service.onDestroy();
            }
        }
        LockUtils.setInOtaMode(false);
        mOtaListener.onOtaProgress(0);
        mOtaListener.onOtaResult(false);
        mBufferCode = null;
        mBufferRes = null;
        mBufferBootloader = null;
        clear();

        //now record the upgrade result
        DeviceDB db = DeviceDB.getInStance(mContext);
        // The device is looked up by the MAC saved in preferences; the result is stored only when
        // that device is in the database.
        String mac = SharePreferencesUtils.getString(mContext , SharePreferencesUtils.MAC);
        DeviceInfo info = db.queryDevice(mac);
        VB10UpgradeResult result = new VB10UpgradeResult();
        if (info != null && mContext != null) {
            // The record stores type "2" and result "0", with the failure text, the device's
            // current software version as source and the stored version as target.
            result.upgradeType = "2";
            result.sourceVersion = info.getSoftVersion();
            result.result = "0";
            result.resultInfo = failInfo;
            result.tagetVersion = SharePreferencesUtils.getString(mContext , SharePreferencesUtils.ST_UPGRADE_VERISON);
            UpgradeResultDB.getInStance(mContext).insertUpgradeResult(result);
        }
    }

    /**
     * Same cleanup as fail(), but it reports 100 percent and true and keeps the packet buffers.
     */
    private void success() {
        if (wifiChangeByHuman) {
            wifiManager.setWifiEnabled(true);
        }
        if (LockUtils.isInOTAMode()) {
            VB10Service vb10Service = VB10Service.getServiceReference();
            if (vb10Service != null) {
                vb10Service.onDestroy();
            }
        }
        LockUtils.setInOtaMode(false);
        mOtaListener.onOtaProgress(100);
        mOtaListener.onOtaResult(true);
        clear();

        //now record the upgrade result
        DeviceDB db = DeviceDB.getInStance(mContext);
        String mac = SharePreferencesUtils.getString(mContext , SharePreferencesUtils.MAC);
        DeviceInfo info = db.queryDevice(mac);
        VB10UpgradeResult result = new VB10UpgradeResult();
        if (info != null && mContext != null) {
            result.upgradeType = "2";
            result.sourceVersion = info.getSoftVersion();
            // Result "1" marks success, in the same record layout fail() uses.
            result.result = "1";
            result.resultInfo = "ota upgrade is successful";
            result.tagetVersion = SharePreferencesUtils.getString(mContext , SharePreferencesUtils.ST_UPGRADE_VERISON);
            UpgradeResultDB.getInStance(mContext).insertUpgradeResult(result);
        }
    }
}
