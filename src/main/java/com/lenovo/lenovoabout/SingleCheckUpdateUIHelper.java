/*
 * Each instance is bound to one list item and one package. onCreate wires the click, may start an
 * automatic check and draws the summary. Check and download state come from the process-wide
 * UpdateStatus, so a background check for the same package shows here too. The new version comes
 * from the result that UpdatePrefHelper stored, and onResume calls refreshUpdateViews again to
 * pick up changes.
 */
package com.lenovo.lenovoabout;

import android.content.Intent;
import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.CmccPromptHelper;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.UpdateStatus;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;

/**
 * One check-update item for one package. Its summary shows checking, downloading, the new version
 * found or the installed version; a click opens the new-version dialog or checks now.
 */
public class SingleCheckUpdateUIHelper extends CheckUpdateUIHelper {
	ListItemView mItem;
	String mPackageName;
	/** Check when the page opens, if AboutConfig asks for it. */
	boolean mAutoCheck;
	SusUpdateInspector mInspector;
	UpdatePrefHelper mUpdatePrefHelper;
	UpdateStatus mUpdateStatus;
	LocalAppInfo mLocalAppInfo;
	CmccPromptHelper mCmccPromptHelper;
	ToastHelper mToastHelper;
	AboutConfig mAboutConfig;

	public SingleCheckUpdateUIHelper(LenovoAboutActivity activity, ListItemView item, String packageName, boolean autoCheck) {
		super(activity);
		mItem = item;
		mPackageName = packageName;
		mAutoCheck = autoCheck;
		mInspector = new SusUpdateInspector(activity, packageName);
		mUpdatePrefHelper = new UpdatePrefHelper(activity, packageName);
		// getInstance returns the one shared object for this package name, so this helper sees
		// checks started by any inspector of the same package.
		mUpdateStatus = UpdateStatus.getInstance(packageName);
		mLocalAppInfo = new LocalAppInfo(activity, packageName);
		mCmccPromptHelper = new CmccPromptHelper(activity);
		mToastHelper = new ToastHelper(activity);
		mAboutConfig = new AboutConfig(activity);
	}

	@Override
	public void onCreate() {
		mItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
		// The automatic check needs all three: the caller asked for it, the configuration allows
		// it, and the minimum interval since the last check has passed.
		if (mAutoCheck && mAboutConfig.isAutoCheckUpdateOnAboutActivityCreate() && mInspector.shouldCheckingUpdateNow()) {
			// Toasts are turned off for this check, so opening the page shows no result toast; a
			// click turns them back on for the same inspector.
			mInspector.hideToast();
			// No notification and no dialog: a version that is found is only stored, and it
			// appears in the summary on a later refresh.
			mInspector.asyncCheckUpdate(false, false);
		}
		refreshUpdateViews();
	}

	void onItemClick() {
		// The order matches refreshUpdateViews, so a click acts on what the summary shows.
		// Downloading and checking only show a toast, a stored newer version opens the dialog, and
		// anything else starts a check.
		if (mUpdateStatus.isDownloadingUpdate()) {
			mToastHelper.shortToast(R.string.ab_downloading_update);
		} else if (mUpdateStatus.isCheckingUpdate()) {
			mToastHelper.shortToast(R.string.ab_checking_update);
		} else if (getNewVersion() != null) {
			Intent intent = new Intent(mActivity, LenovoUpdateInfoActivity.class);
			intent.putExtra("package_name", mPackageName);
			mActivity.startActivity(intent);
		} else {
			// A manual check first goes through CmccPromptHelper with the upgrade-button prompt;
			// the check itself is the Runnable handed to it.
			mCmccPromptHelper.prompt(CmccPromptHelper.PROMPT_UPGRADE_BUTTON, new Runnable() {
				@Override
				public void run() {
					mInspector.enableToast(true);
					// Dialog but no notification, so a version that is found opens the new-version
					// dialog even when the user chose to ignore it.
					mInspector.asyncCheckUpdate(false, true);
					// The refresh right after starting shows the checking summary, because
					// asyncCheckUpdate marks UpdateStatus before the query starts.
					refreshUpdateViews();
				}
			});
		}
	}

	/** The stored update, when it is newer than the installed version. */
	UpdateInfo getNewVersion() {
		UpdateInfo info = mUpdatePrefHelper.getLastUpdateInfo();
		// A stored result can be stale after the app was updated. With stored version code 12 and
		// installed 12 or higher, null is returned and the item shows the current version.
		return (info != null && info.getVersionCode() > mLocalAppInfo.version_code) ? info : null;
	}

	@Override
	public void refreshUpdateViews() {
		UpdateInfo newVersion = getNewVersion();
		if (mUpdateStatus.isDownloadingUpdate()) {
			mItem.setSummary(R.string.ab_downloading_update);
		} else if (mUpdateStatus.isCheckingUpdate()) {
			mItem.setSummary(R.string.ab_checking_update);
		} else if (newVersion != null) {
			mItem.setSummary(mActivity.getString(R.string.SUS_NEW_VERSION) + ":" + newVersion.getVersionName());
		} else {
			mItem.setSummary(mActivity.getString(R.string.SUS_CURRENT_VERSION) + ":" + mLocalAppInfo.version_name);
		}
	}
}
