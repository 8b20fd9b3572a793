/*
 * Abstract list row that inflates a subclass-supplied content view holding title, summary and
 * arrow views. It sizes that view to a subclass-given height and applies the XML attributes, the
 * theme's selector background and text colors. createContentView and getListItemViewHeight are
 * called from this constructor, before subclass fields are initialized. setChecked switches both
 * texts between the theme's color list and a fixed checked color.
 */
package com.lenovo.lenovoabout.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;

/**
 * The base class for ListItemViews.
 * They contains title,summary and arrow, which can be set and get. 
 *
 */
public abstract class ListItemView extends LinearLayout {
	protected TextView tvTitle;
	protected TextView tvSummary;
	protected ImageView ivArrow;
	/**
	 * Resolved from listViewTextColor in the theme at construction and restored by
	 * setChecked(false).
	 */
	protected ColorStateList mNormalColor;
	protected int mCheckedColor;
	
	protected abstract View createContentView(LayoutInflater inflater);
	public abstract int getListItemViewHeight();
	
	public ListItemView(Context context) {
		this(context, null);
	}

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		boolean isShowArrow=true;
		boolean isShowSummary=true;
		String titleValue="";
		String summaryValue="";
		if(attrs!=null){
			// Indexes follow the ABListItemView styleable: 0 title, 1 summary, 2 show arrow, 3
			// show summary; missing booleans default to visible, and missing strings come back
			// null.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ABListItemView);
			isShowArrow=ta.getBoolean(2, true);
			isShowSummary=ta.getBoolean(3, true);
			titleValue=ta.getString(0);
			summaryValue=ta.getString(1);
			ta.recycle();
		}
	
		// The returned view must contain the title, summary and arrow ids, or the visibility calls
		// below throw.
		View contentView = createContentView(LayoutInflater.from(context));
		tvTitle = (TextView) contentView.findViewById(R.id.title);
		tvSummary = (TextView) contentView.findViewById(R.id.summary);
		ivArrow = (ImageView) contentView.findViewById(R.id.arrow);
		ivArrow.setVisibility(isShowArrow?View.VISIBLE:View.GONE);
		tvSummary.setVisibility(isShowSummary?View.VISIBLE:View.GONE);
		setTitle(titleValue);
		setSummary(summaryValue);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				getListItemViewHeight());
		addView(contentView, lp);
		setClickable(true);
		TypedValue tv = new TypedValue();
		// listItemSelector becomes the background; tv is then reused for listViewTextColor, which
		// must name a color state list resource.
		getContext().getTheme().resolveAttribute(R.attr.listItemSelector, tv,
				true);
		setBackgroundResource(tv.resourceId);
		getContext().getTheme().resolveAttribute(R.attr.listViewTextColor, tv,
				true);
		mNormalColor = getContext().getResources().getColorStateList(
				tv.resourceId);
		mCheckedColor = Color.parseColor("#2cadf1");

		// Rows take focus for key navigation only, and focus is mirrored into selected so the
		// selector highlights the focused row.
		setFocusable(true);
		setFocusableInTouchMode(false);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setSelected(hasFocus);
			}
		});
	}

	/**
	 * 设置标题view的可见性
	 * @param visiblity
	 */
	public void setTitleVisibility(int visiblity){
		tvTitle.setVisibility(visiblity);
	}
	
	/**
	 * 设置概要view的可见性
	 * @param visiblity
	 */
	public void setSummaryVisibility(int visiblity){
		tvSummary.setVisibility(visiblity);
	}
	
	/**
	 * 设置箭头view的可见性
	 * @param visiblity
	 */
	public void setArrowVisibility(int visiblity){
		ivArrow.setVisibility(visiblity);
	}
	
	/**
	 * 获得标题view
	 * @return
	 */
	public TextView getTitle() {
		return tvTitle;
	}

	/**
	 * 获得概要view
	 * @return
	 */
	public TextView getSummary() {
		return tvSummary;
	}

	/**
	 * 获得箭头view
	 * @return
	 */
	public ImageView getArrow(){
		return ivArrow;
	}
	
	/**
	 * 设置概要信息
	 * @param text
	 */
	public void setSummary(String text) {
		tvSummary.setText(text);
	}
	
	/**
	 * 设置概要信息
	 * @param text
	 */
	public void setSummary(int text) {
		tvSummary.setText(text);
	}
	
	/**
	 * 设置显示的标题文字
	 * @param text
	 */
	public void setTitle(String text) {
		tvTitle.setText(text);
	}
	
	/**
	 * 设置显示的标题文字
	 * @param textResId
	 */
	public void setTitle(int textResId){
		tvTitle.setText(textResId);
	}

	/**
	 * 拷贝数据
	 * @param from
	 */
	public void copy(ListItemView from){
		// Copies text and visibility of all three views from another row; converting the text to
		// String drops any styled spans.
		setTitle(from.getTitle().getText().toString());
		setSummary(from.getSummary().getText().toString());
		setTitleVisibility(from.getTitle().getVisibility());
		setSummaryVisibility(from.getSummary().getVisibility());
		setArrowVisibility(from.getArrow().getVisibility());
	}

	/**
	 * 设置选中状态
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// Only the text colors change; the arrow and background stay as they are.
		if (checked) {
			tvTitle.setTextColor(mCheckedColor);
			tvSummary.setTextColor(mCheckedColor);
		} else {
			tvTitle.setTextColor(mNormalColor);
			tvSummary.setTextColor(mNormalColor);
		}
	}
}
