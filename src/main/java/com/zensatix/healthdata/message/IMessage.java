/*
 * Defines one device message: callers add body bytes through either addBytes form, then read the
 * body or the full frame.
 */
package com.zensatix.healthdata.message;

import java.nio.ByteBuffer;

/**
 * One message to the device. Subclasses fix the frame layout: getBytes returns the bytes written
 * to the device, built from the body that addBytes fills.
 */
public abstract class IMessage {

    public abstract void addBytes(ByteBuffer byteBuffer);

    public abstract void addBytes(byte[] bytes);

    public abstract ByteBuffer getMessageBody();

    public abstract byte[] getBytes();
}
