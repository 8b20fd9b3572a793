/*
 * A leaf row in the debug list, drawn with the child-item layout.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

public class DebugChildItem extends DebugItem {

	public DebugChildItem() {
	}

	/**
	 * Title comes first here but DebugItem expects summary first, so the arguments are passed in
	 * swapped order to reach the right fields.
	 */
	public DebugChildItem(String title, String summary, LEVEL level) {
		super(summary, title, level);
	}

	@Override
	public View newView(View last, LayoutInflater inflater) {
		return newViewByLayout(last, inflater, R.layout.dd_child_item);
	}
}
