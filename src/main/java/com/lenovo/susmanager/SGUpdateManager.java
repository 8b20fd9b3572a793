/*
 * Starts an asynchronous SUS version update, the forced variant ignoring user settings, unless SUS
 * reports one already started.
 */
package com.lenovo.susmanager;

import android.content.Context;

import com.lenovo.lps.sus.SUS;

public class SGUpdateManager {

	public static void Update(Context context){
		if(!SUS.isVersionUpdateStarted()) {
			SUS.AsyncStartVersionUpdate(context);
		}
	}
	
	public static void ForceUpdate(Context context) {
	    if (!SUS.isVersionUpdateStarted()) {
			SUS.AsyncStartVersionUpdate_IgnoreUserSettings(context);
	    }
	}
}
