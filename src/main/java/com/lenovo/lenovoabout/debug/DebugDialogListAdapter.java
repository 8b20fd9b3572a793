/*
 * Serves as both the data source and the click listener of an ExpandableListView. Each
 * DebugGroupItem supplies its own view and holds its DebugItem children, and each child builds its
 * own view and handles its own click. refresh swaps in a new group list and redraws.
 */
package com.lenovo.lenovoabout.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

import java.util.ArrayList;

/**
 * Groups and their items for the DebugDialog; a click on an item runs the item's onClick.
 */
public class DebugDialogListAdapter extends BaseExpandableListAdapter
		implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	LayoutInflater mLayoutInflater;
	ArrayList<DebugGroupItem> mGroups = new ArrayList<DebugGroupItem>();

	public DebugDialogListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void refresh(ArrayList<DebugGroupItem> groups) {
		// The list is kept by reference, not copied; later changes to it show only after another
		// notifyDataSetChanged.
		mGroups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).size();
	}

	@Override
	public DebugGroupItem getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public DebugItem getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and change whenever the groups change, and hasStableIds returns
		// false so the list does not rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is handed to the item, which may reuse it instead of inflating a new row.
		return getGroup(groupPosition).newView(convertView, mLayoutInflater);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getChild(groupPosition, childPosition).newView(convertView, mLayoutInflater);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The item receives the clicked row's view.
		getChild(groupPosition, childPosition).onClick(v);
		// Returning true marks the click as handled by the item.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Not handled: the list expands or collapses the group.
		return false;
	}
}
