package com.lenovo.bracelet.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.bean.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有竖直结构的listvew一样的控件
 * 
 */
public class BandVibrateMylinlistView extends LinearLayout {

	public BandVibrateMylinlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int defcheck = 0;// 默认checkbox选中的条目

	private boolean isSwitch;

	public  ArrayList<View> views=new ArrayList<View>();
	private BandVibrateFragmentActivity bandVibrateFragmentActivity=new BandVibrateFragmentActivity();
	/**
	 * 每条的信息
	 * @see ItemInfo
	 * @param infos
	 */
	public void addItemInfos(List<ItemInfo> infos) {
		// Each item is inflated and added as a child. getChildAt(i) matches item i only while this
		// view had no children before the call.
		for (int i = 0; i < infos.size(); i++) {
			final int position=i;
			View view = View.inflate(getContext(), R.layout.choose_item_layout,
					null);
			views.add(view);
			addView(view);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_deft = (TextView) view.findViewById(R.id.tv_deft);
			tv_name.setText(infos.get(i).getName());
			tv_deft.setText(infos.get(i).getDeft());
			// Only the item at defcheck starts selected, so call setDefcheck before this. A
			// negative defcheck selects nothing.
			if (defcheck == i) {
				getChildAt(i).findViewById(R.id.check_view).setSelected(true);// 默认条目选中
				defcheck = i;
			} 
			// Call setSwitchCheck before addItemInfos. Every item gets its click listener, so it
			// can be chosen once the switch is turned on; while switching is off, every item is
			// left unselected and not clickable, overriding the default selection above.
			view.findViewById(R.id.check_view).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							// A set listener replaces the built-in selection handling, so it
							// must update the selection itself.
							if (checkListener != null) {
								checkListener.click(position);
							} else {
								clickItem(position);
							}

						}
					});
			if (!isSwitch) {
				getChildAt(position).findViewById(
						R.id.check_view).setSelected(false);
				view.findViewById(R.id.check_view).setClickable(false);
			}

		}

	}

	/**
	 * 点击改变item
	 * 
	 * @param position
	 */
	private void clickItem(int position) {
		// Records the choice so getDefcheck returns it, then selects exactly that item.
		defcheck = position;
		// 获取子view
		for (int i = 0; i < getChildCount(); i++) {
			if (position == i) {
				getChildAt(i).findViewById(R.id.check_view).setSelected(true);
			} else {
				getChildAt(i).findViewById(R.id.check_view).setSelected(false);
			}
		}
	}

	/**
	 * 设置默认选中条目
	 * 
	 * @param defcheck
	 */
	public void setDefcheck(int defcheck) {
		this.defcheck = defcheck;
	}

	/**
	 * 获取默认选中的条目索引
	 * 
	 * @return
	 */
	public int getDefcheck() {
		return defcheck;
	}

	/**
	 * 返回是否允许checkBox点击选择
	 * 
	 * @return
	 */
	public boolean getSwitchCheck() {
		return isSwitch;
	}

	/**
	 * 检查是否允许checkBox点击选择
	 * 
	 * @param isSwitch
	 *            false 不允许点击
	 */
	public void setSwitchCheck(boolean isSwitch) {
		this.isSwitch = isSwitch;
	}

	private CheckItemClickListener checkListener;

	// 点击的自定义接口

	public interface CheckItemClickListener {
		void click(int position);
	}

	public void setCheckItemListener(CheckItemClickListener listener) {
		this.checkListener = listener;
	}
}
