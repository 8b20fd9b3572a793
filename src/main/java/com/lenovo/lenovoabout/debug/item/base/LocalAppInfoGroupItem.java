/*
 * Collects facts about an installed package from PackageManager into one debug group. Rows are the
 * label, version code and name, each metaData entry, then activities, requested permissions and
 * receivers. All lookups happen once in the constructor, so the group is a snapshot taken at
 * construction. The one-argument constructor inspects the calling app's own package.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Set;

public class LocalAppInfoGroupItem extends DebugGroupItem {

	Context mContext;
	PackageManager mPackageManager;

	public LocalAppInfoGroupItem(Context context) {
		this(context, context.getPackageName());
	}

	public LocalAppInfoGroupItem(Context context, String package_name) {
		super("本地应用程序", "应用程序相关信息");

		mContext = context;
		mPackageManager = context.getPackageManager();

		// Any failure, such as an unknown package name, is swallowed: rows added before it stay,
		// and the title keeps the value given to super.
		try {
			PackageInfo info = mPackageManager.getPackageInfo(package_name,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
							| PackageManager.GET_META_DATA
							| PackageManager.GET_PERMISSIONS);
			ApplicationInfo applicationInfo = mPackageManager
					.getApplicationInfo(package_name,
							PackageManager.GET_META_DATA);
			String name = applicationInfo.loadLabel(mPackageManager) + "";
			this.title = name + "-应用信息";
			this.addNormalChildItem("Name", name + "");
			this.addNormalChildItem("VERSION_CODE", info.versionCode + "");
			this.addNormalChildItem("VERSION_NAME", info.versionName);

			if (applicationInfo.metaData != null) {
				Set<String> keys = applicationInfo.metaData.keySet();
				for (String k : keys) {
					// Bundle.getString yields null for non-string values, and appending the empty
					// string turns that into the text null instead of failing.
					this.addNormalChildItem("metaData." + k,
							applicationInfo.metaData.getString(k) + "");
				}
			}

			if (info.activities != null) {
				for (ActivityInfo activityInfo : info.activities) {
					this.addNormalChildItem(lastFragment(activityInfo.name),
							activityInfo.name);
				}
			}

			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					this.addNormalChildItem(lastFragment(permission),
							permission);
				}
			}

			if (info.receivers != null) {
				for (ActivityInfo activityInfo : info.receivers) {
					this.addNormalChildItem(lastFragment(activityInfo.name),
							activityInfo.name);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text after the last dot, e.g. com.example.MainActivity gives MainActivity; with
	 * no dot, lastIndexOf is -1, so the whole name is returned.
	 */
	String lastFragment(String name) {
		return name.substring(name.lastIndexOf(".") + 1);
	}
}
