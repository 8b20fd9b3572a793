/*
 * A check runs like this. asyncCheckUpdate marks the package's shared UpdateStatus, records the
 * check time and starts the SDK query with the installed version and channel, and the SDK answers
 * in onUpdateNotification. A query answer goes to onQueryResult, which stores or clears the update
 * in UpdatePrefHelper and may show a notification or the new-version dialog. Every ending shown
 * here clears the checking flag, and toasts go through ToastHelper, which stays silent while
 * disabled.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.QueryResult;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSConstant;
import com.lenovo.lps.sus.SUSListener;

/**
 * Checks for updates through the SUS SDK (a latest-version query by package name). One check per
 * package runs at a time; UpdateStatus tells whether it is running.
 */
public class SusUpdateInspector implements UpdateInspector, SUSListener {
	Context mContext;
	String mPackageName;
	LocalAppInfo mLocalAppInfo;
	UpdatePrefHelper mUpdatePrefHelper;
	UpdateStatus mUpdateStatus;
	NotificationHelper mNotificationHelper;
	ToastHelper mToastHelper;
	AboutConfig mAboutConfig;
	/**
	 * mShowNotification and mShowDialog are set on each call to asyncCheckUpdate and read when the
	 * answer arrives, so they belong to the last check started.
	 */
	boolean mShowNotification;
	boolean mShowDialog;

	public SusUpdateInspector(Context context) {
		this(context, context.getPackageName());
	}

	public SusUpdateInspector(Context context, String package_name) {
		// Only the application context is kept, so an inspector created by a page does not hold on
		// to that activity.
		mContext = context.getApplicationContext();
		mPackageName = package_name;
		mLocalAppInfo = new LocalAppInfo(mContext, package_name);
		mUpdatePrefHelper = new UpdatePrefHelper(mContext, package_name);
		mUpdateStatus = UpdateStatus.getInstance(package_name);
		mNotificationHelper = new NotificationHelper(mContext, package_name);
		mToastHelper = new ToastHelper(mContext);
		mAboutConfig = new AboutConfig(mContext);
	}

	@Override
	public LocalAppInfo getLocalAppInfo() {
		return mLocalAppInfo;
	}

	@Override
	public void enableToast(boolean enable) {
		mToastHelper.setEnable(enable);
	}

	public void hideToast() {
		enableToast(false);
	}

	/**
	 * True when AboutConfig's minimum check interval has passed since the last check.
	 */
	public boolean shouldCheckingUpdateNow() {
		long now = System.currentTimeMillis();
		long last = mUpdatePrefHelper.getLastCheckTime();
		// now < last covers a clock that was set back. Otherwise, with a one-hour interval and a
		// check at 10:00, the result is false at 10:30 and true from 11:00 on.
		return now < last || now - last >= mAboutConfig.getMinCheckIntervalTime();
	}

	@Override
	public void asyncCheckUpdate(boolean show_notification, boolean show_dialog) {
		// A second call while a check runs is ignored, and so are its show flags.
		if (mUpdateStatus.isCheckingUpdate()) {
			return;
		}
		mShowNotification = show_notification;
		mShowDialog = show_dialog;
		mUpdateStatus.markCheckingUpdate();
		// The time is stored before the query, so a failed query also counts and the interval must
		// pass before the next automatic check.
		mUpdatePrefHelper.setLastCheckTime(System.currentTimeMillis());
		// This class gives the toasts, not the SDK.
		SUS.setSDKPromptDisableFlag(true);
		SUS.setSUSListener(this);
		// The query is keyed by package name and carries the installed version code and channel
		// from LocalAppInfo.
		long id = SUS.AsyncQueryLatestVersionByPackageName(mContext, mPackageName,
				mLocalAppInfo.version_code, mLocalAppInfo.app_channel);
		// When the query cannot be started, the flag is cleared at once so UpdateStatus does not
		// report a check that is not running.
		if (id == SUSConstant.FAIL) {
			mUpdateStatus.markCheckingUpdateFinished();
		}
	}

	@Override
	public void onUpdateNotification(EventType eventType, String message, Object obj, long id) {
		switch (eventType) {
		case SUS_QUERY_RESP:
			onQueryResult((QueryResult) obj);
			break;
		// Network failures end the check with a toast and leave the stored update as it was.
		case SUS_FAIL_NETWORKUNAVAILABLE:
			mToastHelper.shortToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
			mUpdateStatus.markCheckingUpdateFinished();
			break;
		case SUS_FAIL_NOWLANCONNECTED:
			mToastHelper.shortToast(R.string.SUS_MSG_FAIL_NOWLANCONNECTED);
			mUpdateStatus.markCheckingUpdateFinished();
			break;
		case SUS_WARNING_PENDING:
			mToastHelper.shortToast(R.string.SUS_MSG_WARNING_PENDING);
			mUpdateStatus.markCheckingUpdateFinished();
			break;
		// Finish events only clear the flag.
		case SUS_FINISH:
		case SUS_FINISH_UPDATEAFFAIR:
			mUpdateStatus.markCheckingUpdateFinished();
			break;
		// Other events leave the checking flag as it is.
		default:
			break;
		}
	}

	/**
	 * Only a SUCCESS answer with a higher version code than the installed one counts as an update;
	 * anything else clears the stored update.
	 */
	void onQueryResult(QueryResult result) {
		UpdateInfo info = new UpdateInfo(result);
		// Version codes are compared as ints: with installed 10, an answer of 12 is stored, and an
		// answer of 10 counts as no update.
		if (UpdateInfo.RES_SUCCESS.equals(info.resultion) && info.getVersionCode() > mLocalAppInfo.version_code) {
			mUpdatePrefHelper.setLastUpdateInfo(info);
			// A version the user asked not to be reminded of is shown only when asked for directly
			// (dialog without notification, as the About page's check does).
			boolean remind = !mUpdatePrefHelper.isIgnoredVersion(info.getVersionCode());
			if (mShowNotification && remind) {
				mNotificationHelper.notifyNewVersion(mLocalAppInfo, info);
			}
			// With version 12 ignored, the alarm's notification-only check stays silent and the
			// page's dialog-only check still opens the dialog; a check with both flags would show
			// neither.
			if (mShowDialog && (remind || !mShowNotification)) {
				Intent intent = new Intent(mContext, LenovoUpdateInfoActivity.class);
				// mContext is the application context, and starting an activity from outside an
				// activity needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("package_name", mPackageName);
				mContext.startActivity(intent);
			}
		} else {
			// Clearing makes the page's summary fall back to the installed version.
			mUpdatePrefHelper.clearLastUpdateInfo();
			if (UpdateInfo.RES_NOT_FOUND.equals(info.resultion)) {
				mToastHelper.shortToast(R.string.SUS_MSG_NOTFOUND);
			} else if (UpdateInfo.RES_EXCEPTION.equals(info.resultion)) {
				mToastHelper.shortToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
			} else {
				// Every other answer lands here, including SUCCESS with a version that is not
				// higher.
				mToastHelper.shortToast(R.string.SUS_MSG_LATESTVERSION);
			}
		}
		// The flag is cleared only after storing, so a refresh that sees the check finished also
		// sees its stored result.
		mUpdateStatus.markCheckingUpdateFinished();
	}
}
