/*
 * Ignores every action except the alarm one, then runs a quiet check of this app's own package
 * through SusUpdateInspector.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

/**
 * Runs the periodic update check that AboutConfig schedules (ACTION_AUTO_CHECK_UPDATE_ALARM). A new
 * version is shown as a notification.
 */
public class UpdateAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AboutConfig.ACTION_AUTO_CHECK_UPDATE_ALARM.equals(intent.getAction())) {
			return;
		}
		AboutConfig aboutConfig = new AboutConfig(context);
		// When the configuration limits automatic checks to Wi-Fi and Wi-Fi is not connected, this
		// alarm is skipped.
		if (aboutConfig.isAutoCheckUpdateOnlyWiFi() && !new NetworkHelper(context).isWiFiConnected()) {
			Log.d("UpdateAlarmReceiver", "onReceive: no WiFi, no check.");
			return;
		}
		SusUpdateInspector susUpdateInspector = new SusUpdateInspector(context);
		// Toasts are off because no page is on screen for this check.
		susUpdateInspector.hideToast();
		if (susUpdateInspector.shouldCheckingUpdateNow()) {
			// Notification only, no dialog. The interval test keeps alarms that fire close
			// together from querying twice.
			susUpdateInspector.asyncCheckUpdate(true, false);
		}
	}
}
