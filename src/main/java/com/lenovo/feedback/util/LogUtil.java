/*
 * Sends every message to logcat under one tag and, while isDebug is set, also appends it to a text
 * file on external storage. All public entry points are static synchronized, so they share the
 * class lock and writeToFile runs for one caller at a time. Each entry point builds a class label,
 * which is empty when the class or name is null, logs it, then passes it with the message to
 * writeToFile.
 */
package com.lenovo.feedback.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    /**Debug switch; set isDebug to false to turn off file logging.*/
    private static boolean isDebug = true;
    /**
     * Set on the first file write so that the directory check runs only once per process; it stays
     * true even if that check or the write fails.
     */
    private static boolean fileJudge = false;

    private static final String TAG = "fb";

    /**
     * output information use log.
     * @param clazz
     * @param log
     */
    public synchronized static void log(Class<?> clazz, String log){
        String className="";
        if (clazz != null){
            className=clazz.getSimpleName();
        }
         Log.i(TAG, className + "  " + log);
         writeToFile(className, log);
    }
    /**
     * output information use error.
     * @param clazz
     * @param log
     * @param tr Throwable
     */
    public synchronized static void error(Class<?> clazz, String log,Throwable tr) {
        String className="";
        if (clazz != null){
            className=clazz.getSimpleName();
        }
        Log.e(TAG, className + "  " + log,tr);
        // The Throwable's text follows a newline, so writeToFile places the message on its own
        // line below the header.
        writeToFile(className, log+"\n"+tr);
    }

    /**
     * output information use error.
     * @param clazz
     * @param log
     */
    public synchronized static void error(Class<?> clazz, String log) {
        String className="";
        if (clazz != null){
            className=clazz.getSimpleName();
        }
        Log.e(TAG, className + "  " + log);
        writeToFile(className, log);
    }

    /**
     * output information use log.
     * @param classSimpleName
     * @param log
     */
    public synchronized static void log(String classSimpleName, String log){
        String className="";
        if (classSimpleName != null){
            className=classSimpleName;
        }
         Log.i(TAG, className + "  " + log);
         writeToFile(className, log);
    }
    /**
     * output information use error.
     * @param classSimpleName
     * @param log
     * @param tr Throwable
     */
    public synchronized static void error(String classSimpleName, String log,Throwable tr) {
        String className="";
        if (classSimpleName != null){
            className=classSimpleName;
        }
        Log.e(TAG, className + "  " + log,tr);
        writeToFile(className, log+"\n"+tr);
    }

    /**
     * output information use error.
     * @param classSimpleName
     * @param log
     */
    public synchronized static void error(String classSimpleName, String log) {
    	// Unlike the other entry points, this check also suppresses the logcat call.
    	if(isDebug){
            String className="";
            if (classSimpleName != null){
                className=classSimpleName;
            }
            Log.e(TAG, className + "  " + log);
            writeToFile(className, log);
            
    	}
        
    }

    /**write log to SDcard.*/
    private static void writeToFile(String clazz, String log) {
    	// When false, nothing is written to the file, though the other entry points still reach
    	// logcat.
    	if(isDebug){
            String path = "";
            try {
                path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+TAG;
                if(!fileJudge){
                    fileJudge=true;
                    FileUtils.mkdirIfNotExist(path);
                }
                path=path+"/"+"log.txt";
                File outputFile = new File(path);

                StringBuilder sb=new StringBuilder();
                // '#' is not a pattern letter, so it is copied literally; a header reads like
                // ###MM-dd HH:mm:ss SSS  Name###.
                sb.append((new SimpleDateFormat("###MM-dd HH:mm:ss SSS  ").format(new Date())));
                sb.append(clazz);
                sb.append("###");
                // Multi-line messages start on the line after the header, while single-line ones
                // follow it after two spaces.
                if(log.indexOf("\n")>=0){
                    sb.append("\n");
                }else{
                    sb.append("  ");
                }
                sb.append(log);
                sb.append("\n");

                FileWriter filerWriter=null;
                // Once the file exceeds 1048576 bytes (1 MiB), it is opened without append, so the
                // old content is discarded and the file restarts with this record.
                if(outputFile.length()>1048576l){ //more than 1M ,need to clean up
                    filerWriter=new FileWriter(path,false);
                }else{
                    filerWriter=new FileWriter(path,true);
                }

                filerWriter.append(sb.toString());
                filerWriter.flush();
                filerWriter.close();
            } catch (Exception e) {
                // Any failure, such as missing storage access, is only printed; logcat output has
                // already happened and the caller never sees an error.
                e.printStackTrace();
            }
    	}
    }

}
