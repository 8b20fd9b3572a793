/*
 * Compile-time test switches for the bracelet app. DEBUG becomes true when any of the first four
 * flags is set, so setting only upgradeUseLocalFile leaves it false.
 */
package com.lenovo.bracelet;

public interface Conf {
    //TestMode
    public final static boolean checkUpgrade = false;              //检查升级
    public static final boolean TestUpgradeUseAliyunServer = false;     //是否使用阿里云服务器测试升级
    public static final boolean TestMode = false;                 //不把烧录相关文件移除
    public static final boolean SimulationWhiteList = false ;          //模拟白名单 绕过服务器的审核。。
    public static final boolean upgradeUseLocalFile = false;      //使用本地文件模拟升级

    public static final boolean DEBUG = checkUpgrade
            || TestUpgradeUseAliyunServer
            || TestMode
            || SimulationWhiteList;
}
