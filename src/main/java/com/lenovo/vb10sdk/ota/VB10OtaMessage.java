/*
 * Collects up to 20 bytes of an OTA frame in a fixed ByteBuffer and returns what has been written.
 * addBytes appends at the buffer's position and throws BufferOverflowException past 20 bytes;
 * getBytes copies only bytes 0 to position.
 */
package com.lenovo.vb10sdk.ota;

import com.zensatix.healthdata.message.IMessage;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * OTA协议消息类
 */
public class VB10OtaMessage extends IMessage {
    public static final int MESSAGE_AVAILABLE_BYTE = 20;
    public static final int MESSAGE_MAX_SIZE = 20;
    private byte mMessageType;  //消息(包)类型
    private ByteBuffer mMessageBody = ByteBuffer.allocate(MESSAGE_MAX_SIZE); //消息实体

    public VB10OtaMessage(VB10MessageType otaMsgType) {
        mMessageType = otaMsgType.getByte();

    }

    @Override
    public void addBytes(ByteBuffer byteBuffer) {
        mMessageBody.put(byteBuffer);
    }

    @Override
    public void addBytes(byte[] byteBuffer) {
        mMessageBody.put(byteBuffer);
    }

    public void addBytes(byte byteBuffer) {
        mMessageBody.put(byteBuffer);
    }

    @Override
    public ByteBuffer getMessageBody() {
        return mMessageBody;
    }

    @Override
    public byte[] getBytes() {

        ByteBuffer buffer = ByteBuffer.allocate(mMessageBody.position());

        if (mMessageBody.position() > 0) {
            // Flipping a duplicate copies the written bytes without moving the body's own
            // position, so getBytes can be called again and later addBytes calls still append.
            ByteBuffer temp = mMessageBody.duplicate();
            ((Buffer) temp).flip();
            buffer.put(temp);
            ((Buffer) temp).clear();
        }

        return buffer.array();
    }

    @Override
    public String toString() {

        return " MessageBody: " + SdkUtils.byteArrayToHexString(getBytes());
    }
}
