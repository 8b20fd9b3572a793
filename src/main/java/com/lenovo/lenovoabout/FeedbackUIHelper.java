/*
 * Wires the feedback item to an explicit intent that names the feedback activity by class inside
 * this app's own package.
 */
package com.lenovo.lenovoabout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * The feedback item opens the feedback SDK's activity, when the app has it.
 */
public class FeedbackUIHelper {
	public static final String FEEDBACK_ACTIVITY = "com.lenovo.feedback.feedback.FeedbackActivity";
	LenovoAboutActivity mActivity;

	public FeedbackUIHelper(LenovoAboutActivity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		mActivity.tivFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(mActivity, FEEDBACK_ACTIVITY);
				// When the app is built without that activity, startActivity throws
				// ActivityNotFoundException. It is caught and logged, so a click does nothing
				// instead of crashing.
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("FeedbackUIHelper", "no " + FEEDBACK_ACTIVITY);
				}
			}
		});
	}
}
