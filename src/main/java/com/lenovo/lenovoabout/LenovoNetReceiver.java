/*
 * Listens for connectivity broadcasts and, when Wi-Fi is connected and config allows auto-checking
 * on Wi-Fi, starts a background update check with toasts hidden, but only if the inspector says
 * enough time has passed since the last check.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

public class LenovoNetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			NetworkHelper networkHelper = new NetworkHelper(context);
			AboutConfig aboutConfig = new AboutConfig(context);
			if (networkHelper.isWiFiConnected() && aboutConfig.isAutoCheckUpdateOnWiFiConnected()) {
				Log.d("LenovoNetReceiver", "onReceive: Auto Check Update");
				SusUpdateInspector susUpdateInspector = new SusUpdateInspector(context);
				susUpdateInspector.hideToast();
				// When the inspector declines, nothing is checked and only a debug line is logged.
				if(susUpdateInspector.shouldCheckingUpdateNow()){
					susUpdateInspector.asyncCheckUpdate(true, false);
				}else{
					Log.d("LenovoNetReceiver", "Two soon to check update.");
				}
			}
		}
	}
}
