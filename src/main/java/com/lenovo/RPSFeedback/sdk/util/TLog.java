/*
 * Prefixes every tag with the RPSFeedback class name and a dot, then forwards the message to
 * LogUtil. Error calls always reach LogUtil, while debug, verbose, info and warning calls are
 * written only while the static test-mode flag is on. That flag starts false and changes only
 * through setTestMode.
 */
package com.lenovo.RPSFeedback.sdk.util;

import com.lenovo.RPSFeedback.sdk.api.RPSFeedback;
import com.lenovo.feedback.util.LogUtil;

public class TLog {
	private static boolean isTestMode = false;
	private static String TAG_PRE = new StringBuilder(RPSFeedback.class
			.getName()).append(".").toString();

	public static void e(String tag, String msg) {
		LogUtil.error(TAG_PRE + tag, msg);
	}

	public static void e(String tag, String msg,
			Throwable throwable) {
		// Outside test mode the stack trace is dropped: only the exception class and its message
		// are appended to the text after commas.
		if (isTestMode)
			LogUtil.error(TAG_PRE + tag, msg, throwable);
		else
			LogUtil.error(TAG_PRE + tag, msg + ", "
					+ throwable.getClass() + ", "
					+ throwable.getMessage());
	}

	public static void d(String tag, String msg) {
		if (isTestMode)
			LogUtil.log(TAG_PRE + tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isTestMode)
			LogUtil.log(TAG_PRE + tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isTestMode)
			LogUtil.log(TAG_PRE + tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isTestMode)
			LogUtil.log(TAG_PRE + tag, msg);
	}

	/**
	 * @return the isTestMode
	 */
	public static boolean isTestMode() {
		return isTestMode;
	}

	/**
	 * @param isTestMode
	 *            the isTestMode to set
	 */
	public static void setTestMode(boolean isTestMode) {
		TLog.isTestMode = isTestMode;
	}
}
