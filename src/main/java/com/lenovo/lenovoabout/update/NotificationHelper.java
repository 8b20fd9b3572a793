/*
 * Posts and cancels the update notifications for one package. It uses a pair of notification ids
 * for that package, taken at construction from the NotificationId singleton. notifyNewVersion
 * builds a notification that opens the update-info activity with the package name as an extra.
 * notifyDownloadProgress posts a notification built by the caller under the second id. Because ids
 * come from the shared allocator, helpers for the same package reuse one pair, and different
 * packages get distinct pairs.
 */
package com.lenovo.lenovoabout.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	/**
	 * Starting value of NotificationId's allocator, from which each package takes a base id and
	 * base+1.
	 */
	public static final int ID_FIRST = 7800;
	public static final int ID_NEW_VERSION = ID_FIRST + 1;
	public static final int ID_DOWNLOAD_PROGRESS = ID_FIRST + 2;
	NotificationManager mNotificationManager;
	Context mContext;
	AboutConfig mAboutConfig;
	NotificationId mNotificationId = NotificationId.getInstance();
    int mNewVersionNotificationId;
    int mDownloadProgressNotificationId;
    
    String mPackageName;
	
    public NotificationHelper(Context context) {
    	this(context, context.getPackageName());
    }
    
	public NotificationHelper(Context context, String package_name) {
		super();
		
		mContext = context;
		mPackageName = package_name;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mAboutConfig = new AboutConfig(context);
		
		// Both ids come from the same map entry: the new-version id is the base and the progress
		// id is base+1, whichever call runs first.
		mNewVersionNotificationId = mNotificationId.getNewVersionNotificationId(package_name);
		mDownloadProgressNotificationId = mNotificationId.getDownloadProgressNotificationId(package_name);
	}


	public void notifyNewVersion(LocalAppInfo new_local_app, UpdateInfo new_update_info) {
		// E.g. app_name "Foo" gives the title "Foo " followed by the found-new-version string; the
		// same text serves as the ticker.
		String title = new_local_app.app_name + " " + getString(R.string.SUS_FIND_NEW_VERSION);
		
		String text = getString(R.string.SUS_NEW_VERSION) 
			+ ":" + new_update_info.getVersionName();
		
		NotificationCompat.Builder mNotificaionBuilder = new NotificationCompat.Builder(mContext);
		// Auto-cancel removes the notification once the user taps it.
		mNotificaionBuilder.setAutoCancel(true);
		mNotificaionBuilder.setSmallIcon(mAboutConfig.getUpdateNotificationSmallIcon());
		mNotificaionBuilder.setWhen(System.currentTimeMillis());
		mNotificaionBuilder.setContentTitle(title);
		mNotificaionBuilder.setContentText(text);
		mNotificaionBuilder.setTicker(title);
		// Zero turns off the default sound, vibration and lights for this notification.
		mNotificaionBuilder.setDefaults(0);
		
		Intent intent = new Intent(mContext, LenovoUpdateInfoActivity.class);
		
		// NEW_TASK is required because the activity is started from a notification, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
     	intent.putExtra("package_name", mPackageName);
     	
		// Using the per-package id as the request code keeps PendingIntents for different packages
		// apart. Intents that differ only in extras would otherwise match and reuse one
		// PendingIntent.
		mNotificaionBuilder.setContentIntent(PendingIntent.getActivity(mContext, mNewVersionNotificationId, intent, 0));
		
		notify(mNewVersionNotificationId, mNotificaionBuilder.build());
	}
	
	public void notifyDownloadProgress(Notification notification) {
		notify(mDownloadProgressNotificationId, notification);
	}
	
	String getString(int res) {
		return mContext.getString(res);
	}

	/**
	 * Public, so callers can post under any id, including ids not allocated by this helper.
	 */
	public void notify(int id, Notification notification) {
		mNotificationManager.notify(id, notification);
	}


	public void cancel(int id) {
		mNotificationManager.cancel(id);
	}
	
	/**
	 * Removes only this package's progress notification.
	 */
	public void cancelDownloadProgress() {
		mNotificationManager.cancel(mDownloadProgressNotificationId);
	}
}
