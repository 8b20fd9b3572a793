/*
 * Static helpers that convert byte arrays to and from hex, decimal and text strings, and a parser
 * that decides from a 62-byte scan record whether a device can be connected for a given user id.
 * scanRecordParser saves the id through SharePreferencesUtils first. It then takes nine bytes from
 * the record and compares them with fixed patterns using byteArrayToHexString, and with the id
 * using isSameValue. It returns 100 (connect), 101 (bound to this user with type 1) or 102 (bound
 * to someone else). The last two methods format Build fields for logging.
 */
package com.lenovo.vb10sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class SdkUtils
{

    private static final String TAG = "SdkUtils";

    /**
     * 字节数组转换为16进制字符串
     */
    public static String byteArrayToHexString(byte[] bytes) {
        if (null != bytes) {
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and values
                // below 0x10 get a leading zero, so every byte gives exactly two characters: 0x0A
                // becomes "0a", not "a".
                if ((bytes[i] & 0xFF) < 0x10)
                    sb.append('0');
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
            return sb.toString();
        } else {
            LogSDK.i(TAG, "null == bytes");
        }

        // Null input is logged and gives null, not an empty string.
        return null;
    }

    /**
     * Reads two hex digits per output byte, high nibble first, so "0aff" gives {0x0A, (byte)
     * 0xFF}. An odd-length string makes charAt(i + 1) throw on the last pair.
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            result[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return result;
    }

    public static String ascii2String(byte[] brr)
    {
        StringBuffer tStringBuf = new StringBuffer();
        char[] tChars = new char[brr.length];
        for (int i = 0; i < brr.length; i++)
        {
            tChars[i] = (char) brr[i];
        }
        tStringBuf.append(tChars);
        return tStringBuf.toString();
    }

    /**
     * Returns null if the UTF-8 lookup throws, which is caught and printed. A null source throws
     * NullPointerException from getBytes.
     */
    public static byte[] StringToByte_UTF_8(String source)
    {
        byte[] mesage = null;
        try {
            mesage = source.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mesage;
    }

    /**
     * Decodes as UTF-8 and logs the result under a fixed tag. It gives null only if the charset
     * lookup throws.
     */
    public static String byteToString_UTF_8(byte[] source)
    {
        String teString = null;
        try {
            teString = new String(source, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogSDK.d("StringToByte_UTF_8", teString);
        return teString;
    }

    /**
     * Splits the number big-endian into quotient and remainder by 256, so 300 gives {1, 44}.
     * Negative numbers use Java's truncating division: -1 gives {0, -1}.
     */
    public static byte[] shortToByteArray(short number)
    {

        byte[] arr = {

        (byte) (number / 256), (byte) (number % 256)

        };

        return arr;

    }

    /**
     * Appends each byte's signed decimal value, and pads with '0' only when the masked value is
     * 0–9. So {5, 12} gives "0512", while a byte 0xC8 appends "-56" with no padding.
     */
    public static String hexByteArrayToDexString(byte[] bytes) {

        if (null != bytes) {
            final StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; ++i) {
                if ((bytes[i] & 0xFF) < 0x0A)
                    sb.append('0');
                sb.append(new StringBuilder(bytes[i] + "").toString());
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * 广播值解析
     */
    public static int scanRecordParser(Context context, byte[] scanRecord,
            String userid) {
        // The id is saved before any checks, with null stored as an empty string.
        if(userid == null)
            SharePreferencesUtils.putString(context,
                    SharePreferencesUtils.USERID, "");
        else
            SharePreferencesUtils.putString(context,
                    SharePreferencesUtils.USERID, userid);
        // The nine compared bytes are indexes 20, 19, then 21 through 27, so the first two are
        // swapped. Index 28 holds the binding type.
        int tempIndex = 20;
        int deviceInUseType;
        // 采用全匹配的方式来解析广播值
        if (scanRecord != null && (scanRecord.length == 62) && (userid != null) && (userid.length() > 10)) {
            String user = userid.substring(0, 9);
            Log.e(TAG, "------------------- userid ----------------"
                            + user);
            byte[] useridBytes = user.getBytes();
            byte[] userByts = { scanRecord[tempIndex],
                    scanRecord[tempIndex - 1], scanRecord[tempIndex + 1],
                    scanRecord[tempIndex + 2], scanRecord[tempIndex + 3],
                    scanRecord[tempIndex + 4], scanRecord[tempIndex + 5],
                    scanRecord[tempIndex + 6], scanRecord[tempIndex + 7] };
            int type = scanRecord[tempIndex + 8];             
            LogSDK.e(TAG, "user = " + byteArrayToHexString(useridBytes));
            LogSDK.e(TAG,
                    "userByts = " + byteArrayToHexString(userByts));
            String tempData = SdkUtils.byteArrayToHexString(userByts);
            // The all-zero pattern or the one other fixed pattern means the device is unbound,
            // giving 100 whatever the type byte holds.
            if (tempData.equals("000000000000000000")|| tempData.equals("ca9fdc240ee5a9e093")){
                LogSDK.e(TAG, "the device is clear , you can connect");
                deviceInUseType = 100;
            } else if (isSameValue(userByts, useridBytes)) {
                if (type == 1) {
                    // 表示设备在ios上绑定了该用户
                    LogSDK.e(TAG, "the device is band by your userid in the IOS device , you need to restore in the device");
                    deviceInUseType = 101;
                } else {
                    // 表示设备绑定了android
                	
                    LogSDK.e(TAG, "the device is band by your userid in the android device , you can connect");
                    deviceInUseType = 100;
                }
            } else {
                LogSDK.e(TAG, "the device is band by other userid , you can't connect");
                deviceInUseType = 102;
            }
        } else {
        	// With no usable id (null or 10 characters or fewer), a 62-byte record is accepted
        	// only when it shows an unbound pattern. Any other content gives 102.
        	if(scanRecord != null && (scanRecord.length == 62)){
        		byte[] userByts = { scanRecord[tempIndex],
                        scanRecord[tempIndex - 1], scanRecord[tempIndex + 1],
                        scanRecord[tempIndex + 2], scanRecord[tempIndex + 3],
                        scanRecord[tempIndex + 4], scanRecord[tempIndex + 5],
                        scanRecord[tempIndex + 6], scanRecord[tempIndex + 7] };
                int type = scanRecord[tempIndex + 8];
                String tempData = byteArrayToHexString(userByts);
                if (tempData.equals("000000000000000000")|| tempData.equals("ca9fdc240ee5a9e093")){
                    LogSDK.e(TAG, "the device is clear , you can connect");
                    deviceInUseType = 100;
                } else {
                    LogSDK.e(TAG, "the device is band by other userid in the android device , you can't connect");
                    deviceInUseType = 102;
                }
        	}else{
        		// A null record, or a record of any length other than 62, still returns 100, so a
        		// connection is attempted.
        		if(scanRecord == null){
        			LogSDK.e(TAG,"the scanRecord == null");
        		}else{
        			String tempData = SdkUtils.byteArrayToHexString(scanRecord);
        			LogSDK.e(TAG, "the scanrecord length is less than 62"+tempData);
        		}
        		LogSDK.e(TAG, "there maybe something wrong , but you try to connect");
        		deviceInUseType = 100;
        	}        	
        }
        return deviceInUseType;
    }

    /**
     * True only when both arrays are non-null, the same length and equal at every index. Each
     * false outcome is logged with its reason.
     */
    private static boolean isSameValue(byte[] source, byte[] des) {
    	if (source == null || des == null
                || source.length != des.length) {
        	 LogSDK.e(TAG,"the source is null || the des is null or the len is not =");
            return false;
        }
        for (int i = 0; i < source.length; i++) {
            if (source[i] != des[i]) {
            	 LogSDK.e(TAG,"the bytes[] is not same");
                return false;
            }
        }
        return true;
    }

    /**
     * Each entry is prefixed with ", ", so the result starts with a comma. Build.VERSION.SDK is
     * the string form of the API level.
     */
    public static String getPhoneDeviceInfo() {
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append(", CPU_ABI: " + Build.CPU_ABI);
        infoBuilder.append(", TAGS: " + Build.TAGS);
        infoBuilder.append(", MODEL: " + Build.MODEL);
        infoBuilder.append(", SDK: " + Build.VERSION.SDK);
        infoBuilder.append(", VERSION.RELEASE: " + Build.VERSION.RELEASE);
        infoBuilder.append(", BRAND: " + Build.BRAND);
        infoBuilder.append(", BOARD: " + Build.BOARD);
        infoBuilder.append(", MANUFACTURER: " + Build.MANUFACTURER);
        infoBuilder.append(", USER: " + Build.USER);
        String phoneInfo = infoBuilder.toString();
        LogSDK.e(TAG, phoneInfo);
        return phoneInfo;

    }

    /**
     * Brand and model are joined by "--", and the result is logged.
     */
    public static String getPhoneType() {
        String phoneType = "";
        phoneType = Build.BRAND +"--"+Build.MODEL;
        LogSDK.e(TAG, phoneType);
        return phoneType;
    }
}
