/*
 * Checks the band's Bluetooth and firmware versions against release records from the server and
 * acts when the server has a newer one. run() refreshes the shared WifiMonitor.mContext, reads the
 * band's MAC and DeviceInfo, and sends one version request per type. Each response goes to a
 * listener from initGetVersionListener2, which compares the first server release with the band's
 * version and stores the release fields and a hasNewRelease flag in the UserFiled.sp_users
 * preferences. When the server is newer, the listener removes stale package files and downloads
 * the package if it is not on disk, then reads the band's battery and asks MainActivity to show
 * its update dialog if the level is above BraceletUtils.vbBatteryLevel.
 * AboutManager.firewareCallback is told when no update applies or a newer firmware is found;
 * mDeviceInfo and the cached preferences are shared by every listener of an instance, and
 * initGetVersionListener is a simpler variant that stores any release without comparing.
 */
package com.lenovo.bracelet.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest.VersionType;
import com.lenovo.bracelet.net.model.FwVersionReleaseNote;
import com.lenovo.bracelet.net.model.FwVersionReleaseRet;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.lenovoabout.api.AboutManager;
import com.lenovo.vb10sdk.connection.XwConnection;

import java.util.List;

/**
 * WifiMonitor.r2 holds one instance that onReceive posts after each broadcast, so these fields
 * outlive each run and are shared with listeners still waiting for their responses.
 */
class VersionCheckTask implements Runnable {

    /**
     * Set by newGetVersion before the requests go out and read by each listener when its response
     * arrives; a newer run overwrites it for any listener still pending.
     */
    DeviceInfo mDeviceInfo;
    /**
     * Cached by getSp(). The firmware branch of initGetVersionListener2 reads this field directly,
     * which works because getSp() has already been called earlier in that same callback.
     */
    SharedPreferences sharedPreferences;

    /**
     * Entry point when the handler runs the posted task; all work happens on that handler's thread
     * until the requests are handed off.
     */
    @Override
    public void run() {
        // Refreshes the shared context that the version requests and the WifiMonitor file helpers
        // below are given.
        WifiMonitor.mContext = VBApp.appContext;
        newGetVersion();
    }

