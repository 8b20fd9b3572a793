/*
 * Builds view and send-to intents from strings and starts them from the given context.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Opens links and the mail composer; an empty target or a missing app does nothing.
 */
public class IntentHelper {
	Context mContext;

	public IntentHelper(Context context) {
		mContext = context;
	}

	public void openUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return;
		}
		// The address becomes a mailto: URI, so only apps that handle that scheme are offered.
		start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
	}

	/**
	 * Both public methods end here, so a missing handler is logged under "IntentHelper" instead of
	 * crashing.
	 */
	void start(Intent intent) {
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("IntentHelper", "no activity for " + intent);
		}
	}
}
