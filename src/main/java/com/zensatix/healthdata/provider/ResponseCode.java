/*
 * Result codes: success is 0 and every failure kind is negative, with unknown set apart at -100,
 * so a test of code < 0 catches all failures.
 */
package com.zensatix.healthdata.provider;

public class ResponseCode {
    /** 未知 */
    public static final int UNKNOWN = -100;

    /** 失败 */
    public static final int FAILED = -1;

    /** 取消 */
    public static final int CANCELED = -2;

    /** 超时 */
    public static final int TIMEOUT = -3;

    /** 设置用户信息时失败 */
    public static final int SET_USERINFO_FAILED = -4;

    /** 发生错误 */
    public static final int ERROR_HAPPEN = -5;

    /** 成功 */
    public static final int SUCCESS = 0;
}
