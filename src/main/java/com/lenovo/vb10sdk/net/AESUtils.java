/*
 * Encrypts a byte array with AES in CBC mode under a key and IV read from system properties, and
 * returns the result as Base64 text.
 */
package com.lenovo.vb10sdk.net;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	/**
	 * The server's key and IV are not part of the SDK: they come from these system properties
	 * (16, 24 or 32 bytes of key, 16 bytes of IV, as UTF-8 text).
	 */
	public static final String KEY_PROPERTY = "vb10sdk.aes.key";
	public static final String IV_PROPERTY = "vb10sdk.aes.iv";

	/**
	 * AES/CBC without padding: the data is filled up with zero bytes to a multiple of 16, and the
	 * result is Base64 text with line breaks. Throws when no key or IV is set.
	 */
	public static String AESCBCNoPaddingAddZero(byte[] data) throws Exception {
		String key = System.getProperty(KEY_PROPERTY);
		String iv = System.getProperty(IV_PROPERTY);
		if (key == null || iv == null) {
			throw new IllegalStateException("no AES key or IV set in " + KEY_PROPERTY + " / " + IV_PROPERTY);
		}
		// Rounds up to a multiple of 16 bytes: 20 bytes give 32, 32 stay 32, and an empty array
		// stays 0.
		int length = data.length % 16 == 0 ? data.length : data.length + (16 - data.length % 16);
		// A new Java array is zero-filled, so the fill bytes after the copied data are zero. A
		// receiver cannot tell them from zeros that the data itself ends with.
		byte[] plain = new byte[length];
		System.arraycopy(data, 0, plain, 0, data.length);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		// Lengths are counted after UTF-8 encoding, so a wrong byte count makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
				new IvParameterSpec(iv.getBytes("utf-8")));
		return Base64Utils.encode(cipher.doFinal(plain));
	}
}
