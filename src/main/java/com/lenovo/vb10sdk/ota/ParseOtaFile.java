/*
 * Loads an OTA image from one path, zero-pads it to a multiple of 20 bytes, records its padded
 * size and CRC-16 in static fields, and cuts it into 20-byte packets. getDataPackage drives the
 * flow: readOtaFile reads the whole file, the padded copy is checksummed with
 * FileUtils.crc16_compute, and splitBuffer slices it. The static size and CRC fields are shared
 * with other classes, so getDataPackage must run for a data type before an end command that reads
 * that type's CRC is built.
 */
package com.lenovo.vb10sdk.ota;

import android.util.Log;

import com.lenovo.vb10sdk.utils.FileUtils;
import com.lenovo.vb10sdk.utils.LogSDK;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 该类用于解析ota固件
 */
public class ParseOtaFile {
    private static final String TAG = "ParseOtaFile";
    /**
     * Padded byte counts of the last code, resource and bootloader data prepared by
     * getDataPackage; being static, each new call for the same type overwrites them.
     */
    public static int imagesize = 0, resoureSize = 0, bootloaderSize = 0;
    /**
     * CRC-16 values over the padded data, read by VB10OtaCmd when it builds an end frame.
     */
    public static int CodeCrc = 0, ResoureCrc = 0, BootloaderCrc = 0;
    /**
     * Padded length of the data from the last getDataPackage call.
     */
    private int mDataLen = 0;
    private String mUpgradeDir = null;

    public ParseOtaFile(String otaPath) {
        mUpgradeDir = otaPath;
    }

    public int getDataLen() {
        return mDataLen;
    }

    public void setDataLen(int dataLen) {
        this.mDataLen = dataLen;
    }

    /**
     * 读取ota数据并把它转换为byte数组
     *
     * @param ono  VB10OtaData.OtaDataType
     *             Send_Code_Data 代码 Send_Resource_Data 资源
     * @return byte[]
     */
    public byte[] readOtaFile(VB10OtaData.OtaDataType ono) {
        FileInputStream fis = null;
        byte[] result = null;
        try {

            // Each of the three data types opens the same path given to the constructor;
            // Software_Version opens nothing.
            if (VB10OtaData.OtaDataType.Send_Code_Data == ono) {
                // 读取固件文件数据

                fis = new FileInputStream(mUpgradeDir);

            } else if (VB10OtaData.OtaDataType.Send_Resource_Data == ono) {
                // 读取资源文件数据
                fis = new FileInputStream(mUpgradeDir);

            } else if (VB10OtaData.OtaDataType.Send_Bootloader_Data == ono) {
                // 读取bootloader文件数据
                fis = new FileInputStream(mUpgradeDir);

            }
            // The array is sized from available(), which for a local file is its remaining length,
            // and is filled by one read call.
            result = new byte[fis.available()];
            fis.read(result);
        } catch (FileNotFoundException e) {
            // On a missing file result stays null, so getDataPackage returns null.
            e.printStackTrace();
            Log.e("otatest", mUpgradeDir + "img.bin/resources.bin" + " is not found");
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param src  data in array
     * @param leng 读取的数据量
     * @param l    划分的单位
     * @return List<byte [ ]>
     */
    public ArrayList<byte[]> splitBuffer(byte[] src, int leng, int l) {
        int i = 0;
        ArrayList<byte[]> byteList = new ArrayList<>();
        // Bad arguments give an empty list rather than an exception; when leng is below src.length
        // only the first leng bytes are split.
        if (l <= 0 || leng <= 0 || src == null || src.length < leng) {
            return byteList;
        }
        // Example: leng 45 and l 20 give chunks of 20 and 20, then a final 5-byte chunk from the
        // else branch.
        while (i < leng) {
            int rm = leng - i;
            if (l < rm) {
                byte[] temp = new byte[l];
                System.arraycopy(src, i, temp, 0, l);
                byteList.add(temp);
                i = i + l;
            } else {
                byte[] temp = new byte[rm];
                System.arraycopy(src, i, temp, 0, rm);
                byteList.add(temp);

                i = i + rm;
            }

        }
        return byteList;
    }

    /**
     * 分包传输代码
     *
     * @param src 数据来源：代码、资源
     * @return 分包后的数据，读取失败时为null
     */
    public ArrayList<byte[]> getDataPackage(VB10OtaData.OtaDataType src) {
        byte[] temp = null;
        ArrayList<byte[]> byteList = null;

        temp = readOtaFile(src);
        if(temp != null) {
            LogSDK.e(TAG, "-----sourcecode size = " + temp.length);

            int imageSize = temp.length;
            // Rounds up to the next multiple of 20: 45 bytes gives 45 % 20 = 5, so 45 + 15 = 60.
            // An empty file stays 0.
            if (imageSize % 20 != 0) {
                imageSize = imageSize + (20 - imageSize % 20);
            }
            LogSDK.e(TAG, "-----imageSize size = " + imageSize);

            // A newly allocated ByteBuffer is zero-filled, so the padding bytes are 0x00 and the
            // CRC below covers them.
            ByteBuffer buffer = ByteBuffer.allocate(imageSize);
            buffer.put(temp);
            temp = buffer.array();

            if (src == VB10OtaData.OtaDataType.Send_Code_Data) {
                CodeCrc = FileUtils.crc16_compute(temp, temp.length);
                imagesize = temp.length;
            } else if (src == VB10OtaData.OtaDataType.Send_Resource_Data) {
                ResoureCrc = FileUtils.crc16_compute(temp, temp.length);
                resoureSize = temp.length;
            } else if (src == VB10OtaData.OtaDataType.Send_Bootloader_Data) {
                BootloaderCrc = FileUtils.crc16_compute(temp, temp.length);
                bootloaderSize = temp.length;
            }
            setDataLen(temp.length);
            //一包数据为20个字节
            int packageLeng = temp.length > 20 ? 20 : temp.length;

            byteList = splitBuffer(temp, temp.length, packageLeng);
        }
        return byteList;
    }
}
