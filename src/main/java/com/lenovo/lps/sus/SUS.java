/*
 * Static entry point for starting, querying, downloading and installing app updates. Its setters
 * store global state in SUSConfig, SUSSetting, CommonUtils and SusController, and later start
 * calls read that state. Each Async*, install* and download* method follows the same path. It
 * checks its arguments, and on failure sends SUS_FAIL_INVALIDPARAM to SUSConfig.listener and
 * returns SUSConstant.FAIL (-1). Otherwise it writes SUSConfig.interactiveUpdateFlag and builds an
 * AffairConfig with an UpdateAffairType and the current download settings. That config goes
 * through SusController.createAffair to SusManager.addAffair, whose long result is returned.
 * Listener, path and install settings must therefore be set before the start call that should use
 * them.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.AppInfo2;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.query.UpdateAffairType;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.DeviceIdProvider;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.protocol.UpdateResponses;
import com.lenovo.lps.sus.task.ServerTestThread;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

/**
 * SUS是App软件升级的最外层对外接口外观类，所有App软件升级操作都通过SUS外观类进行
 */
public final class SUS {

    /**
     * SUS is used through its static methods; the private constructor keeps it from being
     * instantiated.
     */
    private SUS() {
    }

    /**
     * 返回现在的downloadPath，是用户设置的新路径，如果没设置，则还是默认路径
     *
     * @return 当前的downloadPath
     */
    public static String getDownloadPath() {
        // A path stored by setDownloadPath wins. When it is null, the default is recomputed from
        // the application context on every call and is never written back to SUSConfig.
        // SUSConfig.downloadPath therefore stays null, and the start methods below still pass
        // null, not this default, to their AffairConfig.
        String downloadPath = SUSConfig.downloadPath;
        if (downloadPath == null) {
            Context context = SusController.getAppContext();
            downloadPath = CommonUtils.getDefaultDownloadPath(context);
        }

        SusLog.debug("user getDownloadPath downloadPath=" + downloadPath);

        return downloadPath;
    }

    /**
     * 用户从网络下载的数据包文件的存放路径，通过该接口用户可自定义文件的下载路径；应在调用接口启动应用升级之前指定用户自定义的文件下载路径；如未指定下载路径，SDK将自动使用系统缺省的下载路径。
     */
    public static void setDownloadPath(String downloadPath, long availableSize, long reservedSize) {
        SusLog.debug("setDownloadPath entry");
        // None of the three values is checked. They are only read when a later start method copies
        // them into a new AffairConfig, so already-created affairs keep the old settings. Passing
        // a null path makes getDownloadPath fall back to the default again.
        SUSConfig.downloadPath = downloadPath;
        SUSConfig.availableSize = availableSize;
        SUSConfig.reservedSize = reservedSize;
        SusLog.debug("user setDownloadPath downloadPath=" + downloadPath
                + "; availableSize=" + availableSize
                + "; reservedSize=" + reservedSize);
    }


    /**
     * Flag if debug mode is enabled.
     *
     * @param debugMode the debug mode flag.
     */
    public static void setDebugModeFlag(boolean debugMode) {
        SusLog.debug("setDebugModeFlag debugMode=" + debugMode);

        // The flag is kept in SUSSetting rather than SUSConfig; this facade only logs and forwards
        // it.
        SUSSetting.setDebugModeFlag(debugMode);
    }

    /**
     * Sets the mode the SDK runs in.
     *
     * @param modeId the modeId identifying the SDK mode.
     */
    public static void setDevMode(int modeId) {
        SusLog.debug("setDevMode modeId=" + modeId);
        // modeId is forwarded to SUSSetting without any range check.
        SUSSetting.setDevMode(modeId);
    }

