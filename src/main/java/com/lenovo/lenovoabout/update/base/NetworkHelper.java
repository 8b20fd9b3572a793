/*
 * Answers connectivity questions through the system ConnectivityManager obtained once at
 * construction.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	Context mContext;
	ConnectivityManager mConnectivityManager;
	public NetworkHelper(Context context) {
		mContext = context;
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public boolean isConnected(){
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		// When there is no active network, null comes back and counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public boolean isWiFiConnected(){
		// Checks the Wi-Fi network whether or not it is the active one; null means the device
		// reports no Wi-Fi network.
		NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected(); 
	}
}
