/*
 * Writes messages to the Android log under the tag SUS, but only after setDebugEnabled(true); the
 * flag starts false, so nothing is logged by default.
 */
package com.lenovo.lps.sus.protocol;

import android.util.Log;

public final class SusLog {
	
	private static boolean debugEnabled = false;

	private SusLog() {
	}
	
	public static void debug(final String log) {
		if (debugEnabled) {
			Log.d("SUS", log);
		}
	}
	
	public static void setDebugEnabled(final boolean enabled) {
		debugEnabled = enabled;
	}
	
	public static void error(final String log) {
		if (debugEnabled) {
			Log.e("SUS", log);
		}
	}
}
