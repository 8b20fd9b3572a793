// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves: text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
