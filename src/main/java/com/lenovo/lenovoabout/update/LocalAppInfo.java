/*
 * Collects the version, label, icon and update-service identifiers of an installed package from
 * PackageManager, and exposes them as public fields. All lookups happen in the constructor; the
 * one-argument form reads the caller's own package. Any failure is caught and printed, and fields
 * not yet assigned stay 0 or null. loadIcon and getResources use the PackageManager state set up
 * here.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lenovoabout.api.AboutConfig;

public class LocalAppInfo {
	private ApplicationInfo mApplicationInfo;
	private PackageManager mPackageManager;
	public int version_code;
	public String version_name;
	public String app_name;
	public int app_icon;
    public String app_key;
    public String app_channel;
    
    public String package_name;
    
    private Context mContext;
    
    public Drawable loadIcon() {
    	return mApplicationInfo.loadIcon(mPackageManager);
    }
    
    public Resources getResources() throws PackageManager.NameNotFoundException {
    	// Resolves by package_name at call time, so it throws NameNotFoundException if the package
    	// is not installed.
    	return mPackageManager.getResourcesForApplication(package_name);
    }
    
    public LocalAppInfo(Context context) {
    	this(context, context.getPackageName());
    }
	
	public LocalAppInfo(Context context, String package_name_) {
		this.mContext = context;
		this.package_name = package_name_;
		AboutConfig aboutConfig = new AboutConfig(context);
		
		mPackageManager = context.getPackageManager();
		
		try {
			PackageInfo package_info = mPackageManager.getPackageInfo(
					package_name_, 0);
			
			mApplicationInfo = mPackageManager.getApplicationInfo(
					package_name_, PackageManager.GET_META_DATA);
			
			version_code = package_info.versionCode;
			version_name = package_info.versionName;
			// String concatenation turns the CharSequence label into a String.
			app_name = "" + mApplicationInfo.loadLabel(mPackageManager);
			
			app_icon = mApplicationInfo.icon;
			if (mApplicationInfo != null) {
				if (mApplicationInfo.metaData != null) {
					// The app key and channel are read only when the application entry carries
					// meta-data; otherwise both stay null.
					app_key = mApplicationInfo.metaData.getString("SUS_APPKEY");
					// The channel is resolved in three steps: the meta-data value under the
					// prefixed key built from the configured channel, then the SUS_CHANNEL
					// meta-data value, then the device model with spaces replaced by underscores,
					// e.g. "Model X 1" becomes "Model_X_1".
					app_channel = aboutConfig.getChannel();
					if(!TextUtils.isEmpty(app_channel)) {
						// If no meta-data entry matches the configured channel, this sets
						// app_channel to null, and the next check falls through.
						app_channel = mApplicationInfo.metaData.getString("Lenovo_"+app_channel);
					}
					if(TextUtils.isEmpty(app_channel)) {
						app_channel = mApplicationInfo.metaData.getString("SUS_CHANNEL");
					}
					if(TextUtils.isEmpty(app_channel)) {
						app_channel =  Build.MODEL.replaceAll(" ", "_");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
