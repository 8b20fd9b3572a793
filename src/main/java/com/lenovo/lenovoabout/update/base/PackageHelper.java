/*
 * Tells whether a package is installed by requesting its info with no flags; a
 * NameNotFoundException means not installed and is logged.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
	
	PackageManager mPackageManager;
	public PackageHelper(Context context) {
		mPackageManager = context.getPackageManager();
	}
	
	public boolean isPackageInstalled(String packageName){
		try {
			mPackageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace();
			return false;
		}
	}
}
