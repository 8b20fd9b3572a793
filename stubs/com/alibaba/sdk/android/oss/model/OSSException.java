// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ): a failed request, with its HTTP status (0 when none came back).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    private final int statusCode;

    public OSSException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "OSSException [status=" + statusCode + "] " + getMessage();
    }
}
