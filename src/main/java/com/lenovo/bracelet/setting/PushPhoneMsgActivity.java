/*
 * Shows a list of toggle rows for pushing calls and text messages. Each row is backed by one bit
 * of an integer stored as a decimal string under the funcSwitch preference. The activity parses
 * that string into the static settings field, and the adapter draws each checkbox from its bit.
 * The shared listener rewrites the bit on a toggle, refreshes the list and stores the new value.
 * Row 0 maps to bit 0x0002, row 1 to 0x0001 and row 2 to 0x0200, and row 2 is greyed out and
 * disabled while both of the first two bits are clear.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

public class PushPhoneMsgActivity extends Activity {
	private static final String TAG = "PushPhoneMsgActivity";
	private String[] assistant_items;
	private String[] assistant_items_hint;
	private ListView setting_lv;
	private String[] assistant_keys;
	private BaseAdapter adapter;
	CompoundButton.OnCheckedChangeListener listener;
	private SharedPreferences sp;
	/**
	 * Static, so it holds the last value parsed or written by any instance; getView reads it
	 * directly rather than going back to preferences.
	 */
	public static int settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		setContentView(R.layout.setting_help_option);
		init();
	}

	private void init() {
		if (!BuildUtils.isKitKatOrHigher) {
			findViewById(R.id.status_bar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.status_bar).setVisibility(View.VISIBLE);
		}
		ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView left_title = (TextView) findViewById(R.id.left_title);
		left_title.setText(R.string.assist_item_push_phone_msg);
		left_title.setVisibility(View.VISIBLE);
		//check btn 来电和短信推送
		sp = UserData.getUserDataSp(this);
		//init view
		setting_lv = (ListView) findViewById(R.id.setting_lv);
		assistant_keys = getResources().getStringArray(R.array.phone_msg_key);
		assistant_items = getResources().getStringArray(R.array.phone_msg_items);
		assistant_items_hint = getResources().getStringArray(R.array.phone_msg_items_hint);
		// Must run before the adapter is set, because getView reads settings for every row it
		// draws.
		initChecks();
		adapter = new AssistItemsAdapter();
		setting_lv.setAdapter(adapter);


	}

	private void initChecks() {
		// The preference holds the integer as a decimal string; when the key is absent the default
		// string is parsed instead.
		settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
		L.d(TAG, "settings : " + Integer.toBinaryString(settings));
	}

	class AssistItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return assistant_items.length;
		}

		@Override
		public Object getItem(int position) {
			return assistant_items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			L.i(TAG, "density = " + AppUtils.density);
			// A fresh row is inflated on every call and convertView is ignored, so no listener
			// from an earlier row is attached when setChecked runs below.
			View view = View.inflate(PushPhoneMsgActivity.this, R.layout.setting_help_option_item, null);
			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			TextView item_hint = (TextView) view.findViewById(R.id.item_hint);
			CheckBox item_switch = (CheckBox) view.findViewById(R.id.item_switch);
			item_name.setText(assistant_items[position]);
			item_hint.setText(assistant_items_hint[position]);
			// Rows past index 2 keep this value and are shown as checked.
			boolean switch_on = true;

			if (position == 0) {
				switch_on = (settings & 0x0002) != 0;
				if (switch_on) {
					L.i(TAG, "电话推送 ON");
				}
			} else if (position == 1) {
				switch_on = (settings & 0x0001) != 0;
				if (switch_on) {
					L.i(TAG, "短信推送 ON");
				}
			} else if (position == 2) {
				switch_on = (settings & 0x0200) != 0;
				if (switch_on) {
					L.i(TAG, "仅接受通讯录 ON");
				}
				//非选择联系人时来电和短信的选框都未选中 禁用该选框
				if ((settings & 0x0002) == 0 && (settings & 0x0001) == 0) {
					// Both the row view and its checkbox are disabled; a checked box gets the
					// disabled drawable, while an unchecked one keeps its default look.
					view.setEnabled(false);
					item_switch.setEnabled(false);
					if (switch_on) {
						item_switch.setButtonDrawable(R.drawable.icon_checkbox_disabled);
					}
					item_name.setTextColor(getResources().getColor(R.color.lignt_gray));
					item_hint.setTextColor(getResources().getColor(R.color.lignt_gray));
					L.i(TAG, "setDisEnabled");
				} else {
					view.setEnabled(true);
					item_switch.setEnabled(true);
					if (switch_on) {
						item_switch.setButtonDrawable(R.drawable.icon_checkbox_checked);
					}
					item_name.setTextColor(getResources().getColor(R.color.option_item_name));
					item_hint.setTextColor(getResources().getColor(R.color.option_item_hint));
					L.i(TAG, "setEnabled");
				}
			}
			// The listener is attached only after this call, so drawing a row never fires it and
			// never writes to preferences.
			item_switch.setChecked(switch_on);
			if (listener == null) {
				listener = new MySwitchListener(PushPhoneMsgActivity.this);
			}
			item_switch.setOnCheckedChangeListener(listener);
			// The listener reads this tag to know which bit the box controls.
			item_switch.setTag(position);
			view.setTag(position);
			return view;
		}
	}

	/**
	 * 用于自动推免的开关按钮
	 */
	class MySwitchListener implements CompoundButton.OnCheckedChangeListener {
		private Context mContext;

		public MySwitchListener(Context context) {
			mContext = context;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int position = (int) buttonView.getTag();
			//	* 	LISTEN_SMS	   0x0001
			//	* 	LISTEN_PHONE   0x0002

			settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
			L.d(TAG, "settings : " + Integer.toBinaryString(settings));
			// Preferences are re-read first so the toggle applies to the latest stored value; for
			// example, with settings 3 and row 0 unchecked, 3 & 0x7ffd gives 1.
			if (position == 0) {
				settings = isChecked ? settings | 0x0002 : settings & 0x7ffd;
			} else if (position == 1) {
				settings = isChecked ? settings | 0x0001 : settings & 0x7ffe;
			} else if (position == 2) {
				settings = isChecked ? settings | 0x0200 : settings & 0x7dff;
			}
			// Redraws every row from the updated static settings, which re-enables or disables row
			// 2 when the phone or SMS bit changes.
			adapter.notifyDataSetChanged();
			UserData.put(mContext, UserFiled.funcSwitch, settings + "");
		}
	}
}
