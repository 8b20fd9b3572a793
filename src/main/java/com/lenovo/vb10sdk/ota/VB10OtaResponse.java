/*
 * Process-wide store of the band's OTA replies as five booleans, read and written by Response's
 * wait and notify methods. Each getter and setter is synchronized on this singleton, so a value
 * set on the receiving thread is visible to the waiting thread.
 */
package com.lenovo.vb10sdk.ota;

/**
 * VB10设备响应类，这是个单例的类，主要记录设备状态及响应（回传的消息）
 */

public class VB10OtaResponse {
    private boolean mAckFlag = false;// 手环ACK
    private boolean mReadyToUpgrade = false;// 手环准备升级
    private boolean mReset = false;// 手环back重启
    private boolean mIsApp = false;//不再后台也不在bootloader里面  回复is app｜ISBootloader 未回复
    private boolean mIsBootLoader = false;// 回复is app｜ISBootloader 是bootloader

    public static VB10OtaResponse getInstance() {
        return VB10OtaResponseHoler.INSTANCE;

    }

    private static class VB10OtaResponseHoler {
        private static VB10OtaResponse INSTANCE = new VB10OtaResponse();
    }

    /**
     * Clears all five flags so no reply from an earlier session satisfies a new wait.
     */
    public void resetAllFlag() {
        mAckFlag = false;
        mReadyToUpgrade = false;
        mReset = false;
        mIsApp = false;
        mIsBootLoader = false;
    }

    public synchronized boolean isReset() {
        return mReset;
    }

    public synchronized void setReset(boolean reset) {
        this.mReset = reset;
    }

    public synchronized boolean isReadyToUpgrade() {
        return mReadyToUpgrade;
    }

    public synchronized void setReadyToUpgrade(boolean readyToUpgrade) {
        this.mReadyToUpgrade = readyToUpgrade;
    }

    public synchronized boolean isAckFlag() {
        return mAckFlag;
    }

    public synchronized void setAckFlg(boolean isApp) {
        this.mAckFlag = isApp;
    }

    /**
     * Response sets this flag and mIsBootLoader as a pair so at most one is true after a notify,
     * though these setters alone allow both.
     */
    public synchronized boolean isApp() {
        return mIsApp;
    }

    public synchronized void setIsApp(boolean mIsApp) {
        this.mIsApp = mIsApp;
    }

    public synchronized boolean isBootLoader() {
        return mIsBootLoader;
    }

    public synchronized void setIsBootLoader(boolean mIsBootLoader) {
        this.mIsBootLoader = mIsBootLoader;
    }
}
