// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: the Weibo app's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
