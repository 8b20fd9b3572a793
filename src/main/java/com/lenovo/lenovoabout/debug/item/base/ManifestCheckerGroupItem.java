/*
 * Reports missing manifest declarations as a debug group. The constructor initializes an
 * AndroidManifestChecker for one package, and callers then run the check methods. Each check adds
 * an ERROR-level row only when the checker does not find the named activity, receiver, permission
 * or metadata value. Because rows appear only for failures, an empty group means every checked
 * entry was found.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;
import com.lenovo.lenovoabout.update.base.AndroidManifestChecker;

public class ManifestCheckerGroupItem extends DebugGroupItem {

	AndroidManifestChecker mAndroidManifestChecker;

	public ManifestCheckerGroupItem(String title, String summary,
			Context context, String package_name) {
		super(title, summary);
		mAndroidManifestChecker = new AndroidManifestChecker(context);
		mAndroidManifestChecker.init(package_name);
	}

	public void checkActivity(String name) {
		if (!mAndroidManifestChecker.isActivityExited(name)) {
			add(new DebugChildItem(lastFragment(name), name, DebugItem.LEVEL.ERROR));
		}
	}

	public void checkReceiver(String name) {
		if (!mAndroidManifestChecker.isReceiverExited(name)) {
			add(new DebugChildItem(lastFragment(name), name, DebugItem.LEVEL.ERROR));
		}
	}

	public void checkPermission(String name) {
		if (!mAndroidManifestChecker.isPermissionExited(name)) {
			add(new DebugChildItem(lastFragment(name), name, DebugItem.LEVEL.ERROR));
		}
	}

	/**
	 * A null or empty value from getMetaData counts as missing, not only an absent key.
	 */
	public void checkMeta(String name) {
		if (TextUtils.isEmpty(mAndroidManifestChecker.getMetaData(name))) {
			add(new DebugChildItem(lastFragment(name), name, DebugItem.LEVEL.ERROR));
		}
	}

	String lastFragment(String name) {
		return name.substring(name.lastIndexOf(".") + 1);
	}
}
