/*
 * Checks for and installs app updates for one package name, which is shared by the preference,
 * inspector and notification helpers built in the constructor. check and checkWithSystemProperties
 * pass toast and display flags to the inspector and start an asynchronous check; the second does
 * this only on a non-CMCC, non-ROW device with background data enabled. downloadUpdate reads the
 * last stored update info, builds a progress notification and starts an SUS downloader. The
 * downloader's callbacks first forward to this class's own empty callback methods, then update the
 * notification and show toasts. After a successful download they start installation on a new
 * thread.
 */
package com.lenovo.lenovoabout.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.NotificationHelper;
import com.lenovo.lenovoabout.update.SUSUpdateDownloader;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdateDownloaderCallback;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import android.support.v4.app.NotificationCompat;
import com.lenovo.lps.sus.SUS;

import java.io.File;

public class UpdateManager implements UpdateDownloaderCallback {
	// Update Preferences
	UpdatePrefHelper mUpdatePrefHelper;

	UpdateInspector mUpdateInspector;

	Context mContext;

	NotificationHelper mNotificationHelper;
	ToastHelper mToastHelper;
	AboutConfig mAboutConfig;
	public UpdateManager(Context context){
		// Uses the context's own package, so the manager handles updates for the running app.
		this(context,context.getPackageName());
	}
	public UpdateManager(Context context, String pkg_name) {
		mContext = context;
		mPackageName = pkg_name;

		mUpdatePrefHelper = new UpdatePrefHelper(mContext,pkg_name);

		mUpdateInspector = new SusUpdateInspector(mContext, pkg_name);
		
		mNotificationHelper = new NotificationHelper(mContext, pkg_name);

		mToastHelper = new ToastHelper(mContext);
		
		mAboutConfig = new AboutConfig(mContext);
	}

	public void check(boolean show_notification, boolean show_dialog, boolean show_toast) {

		// The toast setting is applied before the asynchronous check starts, so that check runs
		// with it.
		mUpdateInspector.enableToast(show_toast);
		mUpdateInspector.asyncCheckUpdate(show_notification, show_dialog);
	}
	
	/**
	 * Checks for updates only when the device is neither CMCC nor ROW and
	 * background data is enabled.
	 */
	public void checkWithSystemProperties(boolean show_notification, boolean show_dialog, boolean show_toast) {
		if (!mAboutConfig.isCmcc() && !mAboutConfig.isRow() && mAboutConfig.isBackgroundDataEnabled()) {
			mUpdateInspector.enableToast(show_toast);
			mUpdateInspector.asyncCheckUpdate(show_notification, show_dialog);
		} else {
			Log.e("UpdateManager", "checkWithSystemProperties: cmcc or row or cta or background data disabled.");
		}
	}

	/**
	 * Download Update when get update info
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void downloadUpdate() {
		// A null result means no update info has been stored; the download is then skipped and
		// only logged.
		UpdateInfo update_info = mUpdatePrefHelper.getLastUpdateInfo();
		if (update_info == null) {
			Log.e("UpdateManager", "downloadUpdate: NON-UpdateInfo Found!");
		} else {

			// [ Build Progress Notification ]
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

			LocalAppInfo local_app = mUpdateInspector.getLocalAppInfo();
			builder.setAutoCancel(true);
			builder.setContentTitle(local_app.app_name);
			builder.setTicker(mContext.getString(R.string.SUS_BTN_UPDATINGPROMPT));
			builder.setSmallIcon(mAboutConfig.getUpdateNotificationSmallIcon());
			// Starts as an indeterminate bar out of 100 until the first onProgress call makes it
			// determinate.
			builder.setProgress(100, 0, true);

			SUSUpdateDownloader downloader = new SUSUpdateDownloader(mContext) {
				@Override
				public void onStart() {
					super.onStart();
					// Forwards to the outer empty hook, so a subclass of UpdateManager can observe
					// download events.
					UpdateManager.this.onStart();

					mToastHelper.shortToast(R.string.SUS_NOTIFICATION_UPDATINGPROMPT);

					UpdateInfo update_info = mUpdatePrefHelper.getLastUpdateInfo();
					// The stored update's file name becomes the notification's text line.
					builder.setContentText(update_info.FileName);
					mNotificationHelper.notifyDownloadProgress(builder.build());
				}

				@Override
				public void onProgress(int rate, long fileSize) {
					super.onProgress(rate, fileSize);
					UpdateManager.this.onProgress(rate, fileSize);

					// The rate is treated as a percentage of 100; for example, a rate of 40 fills
					// 40 of the bar.
					builder.setProgress(100, rate, false);
					mNotificationHelper.notifyDownloadProgress(builder.build());
				}

				@Override
				public void onComplete(final File downloaded) {
					UpdateManager.this.onComplete(downloaded);

					// A null file stands for a failed download and only produces an error toast.
					if (downloaded == null) {
						mToastHelper.shortToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
					} else {
						Log.d("UpdateManager", "downloader.onComplete: " + downloaded.getName());

						mNotificationHelper.cancelDownloadProgress();
						mToastHelper.shortToast(R.string.SUS_MSG_DOWNLOADCOMPLETE);
						mToastHelper.shortToast(R.string.SUS_NOTIFICATION_INSTALLAPK_NOW);
						Log.d("UpdateManager", "onComplete: " + downloaded.length());

						// Installation runs on its own thread after a 500 ms pause, and an
						// interrupted sleep is ignored.
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (Exception e) {
								}
								SUS.installAppExt(mContext, downloaded.getAbsolutePath(), mPackageName, 3);
							}
						}.start();
					}
				}
			};
			downloader.start(mUpdatePrefHelper.getLastUpdateInfo());
		}
	}

	/**
	 * Set by the constructor and passed to the installer as the target package.
	 */
	String mPackageName;


	/**
	 * Empty callback hooks that the downloader above calls first; subclasses may override them.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onProgress(int rate, long fileSize) {

	}

	@Override
	public void onComplete(File downloaded) {

	}
}
