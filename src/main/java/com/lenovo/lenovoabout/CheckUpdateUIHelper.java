/*
 * Base for the check-update helpers: subclasses keep the item summaries current in
 * refreshUpdateViews, which runs again on every onResume so that state changed while paused shows
 * up.
 */
package com.lenovo.lenovoabout;

import com.lenovo.lenovoabout.ui.ActivityCallback;

/**
 * The check-update part of the About page; LenovoAboutActivity refreshes it every few seconds.
 */
public abstract class CheckUpdateUIHelper implements ActivityCallback {
	LenovoAboutActivity mActivity;

	public CheckUpdateUIHelper(LenovoAboutActivity activity) {
		mActivity = activity;
	}

	public abstract void refreshUpdateViews();

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		refreshUpdateViews();
	}
}
