/*
 * Stores the level extra from battery broadcasts and, on ACTION_BATTERY_LOW, passes the last
 * stored level to MessageUtils.sendPhonePowerMessage.
 */
package com.lenovo.bracelet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.utils.L;

public class BatteryStatusReceiver extends BroadcastReceiver{
	private static final String TAG = "BatteryStatusReceiver";
	private int level;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			// Sends the level this instance kept from an earlier broadcast; it is 0 if no such
			// broadcast reached this instance first.
			MessageUtils.sendPhonePowerMessage(BleService.getVBManager(), level);
		}else{
			level=intent.getIntExtra("level", 0);
			L.i(TAG, "当前电量 "+level);
		}
	}
}
