/*
 * Runs once from the page's onCreate. Each contact item gets its configured value as its summary,
 * and the results decide whether the entry item stays shown.
 */
package com.lenovo.lenovoabout;

import android.text.TextUtils;
import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ListItemView;

/**
 * The contacts item opens the contacts list (Weibo, email, QQ group, website, Weixin, BBS), each
 * showing its AboutConfig value; empty ones are hidden, and the item too when all are.
 */
public class ContactsUIHelper {
	LenovoAboutActivity mActivity;

	public ContactsUIHelper(LenovoAboutActivity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		AboutConfig config = mActivity.mAboutConfig;
		// bind runs for every item even after one returns true, because |= does not short-circuit.
		// With || the later items would be skipped and would keep empty summaries visible.
		boolean any = bind(mActivity.tivSina, config.getWeibo());
		any |= bind(mActivity.tivEmail, config.getEmail());
		any |= bind(mActivity.tivQQGroup, config.getQQGroup());
		any |= bind(mActivity.tivWebsite, config.getWebSite());
		any |= bind(mActivity.tivWeixin, config.getWeixin());
		any |= bind(mActivity.tivBBS, config.getBBS());
		if (!any) {
			mActivity.tivContact.setVisibility(View.GONE);
		}
		mActivity.tivContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.displayList(LenovoAboutActivity.LIST_INDEX_CONTACT);
			}
		});
	}

	/** @return whether the item stays visible */
	boolean bind(ListItemView item, String value) {
		item.setSummary(value);
		if (TextUtils.isEmpty(value)) {
			item.setVisibility(View.GONE);
		}
		// Visibility is read back rather than derived from value, so an item already hidden in the
		// layout counts as hidden even when it has a value.
		return item.getVisibility() == View.VISIBLE;
	}
}
