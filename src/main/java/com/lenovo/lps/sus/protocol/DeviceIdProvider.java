/*
 * init keeps the application context of whatever context it is given, chooses the id in fallback
 * order, fills DeviceInfo's two SIM fields on the way, and then passes the id to DeviceInfo.load.
 * All state is static, and every entry point is synchronized on the class, so the receiver's later
 * onWifiEnabled call and release cannot interleave with init.
 */
package com.lenovo.lps.sus.protocol;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lenovo.lps.sus.query.DeviceInfo;

/**
 * The device id that update queries carry: the phone id of SIM slot one, else the WLAN MAC
 * address, else ANDROID_ID. When neither phone id nor MAC is known and WLAN is off, a
 * WifiStateReceiver waits for WLAN to come on and the id is read again then.
 */
public final class DeviceIdProvider {
    private static Context appContext = null;
    private static String deviceId = null;
    private static WifiStateReceiver wifiStateReceiver = null;

    private DeviceIdProvider() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        String id = null;
        // Any runtime failure, such as a SecurityException when phone permission is missing, falls
        // through to the MAC fallback; the SIM fields keep whatever was set before the failure.
        try {
            id = SimManager.resolveDeviceId(appContext, SimManager.SIM_SLOT_ONE);
            DeviceInfo.sim1Info = SimManager.getInstance(appContext).getDeviceIdForSlot(SimManager.SIM_SLOT_ONE);
            DeviceInfo.sim2Info = SimManager.getInstance(appContext).getDeviceIdForSlot(SimManager.SIM_SLOT_TWO);
        } catch (RuntimeException e) {
            // no telephony, or READ_PHONE_STATE not granted
        }
        if (id == null || id.length() == 0) {
            id = wlanMacAddress();
            // Registered only when the MAC is null, not merely empty, and at most once: a second
            // init while the receiver is waiting does not register another.
            if (id == null && wifiStateReceiver == null) {
                wifiStateReceiver = new WifiStateReceiver();
                appContext.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            }
        }
        if (id == null || id.length() == 0) {
            // Last resort, used whenever both the phone id and the MAC are missing or empty,
            // including while the receiver is still waiting.
            id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceId = id;
        DeviceInfo.load(appContext, deviceId);
    }

    private static String wlanMacAddress() {
        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // null whenever WLAN is switched off, which is the case that makes init register the
        // receiver.
        if (wm == null || !wm.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        return (info == null) ? null : info.getMacAddress();
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    /**
     * WifiStateReceiver has unregistered itself; the MAC address is readable now.
     */
    static synchronized void onWifiEnabled() {
        // Cleared first so that a later init may register a new receiver if one is needed.
        wifiStateReceiver = null;
        String mac = wlanMacAddress();
        // A missing or empty MAC keeps the current id, which is usually ANDROID_ID from init;
        // otherwise both this class and DeviceInfo switch to the MAC.
        if (mac != null && mac.length() > 0) {
            deviceId = mac;
            DeviceInfo.deviceId = mac;
        }
    }

    public static synchronized void release() {
        // Does nothing when the receiver has already fired or was never registered.
        if (wifiStateReceiver != null && appContext != null) {
            appContext.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }
}
