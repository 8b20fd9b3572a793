/*
 * Level-gated wrappers over android.util.Log: each method prints only when the static level is at
 * least its own constant. The level starts at OFF (0), so nothing prints until a caller raises it.
 * Note also passes its text to noteMainLog, whose body is empty. stopNote appends the mainLog
 * buffer to a timestamped file named when the class loads, empties the buffer, then asks the media
 * scanner to index that file.
 */
package com.lenovo.bracelet.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.lenovo.bracelet.VBApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class L {
    /** Log Level Error **/
    public static final int E = 1;
    /** Log Level Warning **/
    public static final int W = 2;
    /** Log Level Information **/
    public static final int I = 3;
    /** Log Level Debug **/
    public static final int D = 4;
    /** Log Level Verbose **/
    public static final int V = 5;

    public static final int OFF = 0;
    /**
     * Higher values print more: at 3 (I), e, w and i print while d and v do not.
     */
    public static int level = OFF;
    
    public static boolean TestMode = false;
	
	public static String mainLogFileName;
	
	public static void noteMainLog(String message) {
	}

    public static void v(String tag, String message) {
        if (level >= V) {
            Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (level >= D) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (level >= I) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (level >= W) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (level >= E) {
            Log.e(tag, message);
        }
    }

    public static void x(String message) {
        if (level >= I) {
            Log.d("xxx", message);
        }
    }
    
    public static void e(String tag, String message, Exception exception) {
        if (level >= E) {
            Log.e(tag, message, exception);
        }
    }
    
    public static void Note(String tag, String message) {
        if (level >= I) {
            Log.d(tag, message);
        }
        L.noteMainLog(tag + "  " + message);
    }
    
    public static void stopNote() {
		// The buffer is wrapped in newlines and appended through FileUtils, then cleared, so the
		// next stopNote writes only newer text.
		FileUtils.addString2File(new File(mainLogFileName), "\n" + mainLog.toString() + "\n");
        mainLog.setLength(0);
        MediaScannerConnection.scanFile(VBApp.appContext, new String[] { mainLogFileName } , null, null);
    }

    public static StringBuffer mainLog = new StringBuffer();

	public static final SimpleDateFormat sdf_ymdhmsS = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());

	public static final SimpleDateFormat sdf_ymdhmsS2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	
	static {
		// Static initializers run in textual order, so sdf_ymdhmsS is ready here. The name is set
		// once per process, so every stopNote writes to the same file.
		mainLogFileName = Environment.getExternalStorageDirectory() + File.separator
				+ "Android/data/com.lenovo.bracelet/files/logs/vbApp_Note_"
				+ sdf_ymdhmsS.format(System.currentTimeMillis())
				+ ".log";
		level = OFF;
    }
}
