/*
 * Keeps a process-wide online flag and a stable device ID. NetworkStatus.setNetworkStatus reads
 * the active network into a static status and also stores the application context that
 * setOffWifiListener later uses to register its receiver, so setNetworkStatus must run before
 * setOffWifiListener. After that, the WIFI receiver calls setNetworkStatus again whenever WIFI is
 * disabled. DeviceIdentify keeps the ID and the kind of ID in one preferences file, and both are
 * written together on the first call of getDeviceId.
 */
package com.lenovo.RPSFeedback.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Network status and device identity.
 */
public class PlusUtil {
	private static final String TAG = "PlusUtil";
	/**
	 * Set only by setNetworkStatus, and always to the application context rather than to the
	 * context passed in.
	 */
	private static Context appContext;

	public static class NetworkStatus {
		/**
		 * Starts as not-concern, so isOnline reports true until a setNetworkStatus call finds no
		 * connected network.
		 */
		private static int status = Constants.Network.STATUS_NOTCONCERN;

		/**
		 * Reads whether the active network is connected (offline or not).
		 */
		public static void setNetworkStatus(Context context) {
			appContext = context.getApplicationContext();
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A missing active network and one that is not connected both give offline; every
			// other case resets the status to not-concern.
			status = (info == null || !info.isConnected()) ? Constants.Network.STATUS_OFFLINE : Constants.Network.STATUS_NOTCONCERN;
			TLog.d(TAG, "network status: " + status);
		}

		public static boolean isOnline() {
			return status != Constants.Network.STATUS_OFFLINE;
		}
	}

	public static class DeviceIdentify {
		private static final String KEY_DEVICE_ID = "DeviceId";
		private static final String KEY_DEVICE_ID_TYPE = "DeviceIdType";
		/** Registered once, on the first call of setOffWifiListener(); it stays for the process. */
		private static BroadcastReceiver offWifiReceiver;

		/**
		 * The ANDROID_ID, or a random ID where there is none; stored in the shared preferences file
		 * Constants.SharedPreference.PLUSUTIL so it stays the same.
		 */
		public static String getDeviceId(Context context) {
			SharedPreferences sp = context.getSharedPreferences(Constants.SharedPreference.PLUSUTIL, Context.MODE_PRIVATE);
			String id = sp.getString(KEY_DEVICE_ID, null);
			// Only the first call, or a call after the file is cleared, gets past here; later
			// calls return the stored ID even if ANDROID_ID changes.
			if (id == null) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				String type = "ANDROIDID";
				// An empty or null ANDROID_ID falls back to a random UUID, and the type records
				// which of the two sources was used.
				if (TextUtils.isEmpty(id)) {
					id = UUID.randomUUID().toString();
					type = "UUID";
				}
				// commit writes synchronously, so the ID is on disk before it is returned; ID and
				// type go in one edit, so they are stored together.
				sp.edit().putString(KEY_DEVICE_ID, id).putString(KEY_DEVICE_ID_TYPE, type).commit();
			}
			return id;
		}

		/**
		 * Null until getDeviceId has stored an ID.
		 */
		public static String getDeviceIdType(Context context) {
			return context.getSharedPreferences(Constants.SharedPreference.PLUSUTIL, Context.MODE_PRIVATE)
					.getString(KEY_DEVICE_ID_TYPE, null);
		}

		/**
		 * Switching WIFI off does not always change the active network at once, so the network
		 * status is read again when WIFI goes off.
		 */
		public static void setOffWifiListener() {
			// Prevents a second receiver from being registered on repeated calls; the receiver is
			// never unregistered.
			if (offWifiReceiver != null) {
				return;
			}
			offWifiReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Every other WIFI state is ignored, including enabling, enabled and the -1
					// default used when the extra is missing.
					if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_DISABLED) {
						NetworkStatus.setNetworkStatus(context);
					}
				}
			};
			appContext.registerReceiver(offWifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}
}
