/*
 * onCreate reads the stored update from UpdatePrefHelper, builds an alert dialog around it, and
 * finishes when the dialog goes away. The chosen package name drives every helper, so the same
 * dialog serves this app and its sub apps.
 */
package com.lenovo.lenovoabout;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.NotificationHelper;
import com.lenovo.lenovoabout.update.NotificationId;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;

/**
 * The new-version dialog of the stored update of extra "package_name" (default: this app). "Update
 * now" starts the download; the box asks not to be reminded of this version again.
 */
public class LenovoUpdateInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getIntent().getStringExtra("package_name");
		if (packageName == null) {
			packageName = getPackageName();
		}
		final String pkg = packageName;
		final UpdatePrefHelper updatePrefHelper = new UpdatePrefHelper(this, pkg);
		final UpdateInfo updateInfo = updatePrefHelper.getLastUpdateInfo();
		// With no stored update, for example because a later check cleared it, the activity closes
		// without showing anything.
		if (updateInfo == null) {
			finish();
			return;
		}
		// The new-version notification of this package is cancelled first, since the user is now
		// looking at the same update.
		new NotificationHelper(this, pkg).cancel(NotificationId.getInstance().getNewVersionNotificationId(pkg));

		View contentView = LayoutInflater.from(this).inflate(R.layout.ab_update_new_version_dialog, null);
		TextView tvVersionInfo = (TextView) contentView.findViewById(R.id.tvVersionInfo);
		TextView tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);
		final CheckBox cbNewVersionPrompt = (CheckBox) contentView.findViewById(R.id.cbNewVersionPrompt);
		// The version line is the translated new-version label, a colon and the stored version
		// name.
		tvVersionInfo.setText(getString(R.string.SUS_NEW_VERSION) + ":" + updateInfo.getVersionName());
		tvDescription.setText(updateInfo.UpdateDesc);

		new AlertDialogBuilderFactory().createBuilder(this, new AboutConfig(this))
				.setTitle(new LocalAppInfo(this, pkg).app_name + " " + getString(R.string.SUS_FIND_NEW_VERSION))
				.setView(contentView)
				.setNegativeButton(R.string.SUS_CANCEL, null)
				.setPositiveButton(R.string.lenovo_about_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download runs with the application context, so it is not tied to
						// this activity, which finishes as soon as the dialog is dismissed.
						new UpdateManager(getApplicationContext(), pkg).downloadUpdate();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dismiss listener also runs after either button, so the box is
						// honoured whichever way the dialog closes. The stored version code then
						// holds back later reminders of this version.
						if (cbNewVersionPrompt.isChecked()) {
							updatePrefHelper.setIgnoredVersion(updateInfo.getVersionCode());
						}
						// Finishing here keeps the activity from staying open with nothing on
						// screen once the dialog is gone.
						finish();
					}
				})
				.show();
	}
}
