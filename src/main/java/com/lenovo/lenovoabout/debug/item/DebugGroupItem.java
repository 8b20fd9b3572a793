/*
 * Groups child debug items and derives its severity from them. It is ERROR if any child is ERROR,
 * else WARN if any child is WARN, else NORMAL, whatever level was stored on the group itself. It
 * is drawn with the group-item layout.
 */
package com.lenovo.lenovoabout.debug.item;

import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.lenovoabout.R;

import java.util.ArrayList;

public class DebugGroupItem extends DebugChildItem {

	/**
	 * getChilds hands out this same list, so changes made through it affect the group.
	 */
	protected ArrayList<DebugItem> childs = new ArrayList<DebugItem>();

	public DebugGroupItem(String title, String summary) {
		super(title, summary, LEVEL.NORMAL);
	}

	public void add(DebugItem item) {
		childs.add(item);
	}

	public DebugItem get(int i) {
		return childs.get(i);
	}

	public int size() {
		return childs.size();
	}

	public ArrayList<DebugItem> getChilds() {
		return childs;
	}

	public boolean hasError() {
		return hasLevel(LEVEL.ERROR);
	}

	public boolean hasWarn() {
		return hasLevel(LEVEL.WARN);
	}

	/**
	 * Stops at the first matching child and returns false for an empty group.
	 */
	public boolean hasLevel(LEVEL dst) {
		boolean result = false;
		for (DebugItem item : childs) {
			if (item.getLevel() == dst) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public LEVEL getLevel() {
		return hasError() ? LEVEL.ERROR : (hasWarn() ? LEVEL.WARN : LEVEL.NORMAL);
	}

	@Override
	public View newView(View last, LayoutInflater inflater) {
		return newViewByLayout(last, inflater, R.layout.dd_group_item);
	}
	
	
	/**
	 * Appends the other group's children; that group keeps them as well, so both hold the same
	 * item objects.
	 */
	public void merge(DebugGroupItem group) {
		childs.addAll(group.childs);
	}
	public void addNormalChildItem(String title, String summary) {
		add(new DebugChildItem(title, summary, LEVEL.NORMAL));
	}
}
