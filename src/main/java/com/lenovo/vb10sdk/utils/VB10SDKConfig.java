/*
 * Holds process-wide SDK switches in public static fields that other code reads. The Enable and
 * set methods just overwrite them. Every boolean starts true. The two debug setters store nothing
 * here and forward their flag to LogSDK instead. The fields can also be assigned directly,
 * bypassing the setters.
 */
package com.lenovo.vb10sdk.utils;

public class VB10SDKConfig
{

    /**
     * The first comment means erasing the device's stored data at factory reset; the second means
     * erasing the SDK's shared preferences.
     */
    public static boolean isNeedErasure = true;// 出厂初始化设备的库数据
    public static boolean isNeedSDKErasure = true;// 出厂初始化设备的SDK 的sharepreferences
    public static boolean isNeedSleepFilter = true;
    public static boolean isNeedAutoReconnect = true;
    public static boolean isCutTheStaticInTheStart = true;
    /**
     * Starts at 0, and no method in this class changes it.
     */
    public static int mPreDay = 0;

    /**
     * 设置是否截去开始阶段的静止数据，默认为开启（true）
     */
    public static void EnableCutTheStaticInTheStart(boolean flag)
    {
        isCutTheStaticInTheStart = flag;

    }

    /**
     * 是否需要截去开始阶段的静止数据
     */
    public static boolean isNeedCutTheStaticInTheStart()
    {
        return isCutTheStaticInTheStart;

    }

    /**
     * 设置是否打开debug
     */
    public static void EnableDebug(boolean isNeddDebug)
    {
        // Only forwards to LogSDK, so isNeddDebug is not kept in this class.
        LogSDK.setDebugable(isNeddDebug);

    }

    /**
     * 设置是否打开SD的写工作
     */
    public static void EnableSDCardDebug(boolean isNeedSDCardDebug)
    {
        // Both branches pass the same value as the flag, so the effect equals
        // LogSDK.setSDCardWriteable(isNeedSDCardDebug).
        if (isNeedSDCardDebug)
        {
            LogSDK.setSDCardWriteable(true);

        } else
        {
            LogSDK.setSDCardWriteable(false);

        }

    }

    /**
     * 设置是否对设备数据（库数据）进行清除操作，默认为开启（true）
     */
    public static void EnableErasureDeviceData(boolean isErasure)
    {

        isNeedErasure = isErasure;

    }

    /**
     * 设置是否开启睡眠过滤。默认开启（true）
     */
    public static void EnableSleepFilter(boolean SleepFilterFlag)
    {

        isNeedSleepFilter = SleepFilterFlag;

    }

    /**
     * 设置是否对SDK保存的数据进行清除操作，默认为开启（true）
     */
    public static void EnableErasureSDKData(boolean isErasure)
    {
        isNeedSDKErasure = isErasure;
    }

    /**
     * 设置是否打开自动重连，默认为开启（true）
     */

    public static void setAutoReconnect(boolean autoEnable)
    {
        isNeedAutoReconnect = autoEnable;
    }
}
