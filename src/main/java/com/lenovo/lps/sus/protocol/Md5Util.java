/*
 * Computes MD5 digests as uppercase hex strings for three inputs: the signing certificates of an
 * installed Android package, a file's bytes, and a string's bytes. The certificate and file paths
 * share one hex encoder and return null after logging any failure. The string path encodes its hex
 * output separately and returns null when the input or the digest is missing.
 */
package com.lenovo.lps.sus.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    /**
     * 16进制数字
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    /**
     * Used by the certificate and file digests; getStringMd5 names the algorithm directly.
     */
    private static String ALGORITHM = "MD5";

    /**
     * 构造函数
     */
    private Md5Util() {
    }


    /**
     * 取得签名文件的MD5
     *
     * @return 获得认证MD5
     */
    public static String getSignatureMd5(Context context, String appPackageName) {
        int bufLen = 1024;
        String cretFileMd5 = null;
        Signature[] certs;
        byte[] buffer = new byte[bufLen];

        try {
            PackageManager pkgManager = context.getPackageManager();
            // An unknown package throws here, and the catch turns that into a null result.
            PackageInfo packgeInfo = pkgManager.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
            certs = packgeInfo.signatures;

            java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance(ALGORITHM);

            messageDigest.reset();
            // All certificates go into one digest in array order, so the result is the MD5 of
            // their concatenated bytes.
            for (int i = 0; i < certs.length; i++) {
                byte[] cert = certs[i].toByteArray();
                messageDigest.update(cert, 0, cert.length);
            }
            buffer = messageDigest.digest();
            cretFileMd5 = toHex(buffer);

        } catch (Exception ex) {
            SusLog.debug("getCretMD5 error!" + ex.getMessage());
        }
        return cretFileMd5;
    }

    /**
     * 取得文件的MD5
     *
     * @param filePath 文件名
     * @return 文件MD5
     */
    public static String getFileMd5(String filePath) {
        int len;
        int bufSize = 1024;
        String fileMd5 = null;
        InputStream in = null;
        byte[] buffer = new byte[bufSize];

        try {
            in = new FileInputStream(filePath);
            java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance(ALGORITHM);

            messageDigest.reset();
            // read returns -1 at end of stream, which stops the loop.
            while ((len = in.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            buffer = messageDigest.digest();
            fileMd5 = toHex(buffer);
        } catch (Exception ex) {
            SusLog.debug("md5sum error!" + ex.getMessage());
        } finally {
            // Closing happens in finally, and a failed close is ignored so an already computed
            // hash is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return fileMd5;
    }

    /**
     * 将字节型转为16进制字符串
     *
     * @param raw 文件MD5缓冲
     * @return Md5字符串形式
     */
    public static String toHex(byte[] raw) {
        // Each byte becomes two characters, so a 16-byte MD5 gives 32. Masking before the shift
        // keeps the index in 0..15: byte 0xAF gives 'A' then 'F'.
        StringBuilder md5str = new StringBuilder(raw.length * 2);
        for (int i = 0; i < raw.length; i++) {
            md5str.append(HEX_DIGITS[(raw[i] & 0xF0) >>> 4]);
            md5str.append(HEX_DIGITS[raw[i] & 0x0F]);
        }
        return md5str.toString();
    }

    public static String getStringMd5(String megStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

        }
        if (md5 == null || megStr == null) {
            return null;
        }

        // getBytes uses the platform default charset, so non-ASCII text can hash differently
        // across devices.
        md5.update(megStr.getBytes());
        byte[] resultBytes = md5.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < resultBytes.length; i++) {
            // Masking stops negative bytes from sign-extending, so 0xAF becomes 175 and not a
            // negative int.
            int val = ((int) resultBytes[i]) & 0xff;
            // Pads single-digit values, so 0x05 becomes "05" and not "5".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        // toHexString emits lowercase; uppercasing matches the toHex output.
        return hexValue.toString().toUpperCase();
    }
}