    public static void setUpdateOnlyWLAN(boolean updateOnlyWLAN) {
        SusLog.debug("setUpdateOnlyWLAN isOnlyWLAN=" + updateOnlyWLAN);

        // Forwarded to SUSSetting; setCheckNetworkMode also takes an only-WLAN flag and forwards
        // it separately.
        SUSSetting.setUpdateOnlyWLAN(updateOnlyWLAN);
    }

    /**
     * Set the network connection check mode.
     *
     * @param checkMode   the check mode.
     * @param onlyWLANFlag the only WLAN flag.
     */
    public static void setCheckNetworkMode(int checkMode, boolean onlyWLANFlag) {
        SusLog.debug("setCheckNetworkMode entry");
        // Both values go to SUSSetting together; checkMode is not compared here against the
        // NETCONNECT_CHECKMODE_ values (0 SDK, 1 QUERYSERVER, 2 APPSETTING).
        SUSSetting.setCheckNetworkMode(checkMode, onlyWLANFlag);
    }

    /**
     * 上一次仅WLAN自动查询的时间
     */
    private static long lastQueryTime = 0;

    /**
     * 设置SDK是否被用户禁用
     *
     * @param disableFlag the disable flag
     */
    public static void setSDKDisableFlag(boolean disableFlag) {
        // Unlike the other setters, this one writes no log line and stores the flag in
        // SusController instead of SUSConfig.
        SusController.setSDKDisableByUser(disableFlag);
    }

    /**
     * 用户设置SUS框架输出信息API
     *
     * @param susListener the listener
     */
    public static void setSUSListener(SUSListener susListener) {
        SusLog.debug("setSUSListener susListener=" + susListener);

        // Every start method passes SUSConfig.listener to SusController.createAffair at the moment
        // the affair is built, so the listener should be set before starting. The same field
        // receives SUS_FAIL_INVALIDPARAM from the argument checks. A null listener is stored as
        // is.
        SUSConfig.listener = susListener;
    }

    /**
     * 设置是否使用用户自定义的Activity上下文
     *
     * @param currStatus the curr status to set
     * @param context    the context to set
     */
    public static void setCustDefActivityContextEnableFlag(boolean currStatus, Context context) {
        SusLog.debug("setCustDefActivityContextEnableFlag entry");

        // The flag and the context are handed to SusController together; this class keeps no copy
        // of the context.
        SusController.setCustActivityContext(currStatus, context);
    }

    /**
     * 设置通知栏通知展示使能位
     *
     * @param disableFlag boolean
     */
    public static void setNotificationProgressDisableFlag(boolean disableFlag) {
        SUSConfig.notificationProgressDisableFlag = disableFlag;
        // Stored in SUSConfig and read back unchanged by getNotificationProgressDisableFlag.
        SusLog.debug("isNotificationProgressDisableFlag=" + SUSConfig.notificationProgressDisableFlag);
    }

    /**
     * 返回现在是否设置为禁用通知栏更新通知
     *
     * @return 是否禁用通知栏更新通知
     */
    public static boolean getNotificationProgressDisableFlag() {
        return SUSConfig.notificationProgressDisableFlag;
    }

    /**
     * 设置静默升级使能位
     */
    public static void setAllPrompt2ActivityDisableFlag(boolean disableFlag) {
        // The argument is stored in silentUpdateEnableFlag. silentUpdateEnable also sets that
        // field to true, and AsyncStartVersionUpdateByPackageNameExt rewrites it from its
        // installType. Whichever of these runs last decides the stored value.
        SUSConfig.silentUpdateEnableFlag = disableFlag;
        SusLog.debug("setAllPrompt2ActivityDisableFlag isSilentUpdateEnableFlag=" + SUSConfig.silentUpdateEnableFlag);
    }

    /**
     * 设置版本更新描述禁用位
     *
     * @param disableFlag boolean
     */
    public static void setUpdateDescribeDisableFlag(boolean disableFlag) {
        // Stored in SUSConfig with no getter in this class.
        SUSConfig.updateDescribeDisableFlag = disableFlag;
        SusLog.debug("isUpdateDescribeDisableFlag=" + SUSConfig.updateDescribeDisableFlag);
    }

