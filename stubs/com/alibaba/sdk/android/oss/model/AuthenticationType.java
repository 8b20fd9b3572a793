// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    ORIGIN_AKSK
}