    /**
     * Opens the UserFiled.sp_users file in private mode on first use and then reuses it, so both
     * listeners and the timestamp write use the same preferences object.
     */
    final SharedPreferences getSp() {
        if (sharedPreferences == null) {
            sharedPreferences = VBApp.appContext.getSharedPreferences(
                    UserFiled.sp_users, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 固件版本检查和蓝牙版本检查<br>
     * <br>
     * 1.获取本地版本. <br>
     * 2.http访问服务器，获取信息. <br>
     * 4.判断服务器是否有新版本. 并持久化<br>
     * 5.如果需要下载，下载最新版本.
     */
    private void newGetVersion() {
        // The MAC is captured once for both requests, although the chained firmware request inside
        // a listener reads DeviceStatus.deviceMac again. The Bluetooth request is sent first and
        // the firmware request right after it, each with its own listener; neither waits for the
        // other's response.
        final String macAddr = DeviceStatus.deviceMac;
        L.Note("mWifiMonitor", "newGetVersion , "
                + "DeviceStatus.deviceMac = " + DeviceStatus.deviceMac);
        // With no band MAC recorded, the run returns before anything is written, so lasCheckTime
        // keeps its previous value.
        if (TextUtils.isEmpty(macAddr)) {
            return;
        }
        // 记录最后一次检查版本的时间
        getSp().edit().putLong("lasCheckTime", System.currentTimeMillis())
                .commit();

        // Read after lasCheckTime is committed, so a run that gets no device info still counts as
        // a check. The field is assigned even when the result is null.
        mDeviceInfo = BleService.getVBManager().getDeviceInfo();
        // 也 就是本地蓝牙版本
        if (mDeviceInfo == null) {
            // Null device info stops the run before any request, since there are no local versions
            // to compare with.
            L.w("mWifiMonitor", "deviceInfo == null ");
            return;
        } else {
            L.Note("mWifiMonitor", "deviceInfo = " + mDeviceInfo);
        }

        // 获取蓝牙版本
        NetRequest.getVersion(WifiMonitor.mContext,
                NetRequest.VersionType.BT_VERISON, macAddr,
                initGetVersionListener2(NetRequest.VersionType.BT_VERISON));
        // 获取固件版本
        NetRequest.getVersion(WifiMonitor.mContext,
                NetRequest.VersionType.DEVICE_VERSION, macAddr,
                initGetVersionListener2(NetRequest.VersionType.DEVICE_VERSION));
    }

    /**
     * Builds the response handler for one version type. An accepted response is compared with the
     * band's version from mDeviceInfo. A newer server release is staged in the editor, committed
     * together with hasNewRelease true, and then either downloaded or, when a package with a large
     * enough name is already on disk, offered for installation straight away.
     */
    HttpAsynTask.HttpResultListener initGetVersionListener2(final NetRequest.VersionType type) {
        return new HttpAsynTask.HttpResultListener() {
            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                // Only a non-null response whose retcode is 10000, in any letter case, is
                // processed; anything else goes to the final else branch, which reports
                // onNoUpdate.
                if (httpBaseRespone != null
                        && httpBaseRespone.getRetcode().equalsIgnoreCase(
                        "10000")) {
                    L.i("mWifiMonitor", "getVersion : "
                            + httpBaseRespone.toString());

                    String retString = httpBaseRespone.getRetstring();

                    // An empty retString, or a list with nothing between its first and last
                    // characters, ends the callback silently: no preference change, no callback
                    // and no download.
                    if (!TextUtils.isEmpty(retString)) {
                        String tmp = retString.trim();
                        // The first and last characters are dropped only to test for an empty
                        // list: for "[]" rs is empty and nothing happens, while "[{...}]" leaves
                        // the object text and parsing goes ahead.
                        String rs = tmp.substring(1, tmp.length() - 1);
                        if (!TextUtils.isEmpty(rs)) {
                            L.i("mWifiMonitor", "解析retString");
                            // Parses the whole retString, not rs, as a JSON array of releases;
                            // only the element at index 0 is used from here on.
                            List<FwVersionReleaseRet> mFwVersionReleaseRet = BraceletUtils.gson
                                    .fromJson(
                                            retString,
                                            new TypeToken<List<FwVersionReleaseRet>>() {
                                            }.getType());

                            // Logs only the first release; any further elements in the array are
                            // ignored throughout.
                            L.i("mWifiMonitor",
                                    ""
                                            + mFwVersionReleaseRet.get(0)
                                            .toString());

                            // 准备持久化版本数据
                            SharedPreferences.Editor editor = getSp().edit();
                            // Bluetooth branch. When the band is not behind, it clears the flag,
                            // chains a firmware request and returns. Otherwise it stages the
                            // updateBt fields and falls through to the shared commit.
                            if (type == VersionType.BT_VERISON) {

                                L.Note("mWifiMonitor", "服务器版本 : "
                                        + mFwVersionReleaseRet.get(0).version
                                        + ", 手环版本 : "
                                        + mDeviceInfo.getBtVersion());

                                // A band that reported no Bluetooth version ends the callback
                                // before any preference is written.
                                if (TextUtils.isEmpty(mDeviceInfo.getBtVersion())) {
                                    L.Note(
                                            "mWifiMonitor",
                                            "获取本地版本异常!!! BtVersion: "
                                                    + mDeviceInfo.getBtVersion());
                                    return;
                                }

                                if (mDeviceInfo.getBtVersion() == null) {
                                    Exception exception = new Exception(
                                            "mWifiMonitor onResult() mDeviceInfo.getBtVersion() = null");
                                    exception.printStackTrace();
                                    return;
                                }

                                // Both sides are upper-cased and compared as plain strings,
                                // character by character, not as numbers. Example: band "V1.2"
                                // against server "v1.3" gives '2' < '3', a negative result, so the
                                // newer release is stored; equal strings give 0 and count as up to
                                // date.
                                if (mDeviceInfo.getBtVersion().toUpperCase()
                                        .compareToIgnoreCase(
                                                mFwVersionReleaseRet.get(0).version
                                                        .toUpperCase()) >= 0) {
                                    // 本地版本不低于服务器版本
                                    L.Note("mWifiMonitor", "本地蓝牙版本不低于服务器版本!!!");
                                    // Clears the flag only in this up-to-date case; the firmware
                                    // check reads it later to decide whether onNoUpdate is sent.
                                    editor.putBoolean(UserFiled.hasNewRelease,
                                            false);
                                    // Committed here because the return below skips the shared
                                    // commit. The request that follows sends a second firmware
                                    // check with a fresh listener, in addition to the one
                                    // newGetVersion already sent.
                                    editor.commit();
                                    // 检查固件升级
                                    NetRequest
                                            .getVersion(
                                                    WifiMonitor.mContext,
                                                    NetRequest.VersionType.DEVICE_VERSION,
                                                    DeviceStatus.deviceMac,
                                                    initGetVersionListener2(NetRequest.VersionType.DEVICE_VERSION));
                                    // Nothing after this point runs for an up-to-date Bluetooth
                                    // version, so no download and no dialog start for that type.
                                    return;
                                }
                                // 服务器版本比本地高时执行下面的持久化
                                editor.putString(UserFiled.updateBtVersion,
                                        mFwVersionReleaseRet.get(0).version);
                                // These staged values reach disk only at the shared commit below,
                                // together with hasNewRelease true. The firmware branch later
                                // reads updateBtVersion from the committed preferences.
                                editor.putString(UserFiled.updateBtUrl,
                                        mFwVersionReleaseRet.get(0).url);
                                editor.putString(UserFiled.updateBtNote,
                                        mFwVersionReleaseRet.get(0).note);
                                editor.putString(UserFiled.updateBtMd5,
                                        mFwVersionReleaseRet.get(0).md5);
                                // The md5 is stored here and also passed to the download request
                                // further down.
                                L.i(
                                        "mWifiMonitor",
                                        "updateBtMd5 : "
                                                + mFwVersionReleaseRet.get(0).md5);
                            } else if (type == VersionType.DEVICE_VERSION) {
                                // Firmware branch. An empty local soft version ends the callback
                                // without writing anything.
                                if (TextUtils.isEmpty(mDeviceInfo
                                        .getSoftVersion())) {
                                    L.Note(
                                            "mWifiMonitor",
                                            "获取本地版本异常!!! getSoftVersion:"
                                                    + mDeviceInfo.getSoftVersion());
                                    return;
                                }

                                L.Note("mWifiMonitor", "服务器版本 : "
                                        + mFwVersionReleaseRet.get(0).version
                                        .trim().toUpperCase()
                                        + ", 手环版本 : "
                                        + mDeviceInfo.getSoftVersion().trim()
                                        .toUpperCase());
                                // Same string comparison as in the Bluetooth branch, but each side
                                // is trimmed first, so spaces around either version do not change
                                // the result.
                                if (mDeviceInfo.getSoftVersion().trim()
                                        .toUpperCase()
                                        .compareToIgnoreCase(
                                                mFwVersionReleaseRet.get(0).version
                                                        .trim().toUpperCase()) >= 0) {
                                    L.Note("mWifiMonitor", "本地主控版本不低于服务器版本!!!");
                                    // Reads the committed flag through the cached field. False
                                    // means no newer Bluetooth release is recorded, for example
                                    // after the up-to-date Bluetooth path above, and only then is
                                    // onNoUpdate sent; true suppresses it. The value therefore
                                    // depends on which version response was handled before this
                                    // one.
                                    boolean hasNewRelease = sharedPreferences
                                            .getBoolean(UserFiled.hasNewRelease,
                                                    false);
                                    L.i("mWifiMonitor",
                                            "hasNewRelease = " + hasNewRelease);
                                    if (!hasNewRelease) { // 无新版本
                                        L.i("mWifiMonitor", "已是最新版本!");
                                        if (AboutManager.firewareCallback != null) {
                                            AboutManager.firewareCallback.onNoUpdate();
                                        }
                                    }
                                    // Returns without committing, so updateFw fields stored by an
                                    // earlier newer release stay on disk unchanged.
                                    return;
                                } else {


                                    // 服务器版本比本地高时执行下面的持久化
                                    editor.putString(UserFiled.updateFwVersion,
                                            mFwVersionReleaseRet.get(0).version);
                                    // Staged only; the shared commit below writes them together
                                    // with hasNewRelease true.
                                    editor.putString(UserFiled.updateFwUrl,
                                            mFwVersionReleaseRet.get(0).url);
                                    editor.putString(UserFiled.updateFwNote,
                                            mFwVersionReleaseRet.get(0).note);
                                    editor.putString(UserFiled.updateFwMd5,
                                            mFwVersionReleaseRet.get(0).md5);
                                    // Runs only when a firmware callback is registered. The staged
                                    // updateFw values are committed further down whether or not
                                    // this block runs.
                                    if (AboutManager.firewareCallback != null) {
                                        // Editor changes are not visible until commit, so the
                                        // firmware version is taken from the release itself. The
                                        // Bluetooth version read below is the previously committed
                                        // one, or the band's own when none exists.
                                        String lastVersion = mFwVersionReleaseRet.get(0).version;
                                        String btVersion = sharedPreferences.getString(
                                                UserFiled.updateBtVersion,
                                                mDeviceInfo.getBtVersion() == null ? null
                                                        : mDeviceInfo.getBtVersion().toUpperCase());
                                        L.Note("mWifiMonitor", "fwVersion = " + lastVersion
                                                + ", btVersion = " + btVersion);
                                        // The combined label is reported only when a Bluetooth
                                        // version is known, and the first character of that
                                        // version is dropped. Example: firmware "F0203" and
                                        // Bluetooth "V0105" give "F0203B0105".
                                        if (!TextUtils.isEmpty(btVersion)) {
                                            AboutManager.firewareCallback.onHasNewVersion(
                                                    lastVersion + "B" + btVersion.substring(1, btVersion.length()));
                                        }
                                    }
                                }
                            }

                            // Shared commit for both newer-release paths; every early return above
                            // skips it.
                            editor.putBoolean(UserFiled.hasNewRelease, true);
                            editor.commit();

                            // The release note text is parsed as JSON into FwVersionReleaseNote
                            // and used only for the log line below.
                            FwVersionReleaseNote mFwVersionReleaseNote = BraceletUtils.gson
                                    .fromJson(
                                            mFwVersionReleaseRet.get(0).note,
                                            FwVersionReleaseNote.class);
                            L
                                    .i("mWifiMonitor", ""
                                            + mFwVersionReleaseNote);

                            // 判定是否要下载蓝牙升级文件
                            if (type == VersionType.BT_VERISON) {
                                // checkNeedDownUpdateFile compares the largest .hex file name on
                                // disk with the server version. A name at least as large means the
                                // package is already there and no download is needed.
                                boolean needDownUpdateFile = WifiMonitor
                                        .checkNeedDownUpdateFile(
                                                WifiMonitor.mContext,
                                                NetRequest.VersionType.BT_VERISON,
                                                mFwVersionReleaseRet.get(0).version);
                                L.i("mWifiMonitor",
                                        "needDownUpdateFile = "
                                                + needDownUpdateFile);

                                // Every .hex package and every .tmp file in the download folder is
                                // removed before the new package is requested.
                                if (needDownUpdateFile) {
                                    // 删除老文件
                                    WifiMonitor.deleteOldFile(
                                            WifiMonitor.mContext,
                                            NetRequest.VersionType.BT_VERISON);
                                    WifiMonitor.deleteTempFile(WifiMonitor.mContext);
                                    // 下载蓝牙升级文件
                                    NetRequest
                                            .downloadUpdateFile(
                                                    WifiMonitor.mContext,
                                                    mFwVersionReleaseRet.get(0).url,
                                                    mFwVersionReleaseRet.get(0).version,
                                                    NetRequest.VersionType.BT_VERISON,
                                                    mFwVersionReleaseRet.get(0).md5,
                                                    new NetRequest.DownloadUpdateFileListener() {
                                                        // After a successful download, the dialog is offered
                                                        // only when the connection state reads 3 and the
                                                        // band then reports enough battery.
                                                        @Override
                                                        public void onDownloadSuccess() {
                                                            L.Note("mWifiMonitor",
                                                                    "下载升级文件成功, 检测电量尝试升级");
                                                            // With any other connection state, nothing is
                                                            // requested and no dialog is shown. The next check
                                                            // finds the package on disk and takes the
                                                            // no-download path instead.
                                                            if (XwConnection.getConnectionState() == 3) {
                                                                BleService
                                                                        .getVBManager()
                                                                        .getDevicePower(
                                                                                new IDevicePowerCallBack() {
                                                                                    @Override
                                                                                    public void onDevicePowerReceived(
                                                                                            int vbBatteryLevel) {
                                                                                        L
                                                                                                .i("mWifiMonitor",
                                                                                                        "连接上手环 ，"
                                                                                                                + " 获取电量："
                                                                                                                + vbBatteryLevel
                                                                                                                + ", 设置的升级阀值:"
                                                                                                                + BraceletUtils.vbBatteryLevel);
                                                                                        // Battery must be strictly above
                                                                                        // BraceletUtils.vbBatteryLevel and MainActivity must
                                                                                        // exist. An open about activity is finished before
                                                                                        // the dialog is requested.
                                                                                        if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                                                && MainActivity.mMainActivity != null) {
                                                                                            if (AboutManager.aboutActivity != null) {
                                                                                                AboutManager.aboutActivity.finish();
                                                                                            }
                                                                                            MainActivity.mMainActivity
                                                                                                    .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                                        }
                                                                                    }
                                                                                });
                                                            }
                                                        }

                                                        // A failed download does nothing here. The next
                                                        // check decides again from the files on disk.
                                                        @Override
                                                        public void onDownloadFailed() {

                                                        }
                                                    });
                                } else {// 如果不需要下载，直接弹出升级提示框
                                    // 检测手环电量
                                    if (XwConnection.getConnectionState() == 3) {
                                        // The package is already on disk, so the battery check and
                                        // dialog run right away, under the same state-3 and
                                        // threshold conditions as after a download.
                                        BleService.getVBManager()
                                                .getDevicePower(
                                                        new IDevicePowerCallBack() {

                                                            @Override
                                                            public void onDevicePowerReceived(
                                                                    int vbBatteryLevel) {
                                                                L
                                                                        .i("mWifiMonitor",
                                                                                "连接上手环 ，"
                                                                                        + " 获取电量："
                                                                                        + vbBatteryLevel);
                                                                // Same gate as after a download: a reading equal to
                                                                // the threshold, or a missing MainActivity, shows
                                                                // nothing.
                                                                if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                        && MainActivity.mMainActivity != null) {
                                                                    if (AboutManager.aboutActivity != null) {
                                                                        AboutManager.aboutActivity.finish();
                                                                    }
                                                                    MainActivity.mMainActivity
                                                                            .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            } else if (type == VersionType.DEVICE_VERSION) {

                                // 判定是否要下载固件升级文件
                                boolean needDownUpdateFile = WifiMonitor
                                        .checkNeedDownUpdateFile(
                                                WifiMonitor.mContext,
                                                NetRequest.VersionType.DEVICE_VERSION,
                                                mFwVersionReleaseRet.get(0).version);
                                L.i("mWifiMonitor",
                                        "needDownUpdateFile = "
                                                + needDownUpdateFile);

                                // For firmware, the largest .bin file name decides. When a
                                // download is needed, .bin packages and .tmp files are deleted
                                // first.
                                if (needDownUpdateFile) {
                                    // 删除老文件
                                    WifiMonitor.deleteOldFile(
                                            WifiMonitor.mContext,
                                            NetRequest.VersionType.DEVICE_VERSION);
                                    WifiMonitor.deleteTempFile(WifiMonitor.mContext);
                                    // 下载固件升级文件
                                    NetRequest
                                            .downloadUpdateFile(
                                                    WifiMonitor.mContext,
                                                    mFwVersionReleaseRet.get(0).url,
                                                    mFwVersionReleaseRet.get(0).version,
                                                    NetRequest.VersionType.DEVICE_VERSION,
                                                    mFwVersionReleaseRet.get(0).md5,
                                                    new NetRequest.DownloadUpdateFileListener() {
                                                        // Same success handling as the Bluetooth download:
                                                        // connection state 3, then a battery reading above
                                                        // the threshold, then the dialog.
                                                        @Override
                                                        public void onDownloadSuccess() {
                                                            L.Note("mWifiMonitor",
                                                                    "下载升级文件成功, 检测电量尝试升级");

                                                            if (XwConnection.getConnectionState() == 3) {
                                                                BleService
                                                                        .getVBManager()
                                                                        .getDevicePower(
                                                                                new IDevicePowerCallBack() {
                                                                                    @Override
                                                                                    public void onDevicePowerReceived(
                                                                                            int vbBatteryLevel) {
                                                                                        L
                                                                                                .i("mWifiMonitor",
                                                                                                        "连接上手环 ，"
                                                                                                                + " 获取电量："
                                                                                                                + vbBatteryLevel);
                                                                                        // Any open about activity is finished before the
                                                                                        // dialog, as in the Bluetooth paths.
                                                                                        if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                                                && MainActivity.mMainActivity != null) {
                                                                                            if (AboutManager.aboutActivity != null) {
                                                                                                AboutManager.aboutActivity.finish();
                                                                                            }
                                                                                            MainActivity.mMainActivity
                                                                                                    .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                                        }
                                                                                    }
                                                                                });
                                                            }
                                                        }

                                                        // A failed firmware download is likewise ignored
                                                        // until the next check.
                                                        @Override
                                                        public void onDownloadFailed() {

                                                        }
                                                    });
                                } else {// 如果不需要下载，直接弹出升级提示框
                                    // 检测手环电量
                                    if (XwConnection.getConnectionState() == 3) {
                                        // Firmware package already present: the dialog is offered
                                        // at once if the band is in state 3 and has enough
                                        // battery.
                                        BleService.getVBManager()
                                                .getDevicePower(
                                                        new IDevicePowerCallBack() {

                                                            @Override
                                                            public void onDevicePowerReceived(
                                                                    int vbBatteryLevel) {
                                                                L
                                                                        .i("mWifiMonitor",
                                                                                "连接上手环 ，"
                                                                                        + " 获取电量："
                                                                                        + vbBatteryLevel);
                                                                if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                        && MainActivity.mMainActivity != null) {
                                                                    if (AboutManager.aboutActivity != null) {
                                                                        AboutManager.aboutActivity.finish();
                                                                    }
                                                                    MainActivity.mMainActivity
                                                                            .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Also reached for Bluetooth responses, so a failed Bluetooth request alone
                    // reports onNoUpdate, even if the firmware response later reports a new
                    // version.
                    if (AboutManager.firewareCallback != null) {
                        AboutManager.firewareCallback.onNoUpdate();
                    }
                    return;

                }
            }
        };
    }

    /**
     * 固件版本检查和蓝牙检查.<br>
     * <br>
     * 1.获取本地版本. <br>
     * 2.http访问服务器，获取信息. <br>
     * 4.判断服务器是否有新版本. 并持久化<br>
     * 5.如果需要下载，下载最新版本.
     */
    HttpAsynTask.HttpResultListener initGetVersionListener(final NetRequest.VersionType type) {
        // Older handler. It accepts any non-null response whatever its retcode and stores the
        // first release's fields with hasNewRelease true, without comparing them to the band's
        // versions. It sends no AboutManager callbacks and finishes no about activity. Its
        // Bluetooth download passes no listener, so only the firmware path goes on to the battery
        // check and dialog.
        return new HttpAsynTask.HttpResultListener() {

            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                // A null response ends the callback with no effect; unlike
                // initGetVersionListener2, no onNoUpdate is sent.
                if (httpBaseRespone != null) {
                    L.i("mWifiMonitor", "getVersion : "
                            + httpBaseRespone.toString());

                    // The retcode is not checked, so an error response with a non-empty list body
                    // is handled like a success.
                    String retString = httpBaseRespone.getRetstring();

                    if (!TextUtils.isEmpty(retString)) {
                        String tmp = retString.trim();
                        // Same empty-list test as in initGetVersionListener2: "[]" leaves an empty
                        // rs and nothing is stored.
                        String rs = tmp.substring(1, tmp.length() - 1);
                        if (!TextUtils.isEmpty(rs)) {
                            L.i("mWifiMonitor", "解析retString");
                            // Parses the full string; only the release at index 0 is used below.
                            List<FwVersionReleaseRet> mFwVersionReleaseRet = BraceletUtils.gson
                                    .fromJson(
                                            retString,
                                            new TypeToken<List<FwVersionReleaseRet>>() {
                                            }.getType());

                            L.i("mWifiMonitor",
                                    ""
                                            + mFwVersionReleaseRet.get(0)
                                            .toString());

                            // 持久化版本数据
                            SharedPreferences.Editor editor = getSp().edit();
                            // Values are written for whichever type was requested, even when the
                            // band already runs that version.
                            if (type == VersionType.BT_VERISON) {
                                editor.putString(UserFiled.updateBtVersion,
                                        mFwVersionReleaseRet.get(0).version);
                                editor.putString(UserFiled.updateBtUrl,
                                        mFwVersionReleaseRet.get(0).url);
                                editor.putString(UserFiled.updateBtNote,
                                        mFwVersionReleaseRet.get(0).note);
                                editor.putString(UserFiled.updateBtMd5,
                                        mFwVersionReleaseRet.get(0).md5);
                                L.i("mWifiMonitor", "updateBtMd5 : "
                                        + mFwVersionReleaseRet.get(0).md5);
                            } else if (type == VersionType.DEVICE_VERSION) {
                                editor.putString(UserFiled.updateFwVersion,
                                        mFwVersionReleaseRet.get(0).version);
                                editor.putString(UserFiled.updateFwUrl,
                                        mFwVersionReleaseRet.get(0).url);
                                editor.putString(UserFiled.updateFwNote,
                                        mFwVersionReleaseRet.get(0).note);
                                editor.putString(UserFiled.updateFwMd5,
                                        mFwVersionReleaseRet.get(0).md5);
                            }
                            // hasNewRelease is set true on every parsed response of either type,
                            // and committed in the same step as the version fields.
                            editor.putBoolean(UserFiled.hasNewRelease, true);
                            editor.commit();
                            // The note is parsed only for logging, as in initGetVersionListener2.
                            FwVersionReleaseNote mFwVersionReleaseNote = BraceletUtils.gson
                                    .fromJson(
                                            mFwVersionReleaseRet.get(0).note,
                                            FwVersionReleaseNote.class);
                            L
                                    .i("mWifiMonitor", ""
                                            + mFwVersionReleaseNote);

                            // 判定是否要下载蓝牙升级文件
                            if (type == VersionType.BT_VERISON) {
                                // The download decision uses the same file-name comparison against
                                // the .hex packages on disk.
                                boolean needDownUpdateFile = WifiMonitor
                                        .checkNeedDownUpdateFile(
                                                WifiMonitor.mContext,
                                                NetRequest.VersionType.BT_VERISON,
                                                mFwVersionReleaseRet.get(0).version);
                                L.i("mWifiMonitor",
                                        "needDownUpdateFile = "
                                                + needDownUpdateFile);

                                // Old .hex and .tmp files go first. The download starts with a
                                // null listener, so its outcome triggers nothing here and no
                                // dialog follows a Bluetooth download.
                                if (needDownUpdateFile) {
                                    // 删除老文件
                                    WifiMonitor.deleteOldFile(
                                            WifiMonitor.mContext,
                                            NetRequest.VersionType.BT_VERISON);
                                    WifiMonitor.deleteTempFile(WifiMonitor.mContext);
                                    // 下载蓝牙升级文件
                                    NetRequest.downloadUpdateFile(
                                            WifiMonitor.mContext,
                                            mFwVersionReleaseRet.get(0).url,
                                            mFwVersionReleaseRet.get(0).version,
                                            NetRequest.VersionType.BT_VERISON,
                                            mFwVersionReleaseRet.get(0).md5,
                                            null);
                                }
                            } else if (type == VersionType.DEVICE_VERSION) {

                                // 判定是否要下载固件升级文件
                                boolean needDownUpdateFile = WifiMonitor
                                        .checkNeedDownUpdateFile(
                                                WifiMonitor.mContext,
                                                NetRequest.VersionType.DEVICE_VERSION,
                                                mFwVersionReleaseRet.get(0).version);
                                L.i("mWifiMonitor",
                                        "needDownUpdateFile = "
                                                + needDownUpdateFile);

                                // Works like the firmware path of initGetVersionListener2, except
                                // that no about activity is finished before the dialog.
                                if (needDownUpdateFile) {
                                    // 删除老文件
                                    WifiMonitor.deleteOldFile(
                                            WifiMonitor.mContext,
                                            NetRequest.VersionType.DEVICE_VERSION);
                                    WifiMonitor.deleteTempFile(WifiMonitor.mContext);
                                    // 下载固件升级文件
                                    NetRequest
                                            .downloadUpdateFile(
                                                    WifiMonitor.mContext,
                                                    mFwVersionReleaseRet.get(0).url,
                                                    mFwVersionReleaseRet.get(0).version,
                                                    NetRequest.VersionType.DEVICE_VERSION,
                                                    mFwVersionReleaseRet.get(0).md5,
                                                    new NetRequest.DownloadUpdateFileListener() {
                                                        @Override
                                                        public void onDownloadSuccess() {
                                                            L.Note("mWifiMonitor",
                                                                    "下载升级文件成功, 检测电量尝试升级");

                                                            // The dialog follows a download only when the
                                                            // connection state reads 3.
                                                            if (XwConnection.getConnectionState() == 3) {
                                                                BleService
                                                                        .getVBManager()
                                                                        .getDevicePower(
                                                                                new IDevicePowerCallBack() {
                                                                                    @Override
                                                                                    public void onDevicePowerReceived(
                                                                                            int vbBatteryLevel) {

                                                                                        L
                                                                                                .i("mWifiMonitor",
                                                                                                        "连接上手环 ，"
                                                                                                                + " 获取电量："
                                                                                                                + vbBatteryLevel);
                                                                                        // Threshold is strictly greater: a reading equal to
                                                                                        // BraceletUtils.vbBatteryLevel shows nothing.
                                                                                        if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                                                && MainActivity.mMainActivity != null) {
                                                                                            MainActivity.mMainActivity
                                                                                                    .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                                        }
                                                                                    }
                                                                                });
                                                            }
                                                        }

                                                        @Override
                                                        public void onDownloadFailed() {

                                                        }
                                                    });
                                } else {// 如果不需要下载，直接弹出升级提示框
                                    // 检测手环电量
                                    if (XwConnection.getConnectionState() == 3) {
                                        // No download needed: the battery check runs at once,
                                        // again only in connection state 3.
                                        BleService.getVBManager()
                                                .getDevicePower(
                                                        new IDevicePowerCallBack() {

                                                            @Override
                                                            public void onDevicePowerReceived(
                                                                    int vbBatteryLevel) {

                                                                L
                                                                        .i("mWifiMonitor",
                                                                                "连接上手环 ，"
                                                                                        + " 获取电量："
                                                                                        + vbBatteryLevel);
                                                                if (vbBatteryLevel > BraceletUtils.vbBatteryLevel
                                                                        && MainActivity.mMainActivity != null) {
                                                                    MainActivity.mMainActivity
                                                                            .showUpdateDeviceDialog(MainActivity.mMainActivity);
                                                                }
                                                            }
                                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

;

}
