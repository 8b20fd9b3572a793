// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: a share of text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
