/*
 * Thin wrappers over Android Base64 with DEFAULT flags; decode turns the string into bytes with
 * the platform charset first.
 */
package com.lenovo.bracelet.utils;

import android.util.Base64;

public class Base64Utils {
	public static byte[] decode (String string) throws Exception {
		return Base64.decode(string.getBytes(), Base64.DEFAULT);
	}
	
	public static String encode (byte[] btys) throws Exception {
		return new String(Base64.encode(btys, Base64.DEFAULT));
	}
}
