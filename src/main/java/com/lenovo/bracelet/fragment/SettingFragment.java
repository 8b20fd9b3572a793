/*
 * Builds the settings list screen that SettingsActivity hosts. onCreateView inflates the layout,
 * loads item names and hints from string arrays and binds them through SettingAdapter. The click
 * listener then maps each row position to a screen, a dialog or an action. Row 0 carries a
 * checkbox whose MySwitchListener flips bit 14 of the stored funcSwitch value. Row 4 shows bind or
 * unbind text depending on whether DeviceStatus.deviceMac is set, and unBind and onResume both
 * refresh the adapter so that row follows the current binding state. The progress dialog methods
 * build one Dialog lazily and reuse it.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.ble.BleActivity;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.setting.AlarmClockActivity;
import com.lenovo.bracelet.setting.SetNotDisturb;
import com.lenovo.bracelet.setting.SetUnitActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.lenovoabout.api.AboutManager;

public class SettingFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host, so this fragment must be attached to a SettingsActivity
	 * or the cast throws.
	 */
	private SettingsActivity mContext;
	private View rootView;
	/**
	 * Row labels from a resource array; its length sets the row count, and getView indexes the
	 * hint array by the same position, so the hint array must be at least as long.
	 */
	private String[] setting_items;
	private String[] setting_items_hint;
	private ListView setting_lv;
	private BaseAdapter adapter;

	/**
	 * 智能云00设置选项开关监听
	 */
	MySwitchListener switchListener;
	
	private AdapterView.OnItemClickListener listener;
	/**
	 * Built on the first showProgessDialog call and kept for reuse; null until then.
	 */
	private Dialog dialog;// 弹出框
	protected static final String TAG = "SettingFragment";
	private int[] resIds = new int[]{
			R.drawable.cloud00,
			R.drawable.setting_options,
			R.drawable.clock,
			R.drawable.night,
			R.drawable.band,
			R.drawable.upgrade_band
	};
	/**
	 * Row positions matched in onItemClick; row 0 has no click action because its checkbox handles
	 * input, and row 5 is matched by the literal 5.
	 */
	protected static final int CLOUD00 = 0;
	protected static final int Unit = 1;
	protected static final int CLOCK = 2;
	protected static final int NIGHT = 3;
	protected static final int BAND = 4;
	protected static final int UPDATE = 6;
	protected static final int ABOUT = 7;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (SettingsActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		// Only KitKat and later get the translucent status bar flags in SettingsActivity, so on
		// older builds the spacer view is hidden.
		if (!BuildUtils.isKitKatOrHigher) {
			findViewById(R.id.status_bar).setVisibility(View.GONE);
		}
		ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes the whole host activity, not just this fragment.
				mContext.finish();
			}
		});
		findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
		TextView left_title = (TextView) findViewById(R.id.left_title);
		left_title.setText(R.string.settings);
		left_title.setVisibility(View.VISIBLE);
		
		setting_lv = (ListView) findViewById(R.id.setting_lv);
		setting_items = mContext.getResources().getStringArray(R.array.setting_items);
		setting_items_hint = mContext.getResources().getStringArray(R.array.setting_items_hint);
		adapter = new SettingAdapter();
		setting_lv.setAdapter(adapter);
		
		// The listener must be built before the next line hands it to the list, or the list would
		// receive null.
		initItemClickListener();
		setting_lv.setOnItemClickListener(listener);
		
		return rootView;
	}

	private void initItemClickListener(){
		listener =new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stays null for rows that act in place (confirm dialog, pairing screen, about
				// screen); only a non-null intent is started after the switch.
				Intent intent = null;
				switch(position){
				case CLOUD00:
					break;
				case Unit:
					intent = new Intent(mContext, SetUnitActivity.class);
					break;
				case CLOCK:
					intent = new Intent(mContext, AlarmClockActivity.class);
					break;
				case NIGHT:
					intent =new Intent(mContext, SetNotDisturb.class);
					break;
				case BAND:
					// A non-null MAC means a band is bound, so unbinding waits for confirmation;
					// otherwise the pairing screen opens and settings closes.
					if(DeviceStatus.deviceMac!=null){
						new AlertDialog.Builder(mContext)
						.setTitle(mContext.getApplication().getResources().getString(R.string.release_bound))
						.setCancelable(false)
						.setNegativeButton(mContext.getApplication().getResources().getString(R.string.cancel),new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(mContext.getApplication().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the confirm button unbinds; cancel just dismisses the
								// dialog.
								unBind();
							}
						})
						.setMessage(mContext.getApplication().getResources().getString(R.string.release_bound_content))
						.show();
					}else{
						startActivity(new Intent(mContext,BleActivity.class));
						mContext.finish();
					}
					break;
				case 5:
					intent = new Intent(mContext,BandVibrateFragmentActivity.class);
					break;
				case 6:

					break;
				case ABOUT:
					// The about screen is started by the library manager itself, so intent stays
					// null for this row.
					AboutManager am = new AboutManager(mContext);
					am.startAboutActivity();
					break;
				}
				if(intent != null){
					mContext.startActivity(intent);
				}
			}
		};
	}


	@Override
	public void onResume() {
		L.Note(TAG,"onResume");
		// adapter is null until onCreateView; refreshing here lets row 4 pick up a binding change
		// made while this screen was in the background.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		L.Note(TAG,"onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		L.Note(TAG, "onDestroy");
		super.onDestroy();
	}
	
	class SettingAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return setting_items.length;
		}

		@Override
		public Object getItem(int position) {
			return setting_items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no state from
			// another position (hidden arrow, visible checkbox, listener) carries over.
			View view = View.inflate(mContext, R.layout.setting_item, null);
			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			TextView item_hint = (TextView) view.findViewById(R.id.item_hint);
			if (position==0) {
				view.findViewById(R.id.item_arrow).setVisibility(View.GONE);
				CheckBox item_switch = (CheckBox)view.findViewById(R.id.item_switch);
				item_switch.setVisibility(View.VISIBLE);
				// The default 16895 is 0x41FF, which has bit 14 (0x4000 = 16384) set, so with
				// nothing stored the switch shows as checked.
				int settings = Integer.parseInt(UserData.get(mContext, UserFiled.funcSwitch, "16895"));
				boolean switch_on = (settings&0x4000)==0?false:true;
				// Checked state is set before the listener is attached, so this programmatic
				// change doesn't trigger a write back to storage.
				item_switch.setChecked(switch_on);
				if (switchListener==null) {
					switchListener = new MySwitchListener(mContext);
				}
				item_switch.setOnCheckedChangeListener(switchListener);
			}
			// With no known device MAC, row 4 swaps its text for the bind prompt; unBind's refresh
			// relies on this to relabel the row.
			if (position ==4 && DeviceStatus.deviceMac==null){
				item_name.setText(mContext.getApplication().getResources().getString(R.string.bound_bracelet));
				item_hint.setText(mContext.getApplication().getResources().getString(R.string.not_bound_bracelet));
			} else {
				item_name.setText(setting_items[position]);
				item_hint.setText(setting_items_hint[position]);
			}
			return view;
		}
	}
	
	
	/**
	 * 描述：智能云00开关按钮监听.
	 */
	@SuppressWarnings("unused")
	class MySwitchListener implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Shadows the fragment's field of the same name and holds the context passed in from
		 * getView.
		 */
		private Context mContext;
		private SharedPreferences sp;

		public MySwitchListener(Context context) {
			mContext = context;
			sp = UserData.getUserDataSp(mContext);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			CheckBox cb = (CheckBox) buttonView;
			// The stored value is read again on each toggle, so bits changed elsewhere are kept
			// when only bit 14 is flipped.
			int settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
			L.d(TAG, "settings : " + Integer.toBinaryString(settings));
			// 0x0001 << 14 = 16384, the same bit that getView tests with 0x4000.
			int switchItem = 0x0001 << 14;
			L.d(TAG, "switchItem : " + Integer.toBinaryString(switchItem));
			if (isChecked) {
				settings |= switchItem;
			} else {
				// 0x3fff keeps only bits 0 to 13, so this clears bit 14 and any higher bits too;
				// for 16895 it gives 511, and checking again gives 511 | 16384 = 16895.
				settings &= 0x3fff;
			}
			L.i(TAG, " isChecked = " + isChecked);
			// These logs print candidate results only; settings was already updated above.
			L.i(TAG, " | " + Integer.toBinaryString(settings|switchItem));
			L.i(TAG, " & " + Integer.toBinaryString(settings&0x3fff) 
					+"\n" + Integer.toBinaryString(16383) 
					+"\n" + Integer.toBinaryString(32767));
			L.d(TAG, "settings : " + Integer.toBinaryString(settings));
			// Stored back as a decimal string, the same form that the parseInt reads in getView
			// and above expect.
			UserData.put(mContext, UserFiled.funcSwitch, settings+"");
		}

	}
	/**
	 * Clears the stored binding through DeviceStatus, then refreshes so row 4 switches to the bind
	 * prompt.
	 */
	private void unBind(){
		L.Note(TAG,"解除绑定"+DeviceStatus.deviceMac);
		DeviceStatus.unBindDeviceMac(mContext);
		if(adapter!=null){
			adapter.notifyDataSetChanged();	
		}
	}
	
	private void showUnBindFailedDialog(){
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.unband_fail)
		.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setMessage(R.string.no_network_unbind_fail)
		.show();
	}
	/**
	 * 描述：寻找控件.
	 */
	private View findViewById(int resid) {
		// Only valid after onCreateView has set rootView.
		return rootView.findViewById(resid);
	}
	/**
	 * 显示进度条.
	 */
	public void showProgessDialog() {
		// The dialog and its message are built once; later calls reuse the same instance.
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.circle_msg_progress_dialog);
			dialog.setContentView(R.layout.circle_msg_progress_dialog);
			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			msg.setText(R.string.unbind_progress_hint);
			msg.setVisibility(View.VISIBLE);
		}
		// Not cancelable, so it stays on screen until dissmissDialog is called.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		dialog.show();
	}

	/**
	 * 描述：消除进度条.
	 */
	public void dissmissDialog() {
		// The null check lets this run even if no dialog was ever shown.
		if (dialog != null)
			dialog.dismiss();
	}
}
