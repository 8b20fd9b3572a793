/*
 * Turns repeated taps on the About screen's app icon into a debug view. onCreate must run after
 * mActivity.ivAppIcon is set, because it installs the click listener there. The listener counts
 * taps in mClicks, measured from mFirstClick, and calls invoke on the fifth tap within the window.
 * invoke runs the configuration check and then always opens the DebugDialog, whose createItems
 * builds the groups it shows.
 */
package com.lenovo.lenovoabout;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutConfigChecker;
import com.lenovo.lenovoabout.debug.DebugDialog;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.base.CopyDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.EmailDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.LocalAppInfoGroupItem;
import com.lenovo.lenovoabout.debug.item.base.ManifestCheckerGroupItem;
import com.lenovo.lenovoabout.debug.item.base.PreferenceGroupItem;
import com.lenovo.lenovoabout.debug.item.base.SaveDebugInfoChildItem;
import com.lenovo.lenovoabout.debug.item.base.SystemInfoGroupItem;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Hidden diagnostics: tapping the app icon CLICKS times within WINDOW_MS shows AboutConfigChecker's
 * results and a DebugDialog of app, configuration, manifest and system information.
 */
public class AboutCheckerHiddenInvoker {
	static final int CLICKS = 5;
	static final long WINDOW_MS = 3000;
	LenovoAboutActivity mActivity;
	int mClicks = 0;
	/**
	 * Time of the first tap in the current series, taken from the elapsedRealtime clock, which
	 * changes to the device clock do not move.
	 */
	long mFirstClick = 0;

	public AboutCheckerHiddenInvoker(LenovoAboutActivity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		mActivity.ivAppIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long now = SystemClock.elapsedRealtime();
				// A tap more than WINDOW_MS after the series began starts a new series and counts
				// as tap one: taps at 0, 1000, 2000, 2500 and 2900 ms invoke, but a fifth tap at
				// 3200 ms restarts the count instead.
				if (mClicks == 0 || now - mFirstClick > WINDOW_MS) {
					mFirstClick = now;
					mClicks = 0;
				}
				if (++mClicks >= CLICKS) {
					// The count is reset first, so a sixth quick tap starts a new series instead
					// of invoking again.
					mClicks = 0;
					invoke();
				}
			}
		});
	}

	void invoke() {
		AboutConfigChecker checker = new AboutConfigChecker(mActivity);
		// A failing check is only logged, so the debug dialog below still opens.
		try {
			checker.check();
			checker.printResults();
			checker.showResultDialog();
		} catch (Exception e) {
			Log.e("AboutCheckerHiddenInvoker", "check failed", e);
		}
		new DebugDialog(mActivity, "About") {
			@Override
			protected ArrayList<DebugGroupItem> createItems(Context context) {
				ArrayList<DebugGroupItem> items = new ArrayList<DebugGroupItem>();
				items.add(new LocalAppInfoGroupItem(context));
				// Both preference files are listed, so the About settings and the update settings
				// can each be inspected.
				items.add(new PreferenceGroupItem(context, AboutConfig.SHARED_PREFERENCES_NAME));
				items.add(new PreferenceGroupItem(context, UpdatePrefHelper.SHARED_PREFERENCES_NAME));
				// Checks this package's manifest for the listed activities, receivers and
				// permissions.
				ManifestCheckerGroupItem manifest = new ManifestCheckerGroupItem("Manifest", "missing components",
						context, context.getPackageName());
				manifest.checkActivity(LenovoAboutActivity.class.getName());
				manifest.checkActivity(LenovoUpdateInfoActivity.class.getName());
				manifest.checkReceiver(LenovoNetReceiver.class.getName());
				manifest.checkReceiver(UpdateAlarmReceiver.class.getName());
				manifest.checkPermission("android.permission.INTERNET");
				manifest.checkPermission("android.permission.ACCESS_NETWORK_STATE");
				items.add(manifest);
				items.add(new SystemInfoGroupItem());

				DebugGroupItem tools = new DebugGroupItem("Tools", "debug information");
				// The copy, email and save tools each receive the items list; the email address
				// comes from AboutConfig, and the saved file goes to about_debug.txt in internal
				// files.
				tools.add(new CopyDebugInfoChildItem(items));
				tools.add(new EmailDebugInfoChildItem(items, new AboutConfig(context).getEmail()));
				tools.add(new SaveDebugInfoChildItem(items, new File(context.getFilesDir(), "about_debug.txt").getPath()));
				items.add(tools);
				return items;
			}
		}.show();
	}
}
