/*
 * Base for rows in the debug list. It holds a title, a summary and a severity level and binds them
 * into a view. The text colors follow getLevel, which a subclass may override, for example to
 * compute the level from children. Views are recycled through a Holder stored as the view's tag.
 */
package com.lenovo.lenovoabout.debug.item;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;

public abstract class DebugItem implements View.OnClickListener {
	public static enum LEVEL {
		NORMAL, ERROR, WARN
	};

	public static final int COLOR_NORMAL_TITLE = Color.parseColor("#191919");
	public static final int COLOR_NORMAL_SUMMARY = Color.parseColor("#808080");

	public static final int COLOR_WARN_TITLE = Color.parseColor("#ff9900");
	public static final int COLOR_WARN_SUMMARY = Color.parseColor("#ff9933");

	public static final int COLOR_ERROR_TITLE = Color.parseColor("#ff0033");
	public static final int COLOR_ERROR_SUMMARY = Color.parseColor("#ff0000");

	/**
	 * Caches the two text views so recycled rows skip findViewById.
	 */
	public static class Holder {
		public TextView title;
		public TextView summary;
	}

	protected String summary;
	protected String title;
	protected LEVEL level = LEVEL.NORMAL;

	public DebugItem() {
	};

	/**
	 * Parameter order is summary, then title.
	 */
	public DebugItem(String summary, String title, LEVEL level) {
		this.summary = summary;
		this.title = title;
		this.level = level;
	}

	@Override
	public void onClick(View view) {
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public LEVEL getLevel() {
		return level;
	}

	public abstract View newView(View last, LayoutInflater inflater);

	/**
	 * A non-null last view must come from this method, because its tag is cast to Holder.
	 * Otherwise the layout is inflated, and it needs views with the title and summary ids.
	 */
	protected View newViewByLayout(View last, LayoutInflater inflater, int inflate_layout) {
		Holder tag = null;
		if (last != null) {
			tag = (Holder) last.getTag();
		} else {
			last = inflater.inflate(inflate_layout, null);

			tag = new Holder();
			last.setTag(tag);

			tag.title = (TextView) last.findViewById(R.id.title);
			tag.summary = (TextView) last.findViewById(R.id.summary);
		}

		tag.title.setText(title);
		tag.summary.setText(summary);

		// Uses getLevel rather than the field, so a group is colored by its derived level.
		switch (getLevel()) {
		case ERROR:
			tag.title.setTextColor(COLOR_ERROR_TITLE);
			tag.summary.setTextColor(COLOR_ERROR_SUMMARY);
			break;
		case WARN:
			tag.title.setTextColor(COLOR_WARN_TITLE);
			tag.summary.setTextColor(COLOR_WARN_SUMMARY);
			break;
		case NORMAL:
			tag.title.setTextColor(COLOR_NORMAL_TITLE);
			tag.summary.setTextColor(COLOR_NORMAL_SUMMARY);
			break;
		}
		return last;
	}
}
