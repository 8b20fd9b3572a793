/*
 * Caches the activity names, requested permissions and receiver names that the package manager
 * reports for one package, so later checks are plain set lookups. init must run before any query,
 * and getMetaData needs a successful init because it reads mPackageInfo.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;

public class AndroidManifestChecker {
	
	PackageManager mPackageManager;
	HashSet<String> mActivities = new HashSet<String>(); 
	HashSet<String> mPermissions = new HashSet<String>(); 
	HashSet<String> mReceivers = new HashSet<String>(); 
	PackageInfo mPackageInfo;
	public AndroidManifestChecker(Context context)
	{
		mPackageManager = context.getPackageManager();
	}
	
	public void init(String packageName)
	{
		try {
			// Requests activities, permissions, receivers and meta-data in one call. An unknown
			// package throws NameNotFoundException, which is only logged, so all fields keep their
			// earlier contents.
			mPackageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES|PackageManager.GET_PERMISSIONS|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA);
			// Each set is cleared only when the new list is non-null, so a package without that
			// list keeps the names from an earlier init.
			if(mPackageInfo.activities != null) {
	            mActivities.clear();
	            for(ActivityInfo info : mPackageInfo.activities) {
	                mActivities.add(info.name);
	            }
	        }
	        if (mPackageInfo.requestedPermissions != null) {
	        	mPermissions.clear();
	            for (String perm : mPackageInfo.requestedPermissions) {
	            	mPermissions.add(perm);
	            }
	        }
	        if(mPackageInfo.receivers != null) {
            	mReceivers.clear();
                for(ActivityInfo info : mPackageInfo.receivers) {
                    mReceivers.add(info.name);
                }
            }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isActivityExited(String activityName){
		return mActivities.contains(activityName);
	}
	
	public boolean isReceiverExited(String receiverName){
		return mReceivers.contains(receiverName);
	}
	
	public boolean isPermissionExited(String pername){
		return mPermissions.contains(pername);
	}
	
	/**
	 * Returns null when the application has no meta-data bundle, or when the key is absent or not
	 * a string.
	 */
	public String getMetaData(String key){
		return mPackageInfo.applicationInfo.metaData == null ? null : mPackageInfo.applicationInfo.metaData.getString(key);
	}
}
