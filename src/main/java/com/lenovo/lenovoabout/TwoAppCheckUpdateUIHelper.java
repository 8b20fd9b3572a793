/*
 * Builds the check-update list at runtime. One TwoLineListItemView per package is added to the
 * llCheckUpdates container and paired with a SingleCheckUpdateUIHelper kept in mHelpers, and every
 * refresh goes out to all of them.
 */
package com.lenovo.lenovoabout;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.lenovoabout.ui.TwoLineListItemView;
import com.lenovo.lenovoabout.update.LocalAppInfo;

import java.util.ArrayList;

/**
 * Check update when sub apps are installed: the top item opens a list with one check-update item
 * for this app and one for each installed sub app.
 */
public class TwoAppCheckUpdateUIHelper extends CheckUpdateUIHelper {
	ArrayList<SingleCheckUpdateUIHelper> mHelpers = new ArrayList<SingleCheckUpdateUIHelper>();

	public TwoAppCheckUpdateUIHelper(LenovoAboutActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		mActivity.tivCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.displayList(LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE);
			}
		});
		ViewGroup list = (ViewGroup) mActivity.findViewById(R.id.llCheckUpdates);
		// Only this app's own item checks automatically; sub apps are checked only when their item
		// is clicked.
		addApp(list, mActivity.getPackageName(), true);
		for (String sub : mActivity.mAboutConfig.getSubApps()) {
			// Sub apps that are not installed get no item. Install state is read only here, so an
			// app installed later appears only when the page is created again.
			if (mActivity.mPackageHelper.isPackageInstalled(sub)) {
				addApp(list, sub, false);
			}
		}
		// Each helper's onCreate wires its own item click, may start its automatic check and draws
		// its first summary.
		for (SingleCheckUpdateUIHelper helper : mHelpers) {
			helper.onCreate();
		}
	}

	void addApp(ViewGroup list, String packageName, boolean autoCheck) {
		TwoLineListItemView item = new TwoLineListItemView(mActivity);
		item.setTitle(new LocalAppInfo(mActivity, packageName).app_name);
		list.addView(item);
		mHelpers.add(new SingleCheckUpdateUIHelper(mActivity, item, packageName, autoCheck));
	}

	@Override
	public void refreshUpdateViews() {
		for (SingleCheckUpdateUIHelper helper : mHelpers) {
			helper.refreshUpdateViews();
		}
	}
}
