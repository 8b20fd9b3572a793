/*
 * Answers connectivity questions from the system's ConnectivityManager and WifiManager, with no
 * state of its own. The connection checks go through activeNetwork, getNetworkType folds the
 * active network into the three NETWORK_ constants, and isWlanConnected compares against that
 * result.
 */
package com.lenovo.lps.sus.query;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Network state of the device, as the SDK's checks need it.
 */
public final class AppInfo2 {
    /** getNetworkType values. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WLAN = 2;

    private AppInfo2() {
    }

    public static void init(Context context) {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as no network, so callers get false or NETWORK_NONE instead of
        // an exception.
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** NETWORK_NONE, NETWORK_MOBILE (any connection but WLAN) or NETWORK_WLAN. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than TYPE_WIFI, Ethernet included, is reported as
        // NETWORK_MOBILE.
        return (info.getType() == ConnectivityManager.TYPE_WIFI) ? NETWORK_WLAN : NETWORK_MOBILE;
    }

    public static boolean isWlanConnected(Context context) {
        return getNetworkType(context) == NETWORK_WLAN;
    }

    /** The WLAN radio is on, connected or not. */
    public static boolean isWifiAvailable(Context context) {
        // This reads the radio state, not the active connection, so it can be true while
        // getNetworkType reports NETWORK_MOBILE or NETWORK_NONE.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }
}
