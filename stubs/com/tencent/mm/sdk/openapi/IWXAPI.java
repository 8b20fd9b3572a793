// Stand-in for the WeChat share SDK (com.tencent.mm.sdk), which no Maven registry serves:
// registers the app and hands requests on to the WeChat app when it is installed.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
