/*
 * Wraps one packet from ParseOtaFile.getDataPackage for sending; getBytes tags it SEND_CODE_DATA
 * for every data type.
 */
package com.lenovo.vb10sdk.ota;

import com.lenovo.vb10sdk.message.VB10MessageType;

import java.nio.ByteBuffer;

/**
 * OTA数据包
 */
public class VB10OtaData {
    private byte[] mRecord = null;

    public byte[] getRecord() {
        return mRecord;
    }

    public void setRecord(byte[] record) {
        mRecord = record;
    }

    /**
     * 资源（包括代码）类型
     */
    public enum OtaDataType {
        Send_Code_Data, Send_Resource_Data, Send_Bootloader_Data, Software_Version
    }

    public VB10OtaData(byte[] record) {
        mRecord = record;
    }

    public byte[] getBytes() {
        VB10OtaMessage vb10OtaMessage = new VB10OtaMessage(VB10MessageType.SEND_CODE_DATA);
        ByteBuffer buffer = vb10OtaMessage.getMessageBody();
        // Records longer than the 20-byte body throw BufferOverflowException; otherwise the output
        // is exactly the record.
        buffer.put(mRecord);
        return vb10OtaMessage.getBytes();
    }
}
