/*
 * Base for an auto-sleep window: it holds a start time, an end time and an on/off byte, and
 * subclasses supply the byte layout.
 */
package com.zensatix.healthdata.entity;

public abstract class IAutoSleepTime {
    int mStartTime;
    int mEndTime;
    byte mSleepSwitch;
    /**
     * Start and end are stored as given, with no check of their order, so an end below the start
     * is accepted unchanged.
     */
    public IAutoSleepTime(int startTime, int endTime, byte sleepSwitch) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mSleepSwitch = sleepSwitch;
    }

    /** 开始时间 */
    public void setStartTime(int starTime) {
        this.mStartTime = starTime;
    }
    /** 开始时间 */
    public int getStartTime() {
        return mStartTime;
    }
    /** 结束时间 */
    public void setEndTime(int endTime) {
        this.mEndTime = endTime;
    }
    /** 结束时间 */
    public int getEndTime() {
        return mEndTime;
    }
    /** 自动睡眠时间开关 */
    public void setSleepSwitch(byte switchState) {
        this.mSleepSwitch = switchState;
    }
    /** 自动睡眠时间开关 */
    public byte getSleepSwitch() {
        return mSleepSwitch;
    }

    /**
     * Each subclass defines how these three values are packed into bytes.
     */
    public abstract byte[] getBytes();
}
