/*
 * Base for alarm settings: it stores an id, a time string, a repeat-day byte, an on/off byte and
 * an interval, and leaves the byte encoding to subclasses through getBytes.
 */
package com.zensatix.healthdata.entity;

public abstract class IAlarmData {
    int mId;
    String stringTime;
    /**
     * Neither the constructor nor any setter here writes mTime, repeat or times, so they stay 0
     * unless a subclass assigns them.
     */
    int mTime;
    /** 重复周期 */
    byte mDaysOfWeek;
    /** 闹钟开关 */
    byte mAlarmSwitch;
    /** 间隔时间 */
    int mIntervalTime;
    int repeat;
    int times;
    /**
     * The time is kept only as the given string, and nothing here parses it or checks its form.
     */
    public IAlarmData(int id, String time, byte daysOfWeek, byte alarmSwitch, int intervalTime) {
        mId = id;
        stringTime = time;
        mDaysOfWeek = daysOfWeek;
        mAlarmSwitch = alarmSwitch;
        mIntervalTime = intervalTime;
    }
    public void setId(int id) {
        mId = id;
    }
    public int getId() {
        return mId;
    }
    public void setTime(String time) {
        stringTime = time;
    }
    public String getTime() {
        return stringTime;
    }
    public void setDaysOfWeek(byte daysOfWeek) {
        mDaysOfWeek = daysOfWeek;
    }
    public byte getDaysOfWeek() {
        return mDaysOfWeek;
    }
    public void setAlarmSwitch(byte alarmSwitch) {
        mAlarmSwitch = alarmSwitch;
    }
    public byte getAlarmSwitch() {
        return mAlarmSwitch;
    }
    public void setIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }
    public int getIntervalTime() {
        return mIntervalTime;
    }

    /**
     * Each subclass decides how the stored fields are laid out in the returned array.
     */
    public abstract byte[] getBytes();
}
