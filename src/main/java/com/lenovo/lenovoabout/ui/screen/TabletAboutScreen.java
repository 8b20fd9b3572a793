/*
 * Tablet about screen where the chosen list is shown by a checked state on items in a top
 * container, and views are not hidden. onCreate must run before displayList, because it looks up
 * the container and the two items that displayList and setListTopItemChecked use.
 */
package com.lenovo.lenovoabout.ui.screen;

import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.LocalAppInfo;

public class TabletAboutScreen implements AboutScreen {

	LinearLayout llListTop;
    ListItemView tivCheckUpdate;
    ListItemView tivContact;
    LenovoAboutActivity mActivity;
    
    public TabletAboutScreen(LenovoAboutActivity activity) {
    	mActivity = activity;
    }
    
	@Override
	public void onCreate() {
		new LocalAppInfo(mActivity);
		llListTop = (LinearLayout) mActivity.findViewById(R.id.llListTop);
        tivContact = (ListItemView) mActivity.findViewById(R.id.tivContact);
        tivCheckUpdate = (ListItemView) mActivity.findViewById(R.id.tivCheckUpdate);
	}

	@Override
	public void displayList(int index) {
		// Index 0 or any other value checks no item, but the index is still stored in the
		// activity.
		if(index == 2) {
			setListTopItemChecked(tivCheckUpdate, true);
		}else if(index ==1) {
			setListTopItemChecked(tivContact, true);
		}
		mActivity.setListIndex(index);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is never consumed here, so the activity always handles it.
		return false;
	}	
	
	/**
	 * Checking an item unchecks every other ListItemView child of llListTop, which keeps at most
	 * one checked. Unchecking touches only the given item, and children that are not ListItemView
	 * are skipped.
	 */
	void setListTopItemChecked(ListItemView item, boolean checked) {
		item.setChecked(checked);
		if(checked) {
			int count = llListTop.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = llListTop.getChildAt(i);
				if(child instanceof ListItemView) {
					if(child != item) {
						((ListItemView)child).setChecked(false);
					}
				}
			}
		}
	}	
}
