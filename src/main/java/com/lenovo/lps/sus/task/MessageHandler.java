/*
 * Forwards every message this handler receives on its looper to SusManager.dispatchMessage, after
 * the base handling.
 */
package com.lenovo.lps.sus.task;

import android.os.Handler;
import android.os.Message;

/**
 * update 消息收取并分发handler
 */
class MessageHandler extends Handler {
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		SusManager.dispatchMessage(message);
	}
}
