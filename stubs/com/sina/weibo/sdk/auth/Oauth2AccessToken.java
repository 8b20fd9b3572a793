// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: an access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    /**
     * Only the token string is kept; the SDK's token also carries the user id, the expiry and a
     * refresh token.
     */
    private String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    /** The token in an authorisation answer ("access_token"), or null when it has none. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return bundle == null || bundle.getString("access_token") == null ? null
                : new Oauth2AccessToken(bundle.getString("access_token"));
    }

    public String getToken() {
        return token;
    }
}
