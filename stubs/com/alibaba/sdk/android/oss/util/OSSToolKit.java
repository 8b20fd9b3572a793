// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ): the OSS request signature, "OSS <access key>:<Base64 of HMAC-SHA1(secret key, content)>".
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    public static String generateToken(String accessKey, String secretKey, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes("utf-8"), "HmacSHA1"));
            return "OSS " + accessKey + ":" + Base64.encodeToString(mac.doFinal(content.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
