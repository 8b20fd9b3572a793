/*
 * Base child item for export actions: it holds a reference to the list of debug groups and renders
 * them as plain text for subclasses to copy, email or save.
 */
package com.lenovo.lenovoabout.debug.item.base;

import com.lenovo.lenovoabout.debug.item.DebugChildItem;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;
import com.lenovo.lenovoabout.debug.item.DebugItem;

import java.util.ArrayList;

public class ToTextDebugChildItem extends DebugChildItem {
	ArrayList<DebugGroupItem> mInfos;

	public ToTextDebugChildItem(ArrayList<DebugGroupItem> infos, String title,
			String summary) {
		super(title, summary, DebugItem.LEVEL.NORMAL);

		mInfos = infos;
	}

	/**
	 * Each group prints a "title, summary" line; each child then gets title, summary and level
	 * lines plus a blank line; a dashed separator closes the group.
	 */
	protected String toText() {
		StringBuffer sb = new StringBuffer();

		for (DebugGroupItem g : mInfos) {
			sb.append(g.getTitle() + ", " + g.getSummary() + "\n");

			for (DebugItem c : g.getChilds()) {
				sb.append(c.getTitle() + "\n");
				sb.append(c.getSummary() + "\n");

				sb.append(c.getLevel() + "\n");

				sb.append("\n");
			}

			sb.append("------------------------------------------\n");
		}
		return sb.toString();
	}
}
