/*
 * Builds one outgoing frame for the band. Bytes are appended to a 17-byte body buffer, and
 * getBytes puts the 0xCC header, the type byte and a zero reserved byte in front, so a frame is
 * never longer than 20 bytes. The body's write position records how much has been filled; getBytes
 * reads that position but never moves it, so a message can be serialised again and again, as
 * toString does.
 */
package com.lenovo.vb10sdk.message;

import com.zensatix.healthdata.message.IMessage;
import com.lenovo.vb10sdk.utils.SdkUtils;

import java.nio.ByteBuffer;

/**
 * VB10消息
 */

public class VB10Message extends IMessage {
    public static final int MESSAGE_MAX_SIZE = 20;
    public static final int MESSAGE_AVAILABLE_BYTE = 17;
    public static final byte MESSAGE_HEADER = (byte) 0xCC;

    private static final int MESSAGE_HEAD_SIZE = 3;

    private static final byte MESSAGE_RESERVED_BYTE = 0;

    private byte mMessageType;
    private ByteBuffer mMessageBody;

    public VB10Message(byte messageType) {
        super();
        this.mMessageType = messageType;
        // The body holds at most 17 bytes; any put past that throws BufferOverflowException.
        this.mMessageBody = ByteBuffer.allocate(MESSAGE_AVAILABLE_BYTE);
    }

    public VB10Message(VB10MessageType messageType) {
        super();
        this.mMessageType = messageType.getByte();
        this.mMessageBody = ByteBuffer.allocate(MESSAGE_AVAILABLE_BYTE);
    }

    @Override
    public void addBytes(ByteBuffer byteBuffer) {
        // Copies every remaining byte of byteBuffer and advances that buffer's position. If more
        // bytes remain than the body has free space, it throws before any byte is copied.
        mMessageBody.put(byteBuffer);
    }

    @Override
    public void addBytes(byte[] bytes) {
        mMessageBody.put(bytes);
    }

    public void addBytes(byte bytes) {
        mMessageBody.put(bytes);
    }

    @Override
    public ByteBuffer getMessageBody() {
        return mMessageBody;
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(MESSAGE_HEAD_SIZE
                + mMessageBody.position());
        //Add Header
        byteBuffer.put(MESSAGE_HEADER);
        //Add MessageType
        byteBuffer.put(mMessageType);
        //Add Reserved Byte
        byteBuffer.put(MESSAGE_RESERVED_BYTE);
        //Add mBodyBuffer
        if (mMessageBody.position() > 0) {
            // The duplicate shares the body's content but has its own position, so flipping it
            // leaves the body ready for later appends. Example: with 6 bytes written, the flip
            // gives position 0 and limit 6, and the frame comes out at 9 bytes.
            ByteBuffer tempBuffer = mMessageBody.duplicate();
            tempBuffer.flip();
            byteBuffer.put(tempBuffer);
            tempBuffer.clear();
        }

        return byteBuffer.array();
    }

    @Override
    public String toString() {
        VB10MessageType xbMessageType = VB10MessageType.parseByte(this.mMessageType);
        return " MessageType: " + xbMessageType.name()
                + " MessageBody: " + SdkUtils.byteArrayToHexString(getBytes());
    }
}
