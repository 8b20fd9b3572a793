package com.lenovo.RPSFeedback.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class-String处理工具类
 * @Description: 1、编码特殊字符  2、去掉非法字符
 */
public class StringUtil {

	private static final String TAG = "StringUtil";

	/**
	 * 把字符串转成url format string
	 * 
	 * @param str
	 *            String
	 * @return String
	 */
	public static String encode(String str) {
		if (null != str) {
			// use UTF-8 as the default charset format
			try {
				// URLEncoder turns spaces into '+'. A literal '+' was already encoded as %2B, so
				// "a b+c" becomes "a%20b%2Bc".
				str = URLEncoder.encode(str, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				TLog.e(TAG, "exception when encode, str is: " + str);
			}
		} else {
			// Null becomes an empty string.
			str = "";
		}
		return str;
	}

	/**
	 * 将非法字符替换为'?'
	 * 
	 * @param src
	 *            String
	 * @return String
	 */
	public static String replaceInvalidCharacter(String src) {
		try {
			// A null src throws inside the try and is returned as null.
			src = src.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "" + '?');
		} catch (Exception e) {
			TLog.e(TAG, "exception when replace, str is: " + src);
		}
		return src;
	}

	/**
	 * 去掉文件名称中的非法字符<br>
	 * 
	 * @param src
	 *            String
	 * @return String
	 */
	public static String replaceInvalidFileName(String src) {
		try {
			// Disallowed characters are removed, not replaced: "my file-1.txt" becomes
			// "myfile1.txt".
			src = src.replaceAll("[^0-9a-zA-Z_.]", "");
		} catch (Exception e) {
			TLog.e(TAG, "exception when replace, str is: " + src);
		}
		return src;
	}

}
