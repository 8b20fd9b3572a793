/*
 * Collects device, display, locale, telephony and network facts into public static strings that
 * the query code reads directly. load must run before these fields are read: until then they hold
 * null, and queryCount holds "0". Each load also raises a start counter kept in the SDK's shared
 * preferences, and the fields always reflect the latest call.
 */
package com.lenovo.lps.sus.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lenovo.lps.sus.protocol.SusConstants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device that every update query sends. Filled by load(), which
 * DeviceIdProvider.init runs when the SDK starts.
 */
public final class DeviceInfo {
    public static String deviceId = null;
    public static String androidId = null;
    public static String resolution = null;
    public static String dpi = null;
    public static String osVersion = null;
    public static String language = null;
    /**
     * Holds the persisted start count as text, and stays "0" only until the first load.
     */
    public static String queryCount = "0";
    public static String deviceModel = null;
    public static String manufacturer = null;
    public static String basebandVersion = null;
    public static String terminalModel = null;
    public static String sim1Info = null;
    public static String sim2Info = null;
    public static String dnsIp = null;
    public static String timeZoneId = null;
    public static String imsi = null;
    public static String simCountryIso = null;
    public static String networkCountryIso = null;
    public static String ipAddress = null;

    private static final String START_COUNT_KEY = "SUS_START_COUNT";

    private DeviceInfo() {
    }

    public static void load(Context context, String devId) {
        deviceId = devId;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined by "*", e.g. "1080*1920" for a portrait screen.
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        dpi = String.valueOf(dm.densityDpi);
        osVersion = Build.VERSION.RELEASE;
        Locale locale = Locale.getDefault();
        // Language and country codes joined by an underscore, e.g. "en_US"; a locale without a
        // country gives "en_".
        language = locale.getLanguage() + "_" + locale.getCountry();
        deviceModel = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        basebandVersion = Build.getRadioVersion();
        terminalModel = Build.DEVICE;
        timeZoneId = TimeZone.getDefault().getID();
        dnsIp = System.getProperty("net.dns1");
        ipAddress = localIpAddress();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, the SIM country, network country and imsi fields keep
        // whatever an earlier load left, which is null on the first load.
        if (tm != null) {
            simCountryIso = tm.getSimCountryIso();
            networkCountryIso = tm.getNetworkCountryIso();
            try {
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
                imsi = null; // READ_PHONE_STATE not granted
            }
        }

        // Count counts the SDK starts on this device.
        SharedPreferences pref = context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE);
        // The first load on a device reads the default 0 and stores 1; the tenth load stores 10.
        int count = pref.getInt(START_COUNT_KEY, 0) + 1;
        // apply writes asynchronously, but the count used below is the in-memory value, so it is
        // already current.
        pref.edit().putInt(START_COUNT_KEY, count).apply();
        queryCount = String.valueOf(count);
    }

    private static String localIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
            // addresses are skipped, so an IPv6-only device gives null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface: no address
        }
        return null;
    }
}
