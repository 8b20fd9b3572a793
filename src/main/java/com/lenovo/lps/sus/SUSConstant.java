package com.lenovo.lps.sus;

/**
 * The Interface SUSConstant.
 */
public interface SUSConstant {

    /**
     * Returned when an affair could not be started.
     */
    long FAIL = -1;

    /**
     * Message tag used for notifications about the last affair.
     */
    long LASTAFFAIR = -100;

    //install mode:

    /**
     * 安装方式，正常安装方式
     */
    int INSTALLTYPE_NORMAL = 0;

    /**
     * 安装方式，静默安装方式
     */
    int INSTALLTYPE_SILENCE = 1;

    /**
     * 安装方式，静默转通知安装方式
     */
    int INSTALLTYPE_SILENCE2NOTIFICATION = 2;

    /**
     * 安装方式，按权限静默转正常安装方式
     */
    int INSTALLTYPE_SILENCE2NORMALBYPERMISSION = 4;

    /**
     * 安装方式，静默转正常安装方式
     */
    int INSTALLTYPE_SILENCE2NORMAL = 3;

    /**
     * to set the check network mode
     */
    int NETCONNECT_CHECKMODE_APPSETTING = 2;
    /**
     * Network check modes for SUS.setCheckNetworkMode: SDK 0, QUERYSERVER 1, APPSETTING 2. The
     * install types above are not declared in numeric order; 4 is the highest and bounds every
     * install-type range check.
     */
    int NETCONNECT_CHECKMODE_QUERYSERVER = 1;
    int NETCONNECT_CHECKMODE_SDK = 0;

    /**
     * the query resut string value
     * notfound : 没有查找到相关的信息
     * exception : 查询出现异常
     * lastestversion: 已经是最新的版本
     * success : 查询有更新版本且匹配得到对应的升级信息
     */
    String QUERYRESULT_EXCEPTION = "EXCEPTION";

    /**
     * mean latestversion
     */
    String QUERYRESULT_LATESTVERSION = "LATESTVERSION";

    /**
     * not found
     */
    String QUERYRESULT_NOTFOUND = "NOTFOUND";

    /**
     * mean success
     */
    String QUERYRESULT_SUCCESS = "SUCCESS";
}
