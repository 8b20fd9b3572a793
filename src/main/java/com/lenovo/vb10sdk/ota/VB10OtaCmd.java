/*
 * Builds the 20-byte control frames of the OTA protocol: start, end, reset and is-app query. A
 * command holds its type and, for start and end, the data type and total length. getBytes lays
 * these out in a zero-filled 20-byte ByteBuffer and passes them through VB10OtaMessage. The end
 * frame takes its CRC from ParseOtaFile's static fields, so getDataPackage must have run for the
 * same data before it is built.
 */
package com.lenovo.vb10sdk.ota;

import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

public class VB10OtaCmd {
    private final byte MESSAGE_HEAD = (byte) 0xCC;
    private final byte MESSAGE_RESERVE = 0x00;  // 控制字节
    private OtaCmdType mOtaCmdType;
    /**
     * Written as a 4-byte big-endian int in start and end frames.
     */
    private int mTotalDataLen;
    private VB10MessageType mDataType; // 代码/资源

    public int getTotalDataLen() {
        return mTotalDataLen;
    }

    public void setTotalDataLen(int totalDataLen) {
        this.mTotalDataLen = totalDataLen;
    }

    public VB10MessageType getDataType() {
        return mDataType;
    }

    public void setDataType(VB10MessageType dataType) {
        this.mDataType = dataType;
    }

    public enum OtaCmdType {
        OTA_Start, OTA_End, OTA_RESET, OTA_IS_APP
    }

    public VB10OtaCmd(OtaCmdType type) {
        mOtaCmdType = type;
    }

    public VB10OtaCmd(OtaCmdType type, VB10MessageType dataType, int totalDataLen) {
        mOtaCmdType = type;
        mDataType = dataType;
        mTotalDataLen = totalDataLen;
    }

    public OtaCmdType getOtaCmdType() {
        return mOtaCmdType;
    }

    public void setOtaCmdType(OtaCmdType otaCmdType) {
        this.mOtaCmdType = otaCmdType;
    }

    public byte[] getBytes() {
        byte[] bytes = null;
        byte controlByte = 0x00;

        // Layout for start and end: byte 0 is head 0xCC, 1 the message type, 2 the control byte 0,
        // 3 the data type, 4 to 7 the length big-endian (ByteBuffer's default order), and for end
        // 8 to 9 the CRC; all other bytes stay 0. Example: length 60 is 00 00 00 3C.
        ByteBuffer buffer = ByteBuffer.allocate(20);
        switch (getOtaCmdType()) {
            case OTA_Start:
                VB10OtaMessage startMessage = new VB10OtaMessage(VB10MessageType.OTA_START);
                buffer.put(MESSAGE_HEAD);//数据头
                buffer.put(VB10MessageType.OTA_START.getByte());//消息体类型
                buffer.put(controlByte);

                // Only the code and resource types write the data-type byte; with any other
                // mDataType, null included, the length moves up to bytes 3 to 6.
                if (VB10MessageType.SEND_CODE_DATA == mDataType) {
                    buffer.put(mDataType.getByte());
                } else if (VB10MessageType.SEND_RESOURCE_DATA == mDataType) {
                    buffer.put(mDataType.getByte());
                }
                buffer.putInt(mTotalDataLen);
                // The whole 20-byte array is added, trailing zeros included, which exactly fills
                // the message body, so the frame is 20 bytes long.
                startMessage.addBytes(buffer.array());
                bytes = startMessage.getBytes();
                break;
            case OTA_End:
                VB10OtaMessage endMessage = new VB10OtaMessage(VB10MessageType.OTA_END);
                buffer.put(MESSAGE_HEAD);//数据头
                buffer.put(VB10MessageType.OTA_END.getByte());//消息体类型
                buffer.put(controlByte);
                if (VB10MessageType.SEND_CODE_DATA == mDataType) {
                    buffer.put(mDataType.getByte());
                } else if (VB10MessageType.SEND_RESOURCE_DATA == mDataType) {
                    buffer.put(mDataType.getByte());
                }
                buffer.putInt(mTotalDataLen);

                if (VB10MessageType.SEND_CODE_DATA == mDataType) {
                    // The cast keeps the low 16 bits of the CRC, written big-endian; bootloader
                    // data gets no CRC bytes.
                    buffer.putShort((short) ParseOtaFile.CodeCrc);
                } else if (VB10MessageType.SEND_RESOURCE_DATA == mDataType) {
                    buffer.putShort((short) ParseOtaFile.ResoureCrc);
                }
                endMessage.addBytes(buffer.array());
                bytes = endMessage.getBytes();
                break;
            case OTA_RESET:
                VB10OtaMessage restMessage = new VB10OtaMessage(VB10MessageType.OTA_RESET);
                buffer.put(MESSAGE_HEAD);//数据头
                buffer.put(VB10MessageType.OTA_RESET.getByte());//消息体类型
                // Reset and is-app frames carry only the three header bytes followed by 17 zeros.
                buffer.put(controlByte);
                restMessage.addBytes(buffer.array());
                bytes = restMessage.getBytes();
                break;
            case OTA_IS_APP:

                VB10OtaMessage messageIsApp = new VB10OtaMessage(VB10MessageType.RESPOND_IS_APP);
                buffer.put(MESSAGE_HEAD);//数据头
                buffer.put(VB10MessageType.RESPOND_IS_APP.getByte());//消息体类型
                buffer.put(controlByte);
                messageIsApp.addBytes(buffer.array());
                bytes = messageIsApp.getBytes();
                break;
        }
        return bytes;
    }
}
