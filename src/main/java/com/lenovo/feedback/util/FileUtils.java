/*
 * Two static file helpers: one makes a folder path, the other writes a byte array to a file.
 */
package com.lenovo.feedback.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Creates the folder and its missing parents.
	 */
	public static void mkdirIfNotExist(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Writes data to the file at path, replacing what it held.
	 */
	public static void saveFile(byte[] data, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			// The stream is closed even when write throws, and the exception still reaches the
			// caller.
			fos.close();
		}
	}
}
