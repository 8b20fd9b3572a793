/*
 * Shows a debug dialog whose body is an expandable list of groups supplied by a subclass through
 * createItems. The dialog is built once, on the first show. Each later show that finds it hidden
 * rebuilds the items, so the content is current every time it opens. The list adapter also handles
 * group and child clicks.
 */
package com.lenovo.lenovoabout.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

/**
 * Display Debug Information.
 * 
 */
public abstract class DebugDialog {
	protected Context mContext;

	LayoutInflater mLayoutInflater;

	ExpandableListView mExpandableListView;

	Dialog mDialog;

	DebugDialogListAdapter mListAdapter;

	String mTitle;

	public DebugDialog(Context context,String title) {
		mContext = context;
		mTitle = title;
		mLayoutInflater = LayoutInflater.from(mContext);
		mListAdapter = new DebugDialogListAdapter(mContext);
	}

	public void show() {
		// Lazily creates the dialog and its list view on first use, then reuses them.
		if (mDialog == null) {
			mExpandableListView = (ExpandableListView) mLayoutInflater.inflate(R.layout.dd_content, null);
			mExpandableListView.setAdapter(mListAdapter);
			mExpandableListView.setOnChildClickListener(mListAdapter);
			mExpandableListView.setOnGroupClickListener(mListAdapter);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(mTitle);
			builder.setView(mExpandableListView);
			builder.setPositiveButton(android.R.string.ok, null);

			mDialog = builder.create();
		}

		if (!mDialog.isShowing()) {
			mListAdapter.refresh(createItems(mContext));
			mDialog.show();
		}
	}

	/**
	 * Requires an earlier show, because mDialog is only created there.
	 */
	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Called on every opening of the dialog to supply fresh groups.
	 */
	protected abstract ArrayList< DebugGroupItem > createItems(Context context);
}
