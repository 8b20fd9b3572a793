/*
 * Carries a LostStatusType, set once by the constructor, that subclasses encode in getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for the lost-phone reminder: switched on, switched off, or the link was lost.
 */
public abstract class ILostRemindData {
    /**
     * Not final, but only the constructor assigns it here.
     */
    LostStatusType mLostStatusType;

    public enum LostStatusType {
        LOST_ON,
        LOST_OFF,
        LOST_HAPPENT
    }

    public ILostRemindData(LostStatusType lostStatusType) {
        mLostStatusType = lostStatusType;
    }

    public LostStatusType getType() {
        return mLostStatusType;
    }

    public abstract byte[] getBytes();
}
