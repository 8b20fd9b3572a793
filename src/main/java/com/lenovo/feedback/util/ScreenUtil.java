/*
 * Gives the screen width and height in pixels from the display metrics, and the visible frame
 * height of an activity's window.
 */
package com.lenovo.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The height the activity's window can show, the screen less the status bar.
	 */
	public static int getActivityHeight(Activity activity) {
		Rect frame = new Rect();
		// Measured from the decor view's visible frame, so the value comes from the window itself
		// rather than from the display metrics.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.height();
	}
}
