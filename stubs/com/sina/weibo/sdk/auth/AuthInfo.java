// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: the app's key.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    /**
     * The context, redirect URL and scope are dropped here; the SDK's AuthInfo keeps them for its
     * sign-in.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