    /**
     * 设置是否禁用所有提示
     *
     * @param disableFlag boolean
     */
    public static void setAllPromptDisableFlag(boolean disableFlag) {
        // Read back unchanged by getAllPromptDisableFlag.
        SUSConfig.allPromptDisableFlag = disableFlag;
        SusLog.debug("isAllPromptDisableFlag=" + SUSConfig.allPromptDisableFlag);
    }

    /**
     * 返回现在是否设置为禁用所有提示
     *
     * @return 是否禁用所有提示
     */
    public static boolean getAllPromptDisableFlag() {
        return SUSConfig.allPromptDisableFlag;
    }

    /**
     * 设置SDK内部记录是否允许发用户看到的提示相关信息的接口
     *
     * @param disableFlag true, SDK不会发提示相关的信息; false, SDK会发提示相关的信息
     */
    public static void setSDKToastPromptDisableFlag(boolean disableFlag) {
        // setSDKPromptDisableFlag forwards here, so both names write the same
        // toastPromptDisableFlag.
        SUSConfig.toastPromptDisableFlag = disableFlag;
        SusLog.debug("isToastPromptDisableFlag=" + SUSConfig.toastPromptDisableFlag);
    }

    /**
     * 判断是否可以执行软件更新操作API
     *
     * @return boolean
     */
    public static boolean isVersionUpdateStarted() {
        SusLog.debug("isVersionUpdateStarted entry");

        // The answer comes from SusManager.isPending called with true; this facade adds only the
        // log line.
        return SusManager.isPending(true);
    }

    /**
     * 自定义状态Activity使能API
     *
     * @param disableFlag the config of isEnable
     */
    public static void setCustomDefNotificationActivityFlag(boolean disableFlag) {
        // The argument is stored as given in customDefineNotificationActivityFlag, with no
        // inversion despite the parameter name.
        SUSConfig.customDefineNotificationActivityFlag = disableFlag;
        SusLog.debug("isCustomDefineNotificationActivityFlag=" + SUSConfig.customDefineNotificationActivityFlag);
    }

    public static void setSDKRetry2ErrorInfoActivityPromptDisableFlag(boolean disableFlag) {
        // setNotificationActivityDisableFlag forwards here, so both methods write
        // sdkRetry2ErrorInfoActivityPromptDisableFlag.
        SUSConfig.sdkRetry2ErrorInfoActivityPromptDisableFlag = disableFlag;
        SusLog.debug("isSDKRetry2ErrorInfoActivityPromptDisableFlag=" + SUSConfig.sdkRetry2ErrorInfoActivityPromptDisableFlag);
    }

    /**
     * Set the disabled flag of Notification Activity.
     *
     * @param notificationActivityDisableFlag the notification Activity Disable flag.
     */
    public static void setNotificationActivityDisableFlag(boolean notificationActivityDisableFlag) {
        SusLog.debug("setNotificationActivityDisableFlag entry");

        setSDKRetry2ErrorInfoActivityPromptDisableFlag(notificationActivityDisableFlag);
    }

    /**
     * 设置SDK内部记录是否允许发用户看到的提示相关信息的接口
     *
     * @param sdkPromptDisableFlag true, SDK不会发提示相关的信息; false, SDK会发提示相关的信息
     */
    public static void setSDKPromptDisableFlag(boolean sdkPromptDisableFlag) {
        SusLog.debug("setSDKPromptDisableFlag entry");

        setSDKToastPromptDisableFlag(sdkPromptDisableFlag);
    }

    /**
     * Get deviceID, 获取DeviceID
     *
     * @return 当前系统的DeviceID
     */
    public static String getDeviceID(Context context) {
        // init must run before getDeviceId, which takes no context. init is repeated on each call
        // rather than done once.
        DeviceIdProvider.init(context);
        String retStr = DeviceIdProvider.getDeviceId();
        SusLog.debug("entry getDeviceID =" + retStr);
        return retStr;
    }

