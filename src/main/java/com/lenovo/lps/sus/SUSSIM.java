/*
 * Static entry point for update work. Each Async method and downloadApp or installApp checks its
 * inputs, sets the global ignoreUserSettings flag, and builds an AffairConfig with its own
 * UpdateAffairType and flag pattern. It then creates an affair with SUSConfig.listener and queues
 * it through SusManager, returning the queued id. On bad input it sends SUS_FAIL_INVALIDPARAM to
 * the listener and returns -1. The setters write SUSConfig fields that later calls read when they
 * build a config, so they must run before the calls they should affect.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.protocol.UpdateResponses;
import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.AppInfo2;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.query.UpdateAffair;
import com.lenovo.lps.sus.query.UpdateAffairType;
import com.lenovo.lps.sus.task.ServerTestThread;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

public final class SUSSIM {
    private SUSSIM() {
    }

    /**
     * Differs from AsyncQueryLatestVersionByPackageName in passing false as the third config
     * argument and in forwarding bAllowDelayFlag. With that flag set, it can answer locally
     * without queuing anything.
     */
    public static long AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN(Context context, String pName, int vCode, String channelKey,
            boolean bAllowDelayFlag) {
        SusLog.debug("AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN entry");
        long uaId = -1;
        if (context == null || pName == null || vCode < 0) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            // ignoreUserSettings is global, so the most recent call of any method here decides its
            // value.
            SUSConfig.ignoreUserSettings = false;
            if (bAllowDelayFlag) {
                // When answered locally the listener sees id -100, while the caller gets -1, the
                // same value returned for invalid input.
                if (AppInfo2.isNetworkConnected(context) && AppInfo2.getNetworkType(context) <= 1) {
                    String statusCodeStringResult = CommonUtils.createCheckResult();
                    SusManager.notifyListener(-100L, SUSConfig.listener, EventType.SUS_QUERY_RESP, statusCodeStringResult,
                            UpdateResponses.parseCheckResult(statusCodeStringResult));
                    return -1;
                } else {
                    long now = System.currentTimeMillis();
                    // queries within 30 minutes of the last one are answered locally
                    if (now - lastQueryTime <= 1800000L) {
                        String statusCodeStringResult = CommonUtils.createCheckResult();
                        SusManager.notifyListener(-100L, SUSConfig.listener, EventType.SUS_QUERY_RESP, statusCodeStringResult,
                                UpdateResponses.parseCheckResult(statusCodeStringResult));
                        return -1;
                    } else {
                        // Only a query that goes out moves the timestamp; for example, calls at T
                        // and T+1,000,000 ms give one real query, and a call at T+1,900,000 ms
                        // gives the next one.
                        lastQueryTime = now;
                    }
                }
            }
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                    false,
                    pName,
                    null,
                    vCode,
                    channelKey,
                    bAllowDelayFlag,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    false,
                    false,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            // The returned id is whatever SusManager.addAffair reports for the new affair.
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Passes no package name, version or channel key (null, 0, null) and uses the user-settings
     * affair type with ignoreUserSettings cleared; only a null context is rejected.
     */
    public static long AsyncStartVersionUpdate(Context context) {
        SusLog.debug("AsyncStartVersionUpdate entry");
        long uaId = -1;
        if (context == null) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = false;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS,
                    false,
                    null,
                    null,
                    0,
                    null,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    true,
                    true,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Targets an app by appKey in the fifth config argument with the package name left null; a
     * negative versionCode or a null appKey is rejected.
     */
    public static long AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode, String channelKey) {
        SusLog.debug("AsyncStartVersionUpdateByAppKey entry");
        long uaId = -1;
        if (context == null || appKey == null || versionCode < 0) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            // Set to true here, unlike the query and user-settings paths, and paired with the
            // NOUSERSETTINGS affair type.
            SUSConfig.ignoreUserSettings = true;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS,
                    true,
                    null,
                    appKey,
                    versionCode,
                    channelKey,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    true,
                    true,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Same flag pattern as the appKey variant, but the package name fills the fourth config
     * argument and the appKey stays null.
     */
    public static long AsyncStartVersionUpdateByPackageName(Context context, String pName, int vCode, String channelKey) {
        SusLog.debug("AsyncStartVersionUpdateByPackageName entry");
        long uaId = -1;
        if (context == null || pName == null || vCode < 0) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = true;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS,
                    true,
                    pName,
                    null,
                    vCode,
                    channelKey,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    true,
                    true,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Like AsyncStartVersionUpdate with no package arguments, but it uses the IGNOREUSERSETTINGS
     * type, true for the third argument, and sets ignoreUserSettings.
     */
    public static long AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
        SusLog.debug("AsyncStartVersionUpdate_IgnoreUserSettings entry");
        long uaId = -1;
        if (context == null) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = true;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS,
                    true,
                    null,
                    null,
                    0,
                    null,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),

                    true,
                    true,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Delegates entirely to SusController to finish its single-instance affairs.
     */
    public static void finish() {
        SusController.finishAllSingleInstanceAffair();
    }

    public static String getDownloadPath() {
        // A download path set through setDownloadPath wins; otherwise the default is computed from
        // the application context on each call.
        String downloadPath = null;
        if (SUSConfig.downloadPath != null) {
            downloadPath = SUSConfig.downloadPath;
        } else {
            downloadPath = CommonUtils.getDefaultDownloadPath(SusController.getAppContext());
        }
        SusLog.debug("user getDownloadPath downloadPath=" + downloadPath);
        return downloadPath;
    }

    public static void setDownloadPath(String downloadPath, long availableSize, long reservedSize) {
        // No validation is done; the three values are copied into every affair config built after
        // this call.
        SUSConfig.downloadPath = downloadPath;
        SUSConfig.availableSize = availableSize;
        SUSConfig.reservedSize = reservedSize;
        SusLog.debug("user setDownloadPath downloadPath=" + downloadPath + "; availableSize=" + availableSize + "; reservedSize=" + reservedSize);
    }

    /**
     * Always sends a real query: the delay flag is passed as false and no throttle is applied.
     */
    public static long AsyncQueryLatestVersionByPackageName(Context context, String pName, int vCode, String channelKey) {
        SusLog.debug("AsyncQueryLatestVersionByPackageName entry");
        long uaId = -1;
        if (context == null || pName == null || vCode < 0) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = false;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                    true,
                    pName,
                    null,
                    vCode,
                    channelKey,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    false,
                    false,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    /**
     * Returns SusManager.isPending(false) directly.
     */
    public static boolean isVersionUpdateStarted() {
        return SusManager.isPending(false);
    }

    public static void setSUSListener(SUSListener sl) {
        // Every notification from this class, including invalid-input reports, goes to the
        // listener stored here, so it should be set before any other call.
        SUSConfig.listener = sl;
    }

    /**
     * appInfo is passed through as an untyped Object in the eighteenth config argument; only null
     * is rejected.
     */
    public static long downloadApp(Context context, Object appInfo) {
        SusLog.debug("downloadAppExt entry");
        long uaId = -1;
        if (context == null || appInfo == null) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = false;
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL,
                    true,
                    null,
                    null,
                    0,
                    null,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    appInfo,
                    null,
                    null,
                    SUSConfig.getInstallType(),
                    true,
                    false,
                    true,
                    true,
                    true);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    public static void setInstallType(int type) {
        // Not range-checked here; installApp rejects values outside 0 to 4, while the other
        // methods pass the value through unchecked.
        SUSConfig.installType = type;
        SusLog.debug("installType=" + SUSConfig.installType);
    }

    public static long installApp(Context context, String apkFilePathAndName) {
        SusLog.debug("installAppExt entry");
        long uaId = -1;
        // Rejects an install type outside 0 to 4; for example, after setInstallType(5) every
        // installApp call sends SUS_FAIL_INVALIDPARAM and returns -1.
        if (context == null || apkFilePathAndName == null
                || SUSConfig.getInstallType() < 0
                || 4 < SUSConfig.getInstallType()) {
            SusManager.notifyListener(uaId, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        } else {
            SUSConfig.ignoreUserSettings = false;
            // The path to the package file goes in the nineteenth config argument, and the last
            // three flags are false, unlike every other config built in this class.
            AffairConfig am = new AffairConfig(
                    true,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP,
                    false,
                    null,
                    null,
                    0,
                    null,
                    false,
                    SUSConfig.downloadPath,
                    SUSConfig.availableSize,
                    SUSConfig.reservedSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    apkFilePathAndName,
                    null,
                    SUSConfig.getInstallType(),
                    false,
                    true,
                    false,
                    false,
                    false);
            UpdateAffair affair = SusController.createAffair(context, SUSConfig.listener, am);
            uaId = SusManager.addAffair(affair);
        }
        return uaId;
    }

    public static void setNotificationProgressDisableFlag(boolean isDisableFlag) {
        // This setter and the ones below only store a flag in SUSConfig and log it, so they take
        // effect for work that reads SUSConfig afterwards.
        SUSConfig.notificationProgressDisableFlag = isDisableFlag;
        SusLog.debug("isNotificationProgressDisableFlag=" + isDisableFlag);
    }

    public static void setSDKRetry2ErrorInfoActivityPromptDisableFlag(boolean isDisableFlag) {
        SUSConfig.sdkRetry2ErrorInfoActivityPromptDisableFlag = isDisableFlag;
        SusLog.debug("isSDKRetry2ErrorInfoActivityPromptDisableFlag=" + isDisableFlag);
    }

    public static void setUpdateDescribeDisableFlag(boolean isDisableFlag) {
        SUSConfig.updateDescribeDisableFlag = isDisableFlag;
        SusLog.debug("isUpdateDescribeDisableFlag=" + isDisableFlag);
    }

    public static void setSDKToastPromptDisableFlag(boolean isDisableFlag) {
        SUSConfig.toastPromptDisableFlag = isDisableFlag;
        SusLog.debug("isToastPromptDisableFlag=" + isDisableFlag);
    }

    public static void setAllPromptDisableFlag(boolean isDisableFlag) {
        SUSConfig.allPromptDisableFlag = isDisableFlag;
        SusLog.debug("isAllPromptDisableFlag=" + isDisableFlag);
    }

    public static void setUserSettingsEnableFlag(boolean isEnableFlag) {
        SusLog.debug("setUserSettingsEnableFlag entry");
        // Unlike the neighbouring setters, this one stores nothing in SUSConfig and hands the
        // value to CommonUtils.
        CommonUtils.setUserSettingsEnabled(isEnableFlag);
    }

    public static void silentUpdateEnable() {
        // Can only turn silent update on; no method here turns it off again.
        SUSConfig.silentUpdateEnableFlag = true;
        SusLog.debug("isSilentUpdateEnableFlag=true");
    }

    public static void setCustomDefNotificationActivityFlag(boolean isCustomDefFlag) {
        SUSConfig.customDefineNotificationActivityFlag = isCustomDefFlag;
        SusLog.debug("isCustomDefineNotificationActivityFlag=" + isCustomDefFlag);
    }

    /**
     * Starts a ServerTestThread instead of queuing an affair, and returns whatever getStartTime
     * reports rather than a SusManager affair id.
     */
    public static long testSUSServer(Context context) {
        SusLog.debug("testSUSServer entry");
        long uaId = 0;
        ServerTestThread threadTask = new ServerTestThread();
        if (threadTask != null) {
            threadTask.start();
            uaId = threadTask.getStartTime();
        }
        return uaId;
    }

    /**
     * Kept separately from the field of the same name in SUSMIMQuery, so the two classes throttle
     * delayed queries on independent 30-minute windows.
     */
    private static long lastQueryTime = 0;
}
