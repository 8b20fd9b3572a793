/*
 * Codes for the kinds of device reply. parseByte returns the first constant whose byte matches, or
 * UNKNOWN. These codes are separate from VB10MessageType, where RESPOND_ALARM is 0x33 rather than
 * 0x01.
 */
package com.lenovo.vb10sdk.message;

/**
 * 信息回复种类
 */

public enum VB10ResponseType {
    RESPOND_ALARM((byte) 0x01),
    RESPOND_COLOCK_CHOSE((byte) 0x02),
    RESPOND_TARGET_SET((byte) 0x03),
    RESPOND_USER_INFO((byte) 0x04),
    UNKNOWN((byte) 0xFF);

    private byte value;

    VB10ResponseType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    public static VB10ResponseType parseByte(byte value) {
        for (VB10ResponseType type : VB10ResponseType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