    /**
     * 测试SUS服务器，用于测试SUS服务器和当前应用程序之间是否可以收发数据
     *
     * @param context the context
     * @return the start time
     */
    public static long testSUSServer(Context context) {
        SusLog.debug("testSUSServer entry");
        long startTime = 0;
        // The test runs on a new ServerTestThread. Its start time is read right after start(),
        // without waiting for the thread, so the outcome of the test is not part of the returned
        // value.
        ServerTestThread severTest = new ServerTestThread();
        if (null != severTest) {
            severTest.start();
            startTime = severTest.getStartTime();
        }
        return startTime;
    }

    /**
     * 设置缺省情况下的安装方式
     */
    public static void setInstallType(int installType) {
        // Stored as the default that later start methods read back through
        // SUSConfig.getInstallType(). There is no range check here, unlike the Ext methods, which
        // reject values outside 0..4 (INSTALLTYPE_NORMAL through
        // INSTALLTYPE_SILENCE2NORMALBYPERMISSION).
        SUSConfig.installType = installType;
        SusLog.debug("installType=" + SUSConfig.installType);
    }

    /**
     * 按用户设置启动软件升级动作，软件升级动作轨迹事件将通过已注册的监听器通知
     * （注意：当用户要求软件升级操作启动时，SUS将检查是否已经处于软件升级过程中，如果当前已经有该过程且未结束，那么SUS框架将把该过程的序列号返回，如果当前没有,则启用新的过程）
     *
     * @param context the context
     * @return 返回成立的升级过程的序列号, 如果返回值为负值，则表明当前不允许调用该API
     */
    public static long AsyncStartVersionUpdate(Context context) {
        SusLog.debug("AsyncStartVersionUpdate entry");

        // Only the context is checked. On null, the listener gets SUS_FAIL_INVALIDPARAM tagged
        // FAIL, FAIL (-1) is returned, and no affair or global flag is touched.
        if (null == context) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!", null);
            return SUSConstant.FAIL;
        }

        // interactiveUpdateFlag is one global field that each start method overwrites before
        // creating its affair, so it reflects the most recent call; this method clears it.
        SUSConfig.interactiveUpdateFlag = false;

        // User-settings update by package name: package name, app key and version are left empty
        // (null, null, 0, null). The download path and sizes are copied from SUSConfig now, with
        // the path null if setDownloadPath was never called.
        AffairConfig affairConfig =
                new AffairConfig(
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

        // createAffair builds the affair with the listener current at this moment, and addAffair
        // registers it. The long that addAffair gives back is returned as the tag that later
        // listener events carry.
        return SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
    }

