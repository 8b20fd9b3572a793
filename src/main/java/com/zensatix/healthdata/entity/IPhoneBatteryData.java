/*
 * Holds a battery level as a plain int with no range check; subclasses encode it in getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for the phone's battery level. It reads 0 until it is set.
 */
public abstract class IPhoneBatteryData {
    int power;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public abstract byte[] getBytes();
}
