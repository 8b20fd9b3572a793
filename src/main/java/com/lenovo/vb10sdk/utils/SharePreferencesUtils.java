/*
 * A thin static wrapper over one private SharedPreferences file that holds the band binding,
 * account and firmware version keys. Writes use commit, so each put blocks until the value is
 * stored.
 */
package com.lenovo.vb10sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in one preference file. An unset String reads null and an unset int
 * reads 0. Without a context nothing is stored and the defaults are read.
 */
public class SharePreferencesUtils {
	private static final String PREFERENCES_NAME = "vb10sdk";

	/** MAC of the bound band, "AA:BB:CC:DD:EE:FF"; "" after an unbind */
	public static final String MAC = "mac";
	public static final String NAME = "name";
	public static final String USERID = "userid";
	public static final String TOKEN = "token";
	public static final String APP_VERSION = "app_version";
	public static final String LANGUAGE = "language";
	/** band firmware versions as the band reports them, e.g. "V0.2.9" */
	public static final String BT_VERSION = "bt_version";
	public static final String ST_VERSION = "st_version";
	/** target versions of a running upgrade, for the upgrade result rows */
	public static final String BT_UPGRADE_VERISON = "bt_upgrade_version";
	public static final String ST_UPGRADE_VERISON = "st_upgrade_version";
	/** 1 when the band shows four lines of a notice, else 0 */
	public static final String WECAT_VERSION = "wecat_version";

	private static SharedPreferences getPreferences(Context context) {
		// Opened on every call; the file name and private mode are fixed, so all callers share one
		// file.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		if (context != null) {
			// The success result of commit is dropped, and Android treats a null value as removing
			// the key.
			getPreferences(context).edit().putString(key, value).commit();
		}
	}

	public static String getString(Context context, String key) {
		// If the key holds a stored value of another type, getString throws ClassCastException.
		return context == null ? null : getPreferences(context).getString(key, null);
	}

	public static void putInt(Context context, String key, int value) {
		if (context != null) {
			getPreferences(context).edit().putInt(key, value).commit();
		}
	}

	public static int getInt(Context context, String key) {
		return context == null ? 0 : getPreferences(context).getInt(key, 0);
	}
}