    /**
     * 根据客户给定的信息启动软件升级动作,提供的升级信息将由SUS框架映射到生成一个新的升级动作，并在该升级动作
     * 中使用它们。
     */
    public static long AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode, String versionName) {
        SusLog.debug("AsyncStartVersionUpdateByAppKey entry");

        // versionCode 0 is accepted and only negatives fail; for example, -1 sends
        // SUS_FAIL_INVALIDPARAM and returns FAIL. versionName may be null and is passed on
        // unchecked.
        if (null == context || null == appKey || versionCode < 0) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL,
                    SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
            return SUSConstant.FAIL;
        }

        // Set to true here, where AsyncStartVersionUpdate sets false.
        SUSConfig.interactiveUpdateFlag = true;

        // Compared with AsyncStartVersionUpdate's config, this one uses type
        // BYAPPKEY_CUSTINPUT_NOUSERSETTINGS and true as the third argument. The caller's appKey,
        // versionCode and versionName fill the slots, while the package name slot stays null.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS,
                        true,
                        null,
                        appKey,
                        versionCode,
                        versionName,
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

        return SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
    }

    /**
     * 根据客户给定的信息启动软件升级动作,提供的升级信息将由SUS框架映射到生成一个新的升级动作，并在该升级动作
     * 中使用它们。
     */
    public static long AsyncStartVersionUpdateByPackageName(Context context,
                                                            String packageName, int versionCode, String versionName) {
        SusLog.debug("AsyncStartVersionUpdateByPackageName entry");

        // Same checks as the app-key variant, applied to packageName instead of appKey.
        if (null == context || null == packageName || versionCode < 0) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL,
                    SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = true;

        // Mirrors the app-key config, but packageName fills the slot before the app key, which
        // stays null, and the type is BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS,
                        true,
                        packageName,
                        null,
                        versionCode,
                        versionName,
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

        return SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
    }

    /**
     * 根据客户给定的信息启动软件升级动作, installType用以设置安装方式，并将该参数作为缺省安装方式
     *
     * @param context          the context
     * @param packageName      the application package name
     * @param versionCode      the version code
     * @param versionName      the version name
     * @param installType      安装方式,通过常量SUSConstant.INSTALLTYPE_来描述. 超出定义值的范围时返回失败
     */
    public static long AsyncStartVersionUpdateByPackageNameExt(Context context,
                                                            String packageName, int versionCode, String versionName, int installType) {
        SusLog.debug("AsyncStartVersionUpdateByPackageNameExt entry");

        // installType must lie in 0..4, with INSTALLTYPE_SILENCE2NORMALBYPERMISSION = 4 as the
        // bound. For example, 5 or -1 fails and returns FAIL before any global state is changed.
        if (null == context || null == packageName || versionCode < 0
                || installType < 0 || SUSConstant.INSTALLTYPE_SILENCE2NORMALBYPERMISSION < installType) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL,
                    SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
            return SUSConstant.FAIL;
        }

        // A valid value also becomes the global default install type, so later calls that read
        // SUSConfig.getInstallType() inherit it.
        setInstallType(installType);

        // Any type other than INSTALLTYPE_NORMAL (0) turns silent update on and interactive mode
        // off. For example, 2 (SILENCE2NOTIFICATION) gives silentUpdateEnableFlag true and
        // interactiveUpdateFlag false, while 0 gives false and true. Both flags stay set after the
        // call returns.
        if (installType != SUSConstant.INSTALLTYPE_NORMAL) {
            silentUpdateEnable();
            SUSConfig.interactiveUpdateFlag = false;
        } else {
            silentUpdateDisable();
            SUSConfig.interactiveUpdateFlag = true;
        }

        // Same config as AsyncStartVersionUpdateByPackageName, except that the caller's
        // installType goes in directly instead of SUSConfig.getInstallType().
        AffairConfig affairConfig = new AffairConfig(
                true,
                UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS,
                true,
                packageName,
                null,
                versionCode,
                versionName,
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
                installType,
                true,
                true,
                true,
                true,
                true);

        return SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
    }

    /**
     * 忽略用户设置启动软件升级动作
     * （注意：当用户要求软件升级操作启动时，SUS将检查是否已经处于软件升级过程中，如果当前已经有，那么SUS框架将
     * 把该过程的序列号返回，如果当前没有,则启用新的过程）
     *
     * @param context the context
     * @return 返回成立的升级过程的序列号, 如果返回值为负值，则表明当前不允许调用该API
     */
    public static long AsyncStartVersionUpdate_IgnoreUserSettings(Context context) {
        SusLog.debug("AsyncStartVersionUpdate_IgnoreUserSettings entry");

        // Only the context is checked, as in AsyncStartVersionUpdate.
        if (null == context) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL,
                    SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
            return SUSConstant.FAIL;
        }

        // Set to true, where AsyncStartVersionUpdate, which honours user settings, sets false.
        SUSConfig.interactiveUpdateFlag = true;

        // Like AsyncStartVersionUpdate's config, but with type BYPACKAGENAME_IGNOREUSERSETTINGS
        // and true as the third argument; no package name, app key or version is supplied.
        AffairConfig affairConfig =
                new AffairConfig(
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

        return SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
    }

    /**
     * 使默认行为变成静默安装方式
     */
    public static void silentUpdateEnable() {
        // Public counterpart of silentUpdateDisable, which AsyncStartVersionUpdateByPackageNameExt
        // calls for INSTALLTYPE_NORMAL.
        SUSConfig.silentUpdateEnableFlag = true;
        SusLog.debug("isSilentUpdateEnableFlag=true");
    }

    /**
     * 使默认行为变成非静默安装方式
     */
    private static void silentUpdateDisable() {
        SUSConfig.silentUpdateEnableFlag = false;
        SusLog.debug("isSilentUpdateEnableFlag=false");
    }

    public static void setUserSettingsEnableFlag(boolean enableFlag) {
        SusLog.debug("setUserSettingsEnableFlag entry");

        // Forwarded to CommonUtils; the value is not kept in SUSConfig.
        CommonUtils.setUserSettingsEnabled(enableFlag);
    }

    public static void setPatchUpdateEnableFlag(boolean enableFlag) {
        // Forwarded to CommonUtils without the log line the neighbouring setters write.
        CommonUtils.setPatchUpdateEnabled(enableFlag);
    }

    /**
     * 根据客户给定的包名和版本信息查询最新版本
     */
    public static long AsyncQueryLatestVersionByPackageName(Context context, String packageName, int versionCode, String versionName) {
        SusLog.debug("AsyncQueryLatestVersionByPackageName entry");

        if (null == context || null == packageName || versionCode < 0) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
            return SUSConstant.FAIL;
        }

        // Queries clear interactiveUpdateFlag.
        SUSConfig.interactiveUpdateFlag = false;

        // Query config of type CUSTINPUT_QUERYLATESTVER with the caller's package name and
        // version. It passes false in the two boolean slots right after the install type, where
        // the update methods pass true.
        AffairConfig affairConfig = new AffairConfig(
                true,
                UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                true,
                packageName,
                null,
                versionCode,
                versionName,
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

        return SusManager.addAffair(SusController.createAffair(context, SUSConfig.listener, affairConfig));
    }

    /**
     * 根据客户给定的包名和版本信息查询最新版本
     * <p/>
     * 注意：onlyWiFi为true时，查询前会检查网络状态，且五分钟内只会查询一次
     */
    public static long AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN(
            Context context, String packageName, int versionCode, String versionName, boolean onlyWiFi) {
        SusLog.debug("AsyncQueryLatestVersionByPackageName_AutoProcessOnlyForWLAN entry");

        if (null == context || null == packageName || versionCode < 0) {
            //组织升级失败报文，启动升级事务失败，返回失败
            SusManager.notifyListener(SUSConstant.FAIL,
                    SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);
            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = false;

        // The network check and the throttle apply only when onlyWiFi is true. With false, the
        // call goes straight to the affair below, and lastQueryTime is neither read nor updated.
        if (onlyWiFi) {
            // If Wi-Fi is not available, the network-type check is skipped and the call falls
            // through to the five-minute throttle.
            if (AppInfo2.isWifiAvailable(context)) {
                // With Wi-Fi available, a network type of 1 or less ends the call. The listener
                // gets a SUS_QUERY_RESP carrying the local LATESTVERSION answer, tagged LASTAFFAIR,
                // and FAIL is returned.
                if (AppInfo2.getNetworkType(context) <= 1) {
                    String info = CommonUtils.createCheckResult();
                    SusManager.notifyListener(SUSConstant.LASTAFFAIR, SUSConfig.listener, EventType.SUS_QUERY_RESP, info, UpdateResponses.parseCheckResult(info));
                    return SUSConstant.FAIL;
                }
            }

            // lastQueryTime is a static field that starts at 0, so the first call passes whenever
            // the clock reads more than 300000 ms (5 × 60 × 1000). Example: a query allowed at t
            // sets lastQueryTime to t. A call at t + 200000 is answered locally with LASTAFFAIR
            // and returns FAIL, a call at exactly t + 300000 is still refused, and one at t +
            // 300001 proceeds.
            long thisQueryTime = System.currentTimeMillis();
            // at most one query every five minutes
            if ((thisQueryTime - lastQueryTime) <= 300000L) {
                String info = CommonUtils.createCheckResult();
                SusManager.notifyListener(SUSConstant.LASTAFFAIR, SUSConfig.listener, EventType.SUS_QUERY_RESP, info, UpdateResponses.parseCheckResult(info));
                return SUSConstant.FAIL;
            }
            // Updated only when a query actually goes ahead, so refused calls do not push the
            // window forward.
            lastQueryTime = thisQueryTime;
        }

        // The third argument is false here, where AsyncQueryLatestVersionByPackageName passes
        // true. onlyWiFi is carried into the affair as well.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                        false,
                        packageName,
                        null,
                        versionCode,
                        versionName,
                        onlyWiFi, //if only want wifi,value set true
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

        return SusManager.addAffair(SusController.createAffair(context, SUSConfig.listener, affairConfig));
    }

    /**
     * Installs the specified app.
     *
     * @param context         the context.
     * @param path2Filename   路径名和文件名
     * @return message tag or -1.
     */
    public static long installApp(Context context, String path2Filename) {
        SusLog.debug("installApp entry");

        long messageTag;

        // Only nullness is checked; whether the file exists is not tested here.
        if (null == context ||
                null == path2Filename) {

            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);

            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = false;

        // Install config of type INSTALLAPP: path2Filename sits in the slot after the object slot,
        // no file name is given, and the global default install type is used. The boolean pattern
        // false, true, false, false, false is shared with installAppExt and SUSMIMInstall.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP,
                        false,
                        null,/* PackageName */
                        null,/* applicationKey */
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
                        path2Filename,
                        null,
                        SUSConfig.getInstallType(),
                        false,
                        true,
                        false,
                        false,
                        false);

        // FAIL is returned directly only from the argument check above; otherwise the caller gets
        // whatever addAffair returns.
        messageTag = SusManager.addAffair(SusController.createAffair(context,
                SUSConfig.listener, affairConfig));
        return messageTag;
    }

    /**
     * 该接口是对installApp(Context context,String path2Filename)的扩展<br>
     * 外部传递下载好的文件路径和文件名<br>
     * installType用以设置安装方式<br>
     *
     * @param context        the context.
     * @param path2Filename  路径名
     * @param fileName       文件名
     * @param installType    安装方式, installType为负值或者超出定义值的范围时返回失败<br>
     * @return message tag or -1.
     */
    public static long installAppExt(Context context, String path2Filename, String fileName, int installType) {
        SusLog.debug("installAppExt entry");

        long messageTag;

        // fileName may be null. The installType range 0..4 matches
        // AsyncStartVersionUpdateByPackageNameExt, but here the value is not stored as the global
        // default and the silent flag is untouched.
        if (null == context ||
                null == path2Filename ||
                installType < 0 ||
                SUSConstant.INSTALLTYPE_SILENCE2NORMALBYPERMISSION < installType) {

            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);

            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = false;

        // Differs from installApp's config only by passing fileName and the caller's installType.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_INSTALLAPP,
                        false,
                        null,/* PackageName */
                        null,/* applicationKey */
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
                        path2Filename,
                        fileName,
                        installType,
                        false,
                        true,
                        false,
                        false,
                        false);

        messageTag =
                SusManager.addAffair(SusController.createAffair(context,
                        SUSConfig.listener, affairConfig));
        return messageTag;
    }

    /**
     * 根据查询得到的信息对象启动下载动作
     *
     * @param context  the context
     * @param dtoIsPatchObject the query from server information
     * @return the update result
     */
    public static long downloadAppExt(Context context, Object dtoIsPatchObject) {
        SusLog.debug("downloadAppExt entry");

        long messageTag;

        // dtoIsPatchObject is checked only for null and not for its type, whereas SUSMIMDownload
        // requires a QueryResult.
        if (null == context ||
                null == dtoIsPatchObject) {

            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);

            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = false;

        // Config of type DOWNLOAD_PATCHUPADTE_BYURL carrying the caller's object in the slot
        // before path2Filename; file URL, file name and size are left empty.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL,
                        true,
                        null,/* PackageName */
                        null,/* applicationKey */
                        0,
                        null,
                        false,
                        SUSConfig.downloadPath,
                        SUSConfig.availableSize,
                        SUSConfig.reservedSize,
                        null,/* fileUrl */
                        null,/* fileName */
                        0L,
                        null,
                        null,
                        null,
                        dtoIsPatchObject,
                        null,
                        null,
                        SUSConfig.getInstallType(),
                        true,
                        false,
                        true,
                        true,
                        true);

        messageTag = SusManager.addAffair(SusController.createAffair(context, SUSConfig.listener, affairConfig));
        return messageTag;
    }

    /**
     * 根据客户给定的信息启动软件下载动作
     * </p>
     * 提供的信息将由SUS框架映射到生成一个新的升级动作，并在该升级动作中使用它们。<br>
     *
     * @param context  the context
     * @param fileUrl  the fileUrl download url
     * @param fileName the app name
     * @param fileSize the filesize
     * @param CheckSum the check sum
     * @return the Event message number.
     */
    public static long downloadApp(Context context, String fileUrl, String fileName, Long fileSize, String CheckSum, String ResVer, String IncFileUrl) {
        SusLog.debug("downloadApp entry");

        long messageTag;

        // fileSize is a boxed Long compared after unboxing, so 0 or a negative size fails.
        // CheckSum and ResVer are not checked. IncFileUrl must pass CommonUtils.isValidUrl, while
        // fileUrl is only checked for null.
        if (null == context ||
                null == fileUrl ||
                null == fileName ||
                0 >= fileSize ||
                !CommonUtils.isValidUrl(IncFileUrl)) {

            SusManager.notifyListener(SUSConstant.FAIL, SUSConfig.listener,
                    EventType.SUS_FAIL_INVALIDPARAM,
                    "The inputted parameters is wrong!",
                    null);

            return SUSConstant.FAIL;
        }

        SUSConfig.interactiveUpdateFlag = false;

        // Download-by-URL config: the caller's fileUrl, fileName, fileSize, CheckSum, ResVer and
        // IncFileUrl fill the six slots after the reserved size, in that order.
        AffairConfig affairConfig =
                new AffairConfig(
                        true,
                        UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_BYURL,
                        true,
                        null,/* PackageName */
                        null,/* applicationKey */
                        0,
                        null,
                        false,
                        SUSConfig.downloadPath,
                        SUSConfig.availableSize,
                        SUSConfig.reservedSize,
                        fileUrl,
                        fileName,
                        fileSize,
                        CheckSum,
                        ResVer,
                        IncFileUrl,
                        null,
                        null,
                        null,
                        SUSConfig.getInstallType(),
                        true,
                        false,
                        true,
                        true,
                        true);

        messageTag = SusManager.addAffair(SusController.createAffair(context, SUSConfig.listener, affairConfig));
        return messageTag;
    }

    /**
     * 终止所有升级动作,该方法一般在退出软件应用程序退出时调用
     */
    public static void finish() {
        SusLog.debug("finish entry");

        // Delegates to SusController. Every affair built in this class passes true as its first
        // AffairConfig argument, while SUSMIMDownload and SUSMIMInstall pass false.
        SusController.finishAllSingleInstanceAffair();
    }
}
