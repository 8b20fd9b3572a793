/*
 * Lets an OTA thread block until the band answers, using this singleton as the monitor and
 * VB10OtaResponse as the flag store. Each waitFor method checks its flag, waits on this object for
 * a fixed time if the flag is clear, then records in mTimeout whether the flag was still clear.
 * The matching notify method, called on the receiving side, sets the flag and wakes the waiter.
 * Because both sides synchronize on the same instance, a flag set before the wait begins is seen
 * and no wait happens. Callers read isTimeout right after each wait.
 */
package com.lenovo.vb10sdk.ota;

import android.util.Log;

import com.lenovo.vb10sdk.connection.XwConnection;

import java.util.Timer;
import java.util.TimerTask;

public class Response {
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Result of the most recent wait only; every waitFor method except waitForBleReConnect
     * overwrites it.
     */
    private boolean mTimeout = false;

    public boolean isTimeout() {
        return mTimeout;
    }

    public void setTimeout(boolean timeout) {
        mTimeout = timeout;
    }

    public static Response getInstance() {
        return WaitResponseHolder.INSTANCE;
    }

    private static class WaitResponseHolder {
        private static Response INSTANCE = new Response();
    }

    /**
     * 单纯wait,供外部调用者直接使用
     */
    public synchronized void waitForIsAppWhileOTA() throws InterruptedException {
        // Same as waitForIsApp but with a 5 s limit; the app and bootloader flags are not cleared
        // afterwards, so a later wait returns at once.
        if (!VB10OtaResponse.getInstance().isApp() && !VB10OtaResponse.getInstance().isBootLoader()) {
            Log.e("otatest", "wait for is app or bootloader ----");
            wait(5000);
        }
        if (!VB10OtaResponse.getInstance().isApp() && !VB10OtaResponse.getInstance().isBootLoader()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
    }

    /**
     * 等待手环准备升级（5秒超时）
     */
    public synchronized void waitForIsReadyWhile() throws InterruptedException {
        if (!VB10OtaResponse.getInstance().isReadyToUpgrade()) {
            Log.e("otatest", "wait for is ready----");
            wait(5000);
        }
        if (!VB10OtaResponse.getInstance().isReadyToUpgrade()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
        // Clearing the flag after reading it means the next wait needs a fresh
        // notifyisReadyToUpgrade.
        VB10OtaResponse.getInstance().setReadyToUpgrade(false);
    }

    /**
     * 等待手环回复is app或bootloader（12秒超时）
     */
    public synchronized void waitForIsApp() throws InterruptedException {
        if (!VB10OtaResponse.getInstance().isApp() && !VB10OtaResponse.getInstance().isBootLoader()) {
            Log.e("otatest", "wait for is app or bootloader ----");
            wait(12000);
        }
        if (!VB10OtaResponse.getInstance().isApp() && !VB10OtaResponse.getInstance().isBootLoader()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
    }

    /**
     * 标记为app状态并唤醒等待线程
     */
    public synchronized void notifyIsApp() {
        VB10OtaResponse.getInstance().setIsApp(true);
        // The app and bootloader flags are set as a pair here and in notifyIsBootLoader, so at
        // most one is true after either call.
        VB10OtaResponse.getInstance().setIsBootLoader(false);
        // notify wakes one thread waiting on this instance, in whichever waitFor method it is
        // blocked; that thread then rechecks its own flag once.
        notify();
    }

    /**
     * 标记为bootloader状态并唤醒等待线程
     */
    public synchronized void notifyIsBootLoader() {
        VB10OtaResponse.getInstance().setIsBootLoader(true);
        VB10OtaResponse.getInstance().setIsApp(false);
        notify();
    }

    /**
     * 等待手环的ACK（20秒超时）
     */
    public synchronized void waitForIsAck() throws InterruptedException {
        if (!VB10OtaResponse.getInstance().isAckFlag()) {
            Log.e("otatest", "wait for is ack----");
            wait(20000);
        }
        if (!VB10OtaResponse.getInstance().isAckFlag()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
        // Clearing the ACK flag makes each ACK satisfy a single wait; an ACK that arrives before
        // the wait still counts, since the flag stays set until cleared here.
        VB10OtaResponse.getInstance().setAckFlg(false);
    }

    /**
     * 收到ACK，唤醒等待线程
     */
    public synchronized void notifyisAckFlag() {
        VB10OtaResponse.getInstance().setAckFlg(true);
        notify();
    }

    /**
     * @Description: 等待手环同意升级（30秒超时）
     */
    public synchronized void waitForIsReady() throws InterruptedException {
        // Same as waitForIsReadyWhile apart from the 30 s limit.
        if (!VB10OtaResponse.getInstance().isReadyToUpgrade()) {
            Log.e("otatest", "wait for is ready----");
            wait(30000);
        }
        if (!VB10OtaResponse.getInstance().isReadyToUpgrade()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
        VB10OtaResponse.getInstance().setReadyToUpgrade(false);
    }

    /**
     * @Description: 收到同意升级的响应，唤醒等待线程
     */
    public synchronized void notifyisReadyToUpgrade() {
        VB10OtaResponse.getInstance().setReadyToUpgrade(true);
        notify();
    }

    /**
     * @Description: 等待手环重启响应（10秒超时）
     */
    public synchronized void waitForIsReset() throws InterruptedException {
        if (!VB10OtaResponse.getInstance().isReset()) {
            Log.e("otatest", "wait for is reset----");
            wait(10000);
        }
        if (!VB10OtaResponse.getInstance().isReset()) {
            mTimeout = true;
        }else {
            mTimeout = false;
        }
        VB10OtaResponse.getInstance().setReset(false);
    }

    /**
     * @Description: 收到重启响应，唤醒等待线程
     */
    public synchronized void notifyIsReset() {
        VB10OtaResponse.getInstance().setReset(true);
        notify();
    }

    /**
     * @Description: 外部方法用于等待重连，连接状态为3时视为已连接
     */
    public synchronized boolean waitForBleReConnect(int time, boolean isFirstTime) throws InterruptedException {
        // Waits up to time ms only while the app flag is set; notifyBleReConnected clears it and
        // wakes all waiters, so the wait ends early on reconnect.
        if (VB10OtaResponse.getInstance().isApp()) {
            wait(time);
        }

        if (VB10OtaResponse.getInstance().isApp()) {
            // Every branch tests the same thing, so the result is whether XwConnection reports
            // state 3, whatever isCutDown and isFirstTime hold.
            return OtaUpgrade.isCutDown && isFirstTime ? XwConnection.getConnectionState() == 3 :
                    XwConnection.getConnectionState() == 3;
        } else {
            return XwConnection.getConnectionState() == 3;
        }
    }

    /**
     * @Description: 重连成功后清除app状态并唤醒所有等待线程
     */
    public synchronized void notifyBleReConnected() {
        VB10OtaResponse.getInstance().setIsApp(false);
        // notifyAll wakes every thread blocked on this instance, not just one, and each rechecks
        // its own condition.
        notifyAll();
    }


}
