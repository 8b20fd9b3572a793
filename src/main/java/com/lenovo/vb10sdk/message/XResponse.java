/*
 * Pairs a received type byte with its body buffer. getType maps the byte through
 * VB10MessageType.parseByte, so a shared code resolves to the first declared constant.
 */
package com.lenovo.vb10sdk.message;

import java.nio.ByteBuffer;

/**
 * 设备回复：消息类型与消息内容
 */

public class XResponse {
    private byte mMessageType;
    private ByteBuffer mMessageBuffer;


    public XResponse(byte messageType, ByteBuffer messageBuffer) {
        this.mMessageType = messageType;
        this.mMessageBuffer = messageBuffer;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public ByteBuffer getMessageBuffer() {
        return mMessageBuffer;
    }

    public VB10MessageType getType() {
        return VB10MessageType.parseByte(mMessageType);
    }

    public int getMessageSize() {
        // Uses capacity rather than remaining bytes, so the buffer's position does not change the
        // size.
        return mMessageBuffer.capacity();
    }


}
