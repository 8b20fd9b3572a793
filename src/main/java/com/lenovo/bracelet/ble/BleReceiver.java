/*
 * Reacts to Bluetooth adapter state broadcasts and two app-defined actions. An adapter change
 * starts a scan, a reconnect request connects to the stored bracelet address, and a sync request
 * starts a data sync through the service's manager. Static timestamps and flags shared with other
 * classes throttle these requests: the last reconnect time, BraceletUtils.lastTrigRefreshTime and
 * HomeFragment.isRefreshing. The sync listener then clears the refreshing flag and uploads today's
 * total steps when needed. It also stores sport and sleep records in BrandDB and posts UI
 * refreshes to the main activity's handler.
 */
package com.lenovo.bracelet.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;

import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.fragment.HomeFragment;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.home.SleepFragment;
import com.lenovo.bracelet.home.StepFragment;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.NetUtils;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.vb10sdk.connection.XwConnection;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BleReceiver extends BroadcastReceiver {
    private static final String TAG = "BleReceiver";

    public static String STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
    public static String ACTION_RECONNECT = "com.lenovo.bracelet.action.ble.BleReceiver.ReConnect";
    public static String ACTION_SYNC_DATA = "com.lenovo.bracelet.action.ble.BleReceiver.SyncData";
    /**
     * Time of the last connect attempt in milliseconds; it starts at 0, so the first reConnect
     * call always passes the 10-second gate.
     */
    static long LastReConnTime;
    /**
     * Starts at 0, so the first onSaveData sees a huge elapsed time and marks an upload as needed.
     */
    public static long LastUploadTotalStep2WeixinTime;
    /**
     * True at start so the first sync uploads the total; it is cleared after a successful upload
     * or when no network is found.
     */
    public static boolean needUpdateRealTimeTotal = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        L.Note(TAG, "BleReceiver" + " onReceive " +  intent.getAction());

        if(intent.getAction().equals(STATE_CHANGED)) {
            // 蓝牙打开 或 关闭
            if(XwConnection.getConnectionState()!= 3 && XwConnection.getConnectionState()!= 1){
                // Reached only when the connection state is neither 3 nor 1; with the adapter off,
                // nothing but a log happens.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    L.i(TAG, STATE_CHANGED + " ");
                    if(BleService.getInstance() != null){
                        BleService.getInstance().scan();
                    }
                } else {
                    L.i(TAG, "BluetoothAdapter disable");
                }
            }
        }
        L.Note(TAG, "XwConnection.getConnectionState()" + "   " +  XwConnection.getConnectionState());

        // If BleService.sdkEnable is true, a reconnect intent matches neither branch and is
        // ignored.
        if(ACTION_RECONNECT.equals(intent.getAction()) && !BleService.sdkEnable){
            reConnect(context);
        }else if(ACTION_SYNC_DATA.equals(intent.getAction())){
            L.i(TAG, "ACTION_SYNC_DATA & getLog");
            // The service's own sync task is launched on every sync intent, even inside the
            // 15-second window below.
            if(BleService.getInstance() != null){
                L.i(TAG, "lunchSyncDataTask");
                BleService.getInstance().lunchSyncDataTask();
            }
            // This check repeats the one in syncData but also gates the weather check. Example:
            // last trigger 10 s ago means both the sync and the weather check are skipped.
            if(System.currentTimeMillis()-BraceletUtils.lastTrigRefreshTime < 15 * 1000){
                //15秒以内刚同步过，忽略
                L.i(TAG, "15s之内刚同步过，忽略此次同步");
            }else {
                syncData();
                L.Note(TAG, "上次刷新时间 weatherMessageRefashTime = " + TimeUtils.sdf_ymdhmsS.format(MainActivity.weatherMessageRefashTime) + ", 下次应该刷新的时间 : " + TimeUtils.sdf_ymdhmsS.format(MainActivity.weatherMessageRefashTime + 1800000L));
                // 1800000 ms is 30 minutes; message 12 is sent only once that long has passed
                // since weatherMessageRefashTime and the activity exists.
                if((MainActivity.weatherMessageRefashTime + 1800000L <= System.currentTimeMillis()) && MainActivity.mMainActivity != null){
                    MainActivity.mMainActivity.mHandler.sendEmptyMessage(12);
                }
            }
        }
    }

    /**
     * Checks run in order: state must be 3, no bracelet update in progress
     * (BleSwUpdate.mUpdating), and the service must exist. Then come the 15-second window and the
     * refreshing-flag rule below.
     */
    public static void syncData(){
        L.Note(TAG, "syncData");
        if(XwConnection.getConnectionState() != 3){
            L.e(TAG , "未连接手环");
        }else if(BleSwUpdate.mUpdating){
            L.e(TAG, "正在升级手环");
        }else if(BleService.getInstance()!= null){
            L.i("BleReceiverSyncData",
                    "isRefreshing = " + HomeFragment.isRefreshing + ", 离上次同步时间 "+(System.currentTimeMillis()-BraceletUtils.lastTrigRefreshTime)/1000 + "秒");

            if(System.currentTimeMillis()-BraceletUtils.lastTrigRefreshTime < 15 * 1000){
                //15秒以内刚同步过，忽略
                L.i(TAG, "15s之内刚同步过，忽略此次同步");
                return;
            }
            // A set refreshing flag blocks a new sync only for 90 s after the last trigger, so a
            // flag left set longer no longer blocks. Example: 40 s since last trigger returns; 120
            // s proceeds with an error log.
            if(HomeFragment.isRefreshing){
                L.i(TAG, "有正在刷新任务");
                if(System.currentTimeMillis()-BraceletUtils.lastTrigRefreshTime < 90 * 1000) {
                    L.i(TAG, "有正在刷新任务，并且间隔时间<90s，忽略掉");
                    return;
                }
                L.e(TAG, "有正在刷新任务，离上次同步间隔时间"+(System.currentTimeMillis()-BraceletUtils.lastTrigRefreshTime)/1000 + "秒");
            }
            L.i("BleReceiverSyncData", "发起一次后台同步数据请求");
            // The listener is set before startSyncData so the results of this sync reach
            // mSyncDataListener.
            BleService.getVBManager().setOnSyncDataListener(mSyncDataListener);
            BleService.getVBManager().startSyncData();
            L.i(TAG, "VBManager startSyncData : " +"isRefreshing = true");
            // The flag and timestamp are set after starting; onSyncResult clears the flag again.
            HomeFragment.isRefreshing = true;
            BraceletUtils.lastTrigRefreshTime = System.currentTimeMillis();
        }else {
            L.e(TAG, "BleService.getInstance is null!");
        }
    }


    /**
     * Skips while BleService is connecting, and otherwise allows at most one attempt per 10
     * seconds.
     */
    public static void reConnect(Context context){
        if(BleService.mConnecting){
            L.i(TAG,"正在连接中，忽略");

        }else if(System.currentTimeMillis()-LastReConnTime >= 10 * 1000){
            // The timestamp is updated before the MAC lookup, so an attempt that returns for lack
            // of a MAC still counts. Example: a call at 0 s with no MAC returns; a call at 5 s is
            // silently ignored.
            LastReConnTime = System.currentTimeMillis();
            L.i(TAG,"发起连接，@ " + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis()));
            // The MAC is cached in DeviceStatus; when absent it is read from UserData under
            // bandMac and cached, and if that is also null nothing is connected.
            if (DeviceStatus.deviceMac == null){
                L.i(TAG,"DeviceStatus存储的"+"Mac为null");
                String deviceMac = UserData.get(context, UserFiled.bandMac, null);
                if(deviceMac == null){
                    L.i(TAG,"sp "+"存储的"+"Mac为null");
                    return;
                }
                DeviceStatus.deviceMac = deviceMac;
            }
            // Connects only when the state is neither 3 nor 1, the same condition used for
            // scanning.
            if(XwConnection.getConnectionState()!= 3 && XwConnection.getConnectionState()!= 1){
                L.i(TAG, "尝试直接连接连接已绑定的设备 ： " + DeviceStatus.deviceMac);
                if(BleService.getInstance()!=null){
                    BleService.getInstance().connect(DeviceStatus.deviceMac);
                }else {
                    L.i(TAG, "bleService is null");
                }
            }else {
                L.i(TAG, "已连接，忽略掉该操作。");
            }
        }
    }

    /**
     * Each runnable is posted to the main activity's handler, so fragment updates run on that
     * handler's thread. This one reads StepFragment.mCurrentStep when it runs, not when posted.
     */
    static Runnable setStepValueRunnable = new Runnable() {
        @Override
        public void run() {
            StepFragment.instance.setStepValue(StepFragment.mCurrentStep);
        }
    };

    static Runnable stepFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            StepFragment.instance.initData();
        }
    };

    static Runnable sleepFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            SleepFragment.instance.initData();
        }
    };

    /**
     * Receives the manager's callbacks for syncs started in syncData.
     */
    static OnSyncDataListener mSyncDataListener = new OnSyncDataListener() {
        @Override
        public void onSyncResult(int arg0) {
            L.Note("BleReceiverSyncData", "onSyncResult:" + arg0);
            AppUtils.noteLog("onSyncResult:" + arg0, "SyncData");
            // Clearing the flag lets the next syncData proceed without waiting for the 90-second
            // rule.
            HomeFragment.isRefreshing = false;
            if(MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHomeFragment != null){
                MainActivity.mMainActivity.mHomeFragment.stopRefresh();
            }else {
                L.i("BleReceiverSyncData", "mHomeFragment is null , cannot stopRefresh");
            }
        }

        @Override
        public void onSyncProgress(int arg0) {
            L.Note("BleReceiverSyncData", "onSyncProgress:" + arg0);
            AppUtils.noteLog("onSyncProgress:" + arg0, "SyncData");
        }

        @Override
        public void onSaveData(final int totalSteps, List<SportData> arg0, List<SleepData> arg1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            L.Note("BleReceiverSyncData", "onSaveData callback: " + DeviceStatus.deviceMac + ", totalSteps = " + totalSteps);
            L.Note(TAG, "LastUploadTotalStep2WeixinTime : " + sdf.format(LastUploadTotalStep2WeixinTime));
            long lastUpdateTota2WeixinDuration = System.currentTimeMillis() - LastUploadTotalStep2WeixinTime;
            // 10 * 60 * 1000 = 600000 ms. Once ten minutes have passed since the last upload or
            // skip, an upload is forced again even if the flag was cleared.
            if(lastUpdateTota2WeixinDuration > 10 * 60 * 1000){
                needUpdateRealTimeTotal = true;
            }
            if(needUpdateRealTimeTotal){
                int netType = NetUtils.getNetType(VBApp.appContext);
                // Network type 0 is handled as no network. The flag is cleared and the time
                // stamped, so no upload is tried for another ten minutes.
                if(NetUtils.getNetType(VBApp.appContext) == 0){
                    L.Note(TAG, "需要上传总步数 , 但没有网络, 取消此次任务");
                    needUpdateRealTimeTotal = false;
                    LastUploadTotalStep2WeixinTime = System.currentTimeMillis();
                }else {
                    L.Note(TAG, "需要上传, 总步数: " + totalSteps + " , 网络类型 : " + NetUtils.getNetTypeString(netType));
                    // Uploads today's day tag with the step total and two zero float values; the
                    // result arrives asynchronously in onResult.
                    NetRequest.uploadSportData(VBApp.appContext, TimeTools.getDayTag(System.currentTimeMillis()), totalSteps, 0f, 0f,new HttpAsynTask.HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            // Only a non-null response with retcode "10000" clears the flag. Any
                            // other result leaves it true, so the next onSaveData tries again.
                            if(httpBaseRespone != null && "10000".equalsIgnoreCase(httpBaseRespone.getRetcode())){
                                L.Note(TAG, "后台上传总步数成功 !");
                                needUpdateRealTimeTotal = false;
                                LastUploadTotalStep2WeixinTime = System.currentTimeMillis();
                            }else {
                                L.Note(TAG, "后台上传总步数失败 ! 接着会再次尝试上传!");
                            }
                        }
                    });
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("totalSteps = " + totalSteps + "\n");
            sb.append(sdf.format(System.currentTimeMillis()) + "\n后台同步 onSaveData callback: " + DeviceStatus.deviceMac + ", totalSteps = " + totalSteps);
            String dataStr;
            // Set before posting because setStepValueRunnable reads this field when it runs.
            StepFragment.mCurrentStep = totalSteps;
            if(StepFragment.instance != null){
                if(MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                    MainActivity.mMainActivity.mHandler.post(setStepValueRunnable);
                }
                L.i("BleReceiverSyncData", "setStepValue(totalSteps) " + totalSteps);
            }
            if(arg0 != null && arg0.size() > 0){
                L.d("BleReceiverSyncData", "onSaveData SportData.size:" + arg0.size());
                // Records are keyed by their time; put replaces an earlier record with the same
                // time, so the later one wins.
                LongSparseArray<Integer> data = new LongSparseArray<>();
                for (SportData sportData : arg0) {
                    data.put(sportData.getTime(), sportData.getSteps());
                    dataStr = "\nSteps:" + sportData.getSteps() + ", Time:" + sdf.format(sportData.getTime()) + ", Distance:" + sportData.getDistance() + ", KCal:" + sportData.getKCal();
                    sb.append(dataStr);
                }
                // All records of this callback are inserted in one call after the loop.
                BrandDB.getInstance(VBApp.appContext).insertStepData(data);

                if(StepFragment.instance != null){
                    if(MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                        MainActivity.mMainActivity.mHandler.post(stepFragmentRunnable);
                    }
                }
            }
            if(arg1 != null && arg1.size() > 0){
                SimpleDateFormat sdf_2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                L.d("BleReceiverSyncData", "onSaveData SleepData.size:" + arg1.size());
                final LongSparseArray<Integer> data = new LongSparseArray<>();
                for (SleepData sleepData : arg1) {
                    dataStr = "\nsleepData:" + sleepData.getSleepData()+ " time:" + sleepData.getTime() + " hm " + sdf.format(sleepData.getTime())
                            + " DataType:" + sleepData.getSleepDataType();

                    sb.append(dataStr);
                    L.d("BleReceiverSyncData", dataStr);
                    // append is fast when times arrive in increasing order, and otherwise behaves
                    // like put.
                    data.append(sleepData.getTime() , sleepData.getSleepData());
                }
                BrandDB.getInstance(VBApp.appContext).insertSleepData(data);

                if(SleepFragment.instance != null){
                    if(MainActivity.mMainActivity != null && MainActivity.mMainActivity.mHandler != null) {
                        MainActivity.mMainActivity.mHandler.post(sleepFragmentRunnable);
                    }
                }
            }
            // sb gathers the total and every record line, written both to the log and to the
            // SyncData note log.
            L.Note("BleReceiverSyncData", "" + sb.toString());
            AppUtils.noteLog(sb.toString(), "SyncData");
        }
    };
}
