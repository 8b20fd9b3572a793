/*
 * Cancels notification 283 for DfuUpdateReceiver, 200 ms after each DFU error, through the context
 * stored in VB10DFUManager.
 */
package com.lenovo.vb10sdk.dfu;

import android.app.NotificationManager;
import android.content.Context;

class NotificationCancelRunnable implements Runnable{
	final DfuUpdateReceiver receiver;
	NotificationCancelRunnable(DfuUpdateReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public void run() {
		NotificationManager mNotificationManager = (NotificationManager) VB10DFUManager.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(283);
	}
}
