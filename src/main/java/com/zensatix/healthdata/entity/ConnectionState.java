/*
 * Integer codes for Bluetooth link states, numbered 0 to 4, where 0 means the state is not known.
 */
package com.zensatix.healthdata.entity;

public class ConnectionState {

    //未知
    public static final int STATE_UNKNOWN = 0;
    /*** 连接中*/
    public static final int STATE_CONNECTING = 1;
    /** 已断开*/
    public static final int STATE_DISCONNECTED = 2;
    /** 已连接*/
    public static final int STATE_CONNECTED = 3;
    /** 连接繁忙*/
    public static final int STATE_CONNECT_BUSY = 4;

}
