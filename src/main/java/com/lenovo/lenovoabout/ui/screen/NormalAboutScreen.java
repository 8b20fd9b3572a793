/*
 * Single-pane about screen that switches between list 0 and lists 1 and 2. It does this by
 * toggling the activity's center view and title. The current index is stored in the activity
 * first, so that onBackPressed reads the latest value.
 */
package com.lenovo.lenovoabout.ui.screen;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.R;

public class NormalAboutScreen implements AboutScreen {

	LenovoAboutActivity mActivity; 
	public NormalAboutScreen(LenovoAboutActivity activity){
		mActivity = activity;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void displayList(int index) {
		mActivity.setListIndex(index);
		if(index != 0) {
			mActivity.hideCenterView();
		}else{
			mActivity.showCenterView();
		}
		// Indices other than 0, 1 and 2 still hide the center view but leave the title unchanged.
		switch (index) {
		case 0:
			mActivity.setTitle(R.string.lenovo_about);
			break;
		case 1:
			mActivity.setTitle(R.string.ab_contacts);
			break;
		case 2:
			mActivity.setTitle(R.string.lenovo_about_update);
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		int list_index = mActivity.getListIndex();
		// Back from list 1 or 2 is consumed and returns to list 0; from list 0 it is passed on to
		// the activity.
		if(list_index == 1 || list_index == 2) {
			displayList(0);
			return true;
		}
		return false;
	}

}
