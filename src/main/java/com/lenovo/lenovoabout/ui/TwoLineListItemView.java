/*
 * Gives ListItemView the two-line layout and its own height resource.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

/**
 * A list item with the summary on a second line under the title.
 */
public class TwoLineListItemView extends ListItemView {

	/**
	 * The one-argument constructor lets code create items at runtime, as the check-update list
	 * does; the other one serves layout inflation.
	 */
	public TwoLineListItemView(Context context) {
		super(context);
	}

	public TwoLineListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ab_two_line_list_item_view, null);
	}

	@Override
	public int getListItemViewHeight() {
		// A height dimension of its own, separate from the single-line one, converted to whole
		// pixels.
		return getResources().getDimensionPixelSize(R.dimen.ab_two_line_list_item_view_height);
	}
}
