/*
 * Static file helpers built on java.io that report failure through null or false plus a log line,
 * instead of throwing. readIni and readFile2String read UTF-8 text, inputStream2File copies a
 * stream and is reused by file2File, and saveString2File and addString2File share writeString.
 * Every stream is closed in a finally block through close, which ignores close errors.
 */
package com.lenovo.bracelet.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * File helpers: ini and text reading, copying streams and files, writing text.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Reads "key=value" lines; blank lines, "[section]" lines and lines starting with '#' or ';'
     * are skipped. Returns null when the file cannot be read.
     */
    public static Map<String, String> readIni(String path) {
        File file = new File(path);
        // Missing paths and folders return null before any reader opens.
        if (!file.isFile()) {
            L.w(TAG, "readIni: no file " + path);
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // eq <= 0 skips lines with no '=' and lines that start with one, which would
                // otherwise give an empty key.
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")
                        || line.startsWith("[") || eq <= 0) {
                    continue;
                }
                // Splits at the first '=', so "a = b=c" gives key "a" and value "b=c"; a repeated
                // key keeps its last value.
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            L.e(TAG, "readIni " + path, e);
            return null;
        } finally {
            close(reader);
        }
        return map;
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile2String(String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            // Reads in 4 KB chunks into memory, so the whole file is held at once.
            byte[] buf = new byte[4096];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding as UTF-8 happens only after every byte is read, so a multi-byte character
            // split across two chunks stays intact.
            return out.toString("utf-8");
        } catch (IOException e) {
            L.e(TAG, "readFile2String " + fileName, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the stream into the file (its folder is made) and closes the stream. A null stream
     * writes nothing and returns false.
     */
    public static boolean inputStream2File(InputStream in, File file) {
        if (in == null) {
            L.w(TAG, "inputStream2File: no input for " + file);
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            // Missing parent folders are made first; if that fails, opening the file throws and
            // the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            L.e(TAG, "inputStream2File " + file, e);
            return false;
        } finally {
            // Both streams are closed on success and on failure, so the caller cannot reuse the
            // input stream afterwards.
            close(out);
            close(in);
        }
    }

    public static boolean file2File(File from, File to) {
        try {
            // A missing source throws FileNotFoundException, which is an IOException, and yields
            // false; otherwise inputStream2File closes the stream opened here.
            return inputStream2File(new FileInputStream(from), to);
        } catch (IOException e) {
            L.e(TAG, "file2File " + from, e);
            return false;
        }
    }

    /** Replaces the file's content with the text. */
    public static boolean saveString2File(File file, String content) {
        return writeString(file, content, false);
    }

    /** Appends the text to the file. */
    public static boolean addString2File(File file, String content) {
        return writeString(file, content, true);
    }

    private static boolean writeString(File file, String content, boolean append) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // append true adds to the end of the file and false truncates it; the text is written
            // as UTF-8.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            L.e(TAG, "write " + file, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null so that finally blocks can pass streams that never opened; errors on close are
     * dropped.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
