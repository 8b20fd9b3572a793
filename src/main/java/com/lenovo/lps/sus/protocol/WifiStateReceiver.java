/*
 * Waits for a Wi-Fi state broadcast reporting enabled, then calls DeviceIdProvider.onWifiEnabled
 * and unregisters itself, so it acts once per registration; other states are ignored.
 */
package com.lenovo.lps.sus.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
        if (WifiManager.WIFI_STATE_ENABLED == state) {
            DeviceIdProvider.onWifiEnabled();
            context.unregisterReceiver(this);
        }
    }

}
