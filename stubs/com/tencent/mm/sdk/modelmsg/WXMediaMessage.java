// Stand-in for the WeChat share SDK (com.tencent.mm.sdk): a shared message with its thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
