/*
 * Two unrelated helpers: one appends dated lines to a debug file on external storage, and one
 * computes a CRC-16 checksum over the start of a byte array.
 */
package com.lenovo.vb10sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
	/**
	 * A debug file is cleared once it reaches this size, before the next line is written.
	 */
	private static final long MAX_FILE_SIZE = 5 * 1000 * 1000;

	/**
	 * Appends one dated line to the named file in the SDK's log directory on external storage.
	 * Failures are swallowed, as for LogSDK's files.
	 */
	public static synchronized void writeTOfileAndActiveClear(String fileName, String content) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "VB10SDK");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			// A file at or over the limit is opened without append, which truncates it, so the new
			// line starts a fresh file.
			boolean append = file.length() < MAX_FILE_SIZE;
			FileOutputStream fos = new FileOutputStream(file, append);
			String date = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "dd HH:mm:ss");
			// getBytes uses the platform default charset.
			fos.write((date + " : " + content + "\n").getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF) over the first size bytes; the OTA end
	 * frame carries it. "123456789" gives 0x29B1.
	 */
	public static int crc16_compute(byte[] data, int size) {
		int crc = 0xFFFF;
		// size bounds the loop, so data must hold at least size bytes; size 0 returns 0xFFFF.
		for (int i = 0; i < size; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			// The inner loop can push bits above bit 15. Left shifts and XOR never carry them into
			// the low 16 bits, so masking once per byte is enough.
			crc &= 0xFFFF;
		}
		return crc;
	}
}
