/*
 * Installs one shared instance as the process's default handler for uncaught exceptions. init must
 * run with a context before any crash, because saveCrashInfo needs that context to collect device
 * info. On a crash, the handler writes a plain-text report and then passes the exception to
 * whichever default handler init found in place.
 */
package com.lenovo.bracelet;

import android.content.Context;
import android.os.Environment;

import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Writes each uncaught exception, with the app version and device info, to a file in the crash
 * log folder (which ScreenReceiver uploads), then hands it on to the handler that was there
 * before.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppCrashHandler";
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final AppCrashHandler INSTANCE = new AppCrashHandler();

    /**
     * Computed once at class load from the external storage root.
     */
    static final String CRASH_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "Android/data/com.lenovo.bracelet/files/crashLog";

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private AppCrashHandler() {
    }

    public static AppCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Comparing with this stops a second init from storing this handler as the previous one,
        // which would make uncaughtException call itself over and over.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first because the previous handler may not return.
        saveCrashInfo(ex);
        // If no handler was set before init, nothing more is done after the report.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    void saveCrashInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // The report starts with a timestamp from TimeUtils.sdf_ymdhmsS, then the version line,
        // then one indented key=value line per device-info entry, then the full stack trace
        // including its causes.
        sb.append("crash @" + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis()) + "\n");
        sb.append("App Version: Code = " + VBApp.appVersionCode + ", Name = " + VBApp.appVersionName + "\n");
        for (Map.Entry<String, String> entry : VBApp.getDeviceInfo(mContext).entrySet()) {
            sb.append("    " + entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer.toString());
        // The file name uses its own dash-only pattern, so a crash at 14:05:09.123 gives a name
        // ending in -14-05-09-123.log, with no spaces or colons.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault()).format(System.currentTimeMillis());
        File file = new File(CRASH_DIR, "crash-" + time + ".log");
        FileUtils.saveString2File(file, sb.toString());
        L.e(TAG, "crash saved to " + file);
    }
}
