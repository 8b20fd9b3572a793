/*
 * Puts plain text on the system clipboard as its primary clip; the clip has no label, because null
 * is passed as the label.
 */
package com.lenovo.lenovoabout;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
	ClipboardManager mClipboardManager;

	public ClipboardHelper(Context context) {
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void setText(String text) {
		mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
