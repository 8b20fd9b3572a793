/*
 * Holds height and weight, fixed at construction and stored without range checks; getBytes is left
 * to subclasses.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for the wearer's body data. Units are not fixed here; the subclass encoding decides
 * them.
 */
public abstract class IUserInfo {
    int mHeight;
    int mWeight;

    public IUserInfo(int height, int weight) {
        mHeight = height;
        mWeight = weight;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    public abstract byte[] getBytes();
}
