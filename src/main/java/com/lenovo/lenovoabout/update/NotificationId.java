/*
 * Process-wide allocator that gives each package name a fixed base notification id, reserving two
 * consecutive ids per package. Whichever getter sees a package first assigns its base from mNextId
 * and advances it by 2. After that, the new-version id is the base and the download-progress id is
 * base+1.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

public class NotificationId {
	int mNextId = NotificationHelper.ID_FIRST;
	HashMap<String, Integer> mPackageNameToIdMap = new HashMap<String, Integer>();
	private static NotificationId sInstance;
	
	private NotificationId() {
	}

	public static NotificationId getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationId();
		}
		return sInstance;
	}
	
	public int getNewVersionNotificationId(String package_name) {
		Integer new_version_id = mPackageNameToIdMap.get(package_name);
		if (new_version_id == null) {
			new_version_id = mNextId;
			mPackageNameToIdMap.put(package_name, new_version_id);
			// E.g. with packages A then B, A gets 7800 and 7801, B gets 7802 and 7803, and mNextId
			// becomes 7804.
			mNextId = mNextId + 2;
		}
		
		return new_version_id;		
	}
	
	public int getDownloadProgressNotificationId(String package_name) {
		Integer new_version_id = mPackageNameToIdMap.get(package_name);
		if (new_version_id == null) {
			new_version_id = mNextId;
			mPackageNameToIdMap.put(package_name, new_version_id);
			mNextId = mNextId + 2;
		}
		
		return new_version_id + 1;		
	}
}
