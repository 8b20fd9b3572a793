/*
 * Wraps Md5Util.getFileMd5 so a null result becomes an IOException; callers get a digest or an
 * exception, never null.
 */
package com.lenovo.bracelet.utils;

import com.lenovo.lps.sus.protocol.Md5Util;

import java.io.IOException;

public class MD5Utils {

    /**
     * The MD5 of the file's bytes as 32 upper-case hex digits.
     */
    public static String fileMD5(String path) throws IOException {
        String md5 = Md5Util.getFileMd5(path);
        if (md5 == null) {
            throw new IOException("no MD5 of " + path);
        }
        return md5;
    }
}
