/*
 * Wrappers over Log.d and Log.e that run the message through String.format first, so a literal
 * percent sign must be written as %%.
 */
package com.lenovo.lenovoabout.update.base;

import android.util.Log;

public class MyLog {
	public static int d(String tag, String string, Object... args){
		return Log.d(tag, String.format(string, args));
	}
	
	public static int e(String tag, String string, Object... args){
		return Log.e(tag, String.format(string, args));
	}
}
