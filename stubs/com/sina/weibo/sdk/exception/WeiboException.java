// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no Maven registry serves.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
