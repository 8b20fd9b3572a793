/*
 * Abstract base that keeps which camera command (on, shutter or off) a subclass turns into bytes
 * through getBytes.
 */
package com.zensatix.healthdata.entity;

/**
 * Base class for a remote camera command.
 */
public abstract class ICameraData {
    CameraType mCameraType;

    public enum CameraType {
        Camera_On,
        Camera_Shutter,
        Camera_Off
    }

    public ICameraData(CameraType cameraType) {
        mCameraType = cameraType;
    }

    public CameraType getType() {
        return mCameraType;
    }

    public abstract byte[] getBytes();
}
