/*
 * Gives ListItemView the one-line layout and the standard item height from the dimension
 * resources.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

/**
 * A list item with the title and, beside it, the summary on one line.
 */
public class SingleLineListItemView extends ListItemView {

	public SingleLineListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// Inflated without a parent, so the layout params on the XML root are not applied here.
		return inflater.inflate(R.layout.ab_single_line_list_item_view, null);
	}

	@Override
	public int getListItemViewHeight() {
		// getDimensionPixelSize converts the dimension to whole pixels for the current screen
		// density.
		return getResources().getDimensionPixelSize(R.dimen.ab_list_item_view_height);
	}
}
