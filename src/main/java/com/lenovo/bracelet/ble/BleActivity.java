/*
 * Drives the band pairing screen on top of the BleService singleton. The activity registers as its
 * listener in onCreate, starts a scan in onStart and unregisters in onDestroy. Each
 * notifyStateChanged posts updateView to the handler, which reads the service status and lets
 * changeViewByState rewrite the hint, status image, result list and bottom buttons. Tapping a
 * listed device stops the scan, checks its scan record against the user id and connects only when
 * that check returns 100. A successful connection binds the device address and closes the screen
 * half a second later; skip and the back dialog store setBind and leave.
 */
package com.lenovo.bracelet.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService.BTDevice;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.vb10sdk.utils.SdkUtils;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于手环连接的
 */
public class BleActivity extends Activity implements IBleListener {
	private static final String TAG = "BleActivity";
	private TextView hint;// 提示语
	private ImageView statePic;// 显示连接状态的图片
	private TextView result;// 显示扫描设备结果的TextView
	private View divider;// 显示扫描设备结果TextView下的分隔线
	private ListView ble_result_list;// 显示扫描设备结果的ListView

	private TextView control;// 用于左边的按钮
	private TextView control2;// 用于右边的按钮

	/**
	 * MaterialRippleLayout wrappers returned for control and control2; changeViewByState shows or
	 * hides right_bt_ripple together with control2.
	 */
	private View left_bt_ripple;
	private View right_bt_ripple;
	private View control_line;
	private BtDeviceListAdapter adapter;

	/**
	 * Replaced on every Scan_Stop or Rssi_Update state. The item click listener indexes into it by
	 * list position, so it is always assigned together with the adapter's list.
	 */
	List<BTDevice> btList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.Note(TAG, "onCreate");
		setContentView(R.layout.ble_connect_activity);

		initView();

		// State changes reach this screen only if the service already exists when the activity is
		// created.
		if (BleService.getInstance() != null) {
			BleService.getInstance().addListener(this);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		AppUtils.init(VBApp.appContext);
		hint = (TextView) findViewById(R.id.ble_hint_content);
		statePic = (ImageView) findViewById(R.id.ble_state_iv);
		result = (TextView) findViewById(R.id.ble_device_scan);
		divider = findViewById(R.id.ble_result_div);
		// The height of result is known only after layout. The listener waits for the first layout
		// pass and removes itself so it runs once. It then wraps result in a ripple whose corner
		// radius is the height divided by twice the density; for example, 96 px at density 3 gives
		// 16.
		ViewTreeObserver viewTreeObserver = result.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						result.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						btnResultHeight = result.getHeight();
						MaterialRippleLayout
								.on(result)
								.rippleColor(Color.parseColor("#585858"))
								.rippleAlpha(0.2f)
								.rippleHover(true)
								.rippleRoundedCorners(
										(int) (btnResultHeight / (2.0f * AppUtils.density)))
								.rippleOverlay(true).rippleDelayClick(false)
								.create();
					}
				});

		control = (TextView) findViewById(R.id.ble_control);
		control_line = findViewById(R.id.ble_control_line);
		control2 = (TextView) findViewById(R.id.ble_control_2);

		left_bt_ripple = MaterialRippleLayout.on(control)
				.rippleColor(Color.parseColor("#585858")).rippleAlpha(0.2f)
				.rippleHover(true).rippleOverlay(true).create();
		right_bt_ripple = MaterialRippleLayout.on(control2)
				.rippleColor(Color.parseColor("#585858")).rippleAlpha(0.2f)
				.rippleHover(true).rippleOverlay(true).create();

		ViewGroup.LayoutParams lp = result.getLayoutParams();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Sets the width to 80 percent of the screen, for example 864 px on a 1080 px wide
		// display.
		lp.width = (int) (screenWidth * 0.8);

		ble_result_list = (ListView) findViewById(R.id.ble_result_lv);
		// Gives the screen its scanning look before the first state arrives.
		initialState();
	}

	@Override
	protected void onStop() {
		L.Note(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onStart() {
		L.Note(TAG, "onStart");
		super.onStart();
		if (BleService.getInstance() != null) {
			// Scanning restarts each time the screen becomes visible. The first drawing uses
			// DeviceStatus.devicestatus, not the service's own status.
			BleService.getInstance().scan();
		} else {
			L.e(TAG, "err. BleService Instance not exsit");
		}
		changeViewByState(DeviceStatus.devicestatus);
	}

	@Override
	protected void onPause() {
		L.Note(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		L.Note(TAG, "onResume");
		super.onResume();
	}

	/* 为按钮触发的动作创建监听器 */

	protected static final int FINISH = 100;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			// The tapped device is written into the service's btDevice field before the animation
			// and scan are stopped.
			BleService.getInstance().btDevice = btList.get(position).device;
			L.Note(TAG, "listenerConnect");
			if (mSearchAnim != null && mSearchAnim.isRunning()) {
				mSearchAnim.stop();
			}
			BleService.getInstance().stopScan();

			L.Note(TAG, "scanRecord = "
					+ Arrays.toString(btList.get(position).scanRecord)
					+ ", scanRecord.length = "
					+ btList.get(position).scanRecord.length);
			L.Note(TAG, "userid = " + BraceletUtils.userid);

			// SdkUtils.scanRecordParser judges the device's advertised scan record against
			// BraceletUtils.userid.
			int result = SdkUtils.scanRecordParser(BleActivity.this,
					btList.get(position).scanRecord, BraceletUtils.userid);
			L.Note(TAG, "SdkUtils.scanRecordParser : result = "
					+ result + ", userid = " + BraceletUtils.userid);
			// A result of 100 raises the progress dialog and connects. Results 101 and 102 only
			// show a non-cancelable failure dialog with the bind_by_ios or band_by_other_user
			// message. Any other value shows nothing.
			if (result == 100) {
				showProgessDialog();
				BleService.getInstance().connect();
			} else if (result == 101) {
				new AlertDialog.Builder(BleActivity.this)
						.setTitle(R.string.band_fail)
						.setCancelable(false)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setMessage(R.string.bind_by_ios).show();
			} else if (result == 102) {
				new AlertDialog.Builder(BleActivity.this)
						.setTitle(R.string.band_fail)
						.setCancelable(false)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).setMessage(R.string.band_by_other_user)
						.show();
			}

		}
	};
	View.OnClickListener listenerSkip = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			L.Note(TAG, "listenerSkip");
			if (mSearchAnim != null && mSearchAnim.isRunning()) {
				mSearchAnim.stop();
			}
			BleService.getInstance().stopScan();
			// Records setBind as the string "true" in UserData before closing; confirming the
			// back-press dialog does the same.
			UserData.put(BleActivity.this, UserFiled.setBind, "true");
			finish();
		}
	};
	View.OnClickListener listenerSacn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			L.Note(TAG, "listenerSacn");
			BleService.getInstance().scan();
		}
	};
	View.OnClickListener listenerConnect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			L.i(TAG, "listenerConnect");
			if (mSearchAnim != null && mSearchAnim.isRunning()) {
				mSearchAnim.stop();
			}
			showProgessDialog();
			BleService.getInstance().connect();
		}
	};
	View.OnClickListener listenerDisConnect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			L.i(TAG, "listenerDisConnect");
			BleService.getInstance().disconnect();
		}
	};

	/**
	 * 当蓝牙状态发生改变时，修改UI
	 */
	Runnable updateView = new Runnable() {

		@Override
		public void run() {
			// The status is read from the service when the runnable runs, not passed in. Several
			// posts queued in a row therefore all draw the latest state.
			changeViewByState(BleService.getInstance().getBleStatus());
		}
	};

	/**
	 * 根据当前状态改变ble_ui
	 * 
	 * @param state
	 */
	private void changeViewByState(int state) {
		// Only the six listed codes change the screen; any other value leaves it as it is.
		switch (state) {
		// There is no break here. Rssi_Update (2014) falls into the Scan_Stop (2013) branch, so
		// both rebuild the device list, while the button setup and dialog dismissal below run only
		// for 2013.
		case 2014:
			L.Note(TAG, "Rssi_Update");
		case 2013:
			if (state == 2013) {
				L.i(TAG, "Scan_Stop");
			}
			BluetoothDevice btDevice = BleService.getInstance().getBtDevice();
			// If the service already holds a chosen device, the list is just that device, wrapped
			// in a new BTDevice with its stored scan record. Otherwise the service's scan list is
			// shown, and a null list gives the no-devices hint instead.
			if (btDevice != null) {
				L.i(TAG, "btDevice = " + btDevice.toString());
				btList = new ArrayList<BTDevice>();
				btList.add(BleService.getInstance().new BTDevice(0, btDevice,
						BleService.getInstance().getBtDeviceScanRecord()));
			} else {
				btList = BleService.getInstance().getBtList();
			}
			if (btList != null) {
				ble_result_list.setVisibility(View.VISIBLE);
				hint.setText(R.string.click_below_result_to_connect);
				divider.setVisibility(View.VISIBLE);
				result.setVisibility(View.GONE);
				// The adapter is created once. Later lists go in through setBtList, which calls
				// notifyDataSetChanged so the rows redraw.
				if (adapter == null) {

					adapter = new BtDeviceListAdapter(btList);
				} else {
					adapter.setBtList(btList);
				}
				ble_result_list.setAdapter(adapter);
				ble_result_list.setOnItemClickListener(listener);
			} else {
				hint.setText(R.string.no_discover_devices_check_it);
				result.setVisibility(View.GONE);
			}
			if (state == 2013) {
				control.setText(R.string.skip);
				control.setOnClickListener(listenerSkip);
				control_line.setVisibility(View.VISIBLE);
				control2.setVisibility(View.VISIBLE);
				right_bt_ripple.setVisibility(View.VISIBLE);
				control2.setText(R.string.rescan);
				control2.setOnClickListener(listenerSacn);
				dissmissDialog();
			}
			break;
		// Connecting keeps the progress dialog up and leaves only the skip action wired.
		case 2002:
			L.Note(TAG, "Connectting");
			showProgessDialog();
			hint.setText(R.string.connecting);
			control.setText(R.string.skip);
			control.setOnClickListener(listenerSkip);
			break;
		// Shows the failure image and offers skip and rescan, closing the dialog and stopping the
		// animation.
		case 2015: // 连接断开
			L.Note(TAG, "Connect_Lost");
			hint.setText(R.string.connection_has_been_disconnected);
			if (mSearchAnim != null && mSearchAnim.isRunning()) {
				mSearchAnim.stop();
			}
			statePic.setImageResource(R.drawable.link_defeated);
			control_line.setVisibility(View.VISIBLE);
			control.setText(R.string.skip);
			control.setOnClickListener(listenerSkip);
			control2.setVisibility(View.VISIBLE);
			right_bt_ripple.setVisibility(View.VISIBLE);
			control2.setText(R.string.rescan);
			control2.setOnClickListener(listenerSacn);
			dissmissDialog();
			break;
		case 2003:
			L.Note(TAG, "Connect_Success");
			// Without a device there is no address to bind, so the branch stops here. The screen,
			// including any open progress dialog, stays unchanged.
			if (BleService.getInstance().getBtDevice() == null) {
				L.e(TAG,
						"BleService.getInstance().getBtDevice() is null!");
				break;
			}
			String mac = BleService.getInstance().getBtDevice().getAddress();

			hint.setText(R.string.connected);
			if (mSearchAnim != null && mSearchAnim.isRunning()) {
				mSearchAnim.stop();
			}
			statePic.setImageResource(R.drawable.link_succerssful);
			control.setText(R.string.done);
			control.setOnClickListener(listenerSkip);
			result.setVisibility(View.GONE);
			ble_result_list.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			control_line.setVisibility(View.GONE);
			control2.setVisibility(View.GONE);
			right_bt_ripple.setVisibility(View.GONE);
			// The address is bound first. Message 100 equals FINISH, so the handler closes the
			// activity 500 ms later unless onDestroy has cleared the queue.
			DeviceStatus.bindDeviceMac(this, mac);
			handler.sendEmptyMessageDelayed(100, 500);
			dissmissDialog();
			break;
		// Scanning restarts the search animation and hides the result list, divider, second button
		// and its ripple, so only skip stays usable.
		case 2010:
			L.Note(TAG, "Scanning");
			hint.setText(R.string.ble_scanning);
			L.i(TAG, hint.toString());
			initSearchView();
			result.setText(R.string.scan_brand);
			result.setOnClickListener(listenerSacn);
			result.setVisibility(View.GONE);

			divider.setVisibility(View.GONE);
			ble_result_list.setVisibility(View.GONE);
			control.setText(R.string.skip);
			control.setOnClickListener(listenerSkip);
			control_line.setVisibility(View.GONE);
			control2.setVisibility(View.GONE);
			right_bt_ripple.setVisibility(View.GONE);
			break;
		}
	}

	/** 自定义 扫描结果 列表项 */
	class BtDeviceListAdapter extends BaseAdapter {
		List<BTDevice> aBtList;

		public BtDeviceListAdapter(List<BTDevice> aBtList) {

			this.aBtList = aBtList;
		}

		public void setBtList(List<BTDevice> aBtList) {
			this.aBtList = aBtList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// changeViewByState only ever hands this adapter a non-null list.
			return aBtList.size();
		}

		@Override
		public Object getItem(int position) {
			return aBtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(BleActivity.this,
					R.layout.bt_scan_result_list_item, null);
			TextView list_item_tv = (TextView) view
					.findViewById(R.id.list_item_tv);
			BluetoothDevice device = aBtList.get(position).device;
			// The name is shown before the address only when it is non-empty and contains
			// DeviceStatus.devicePattern; other devices show just their address.
			if (TextUtils.isEmpty(device.getName())
					|| !device.getName().contains(DeviceStatus.devicePattern)) {
				list_item_tv.setText(device.getAddress());
			} else {
				list_item_tv.setText(device.getName() + "  "
						+ device.getAddress()); // 同时显示名称和设备地址
			}

			return view;
		}

	}

	public void showProgessDialog() {
		L.i(TAG, "showProgessDialog");
		// One dialog is built on first use and reused afterwards. It cannot be cancelled by the
		// user, so it stays up until dissmissDialog runs.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.circle_progress_dialog);
			dialog.setContentView(R.layout.circle_progress_dialog);

		}
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {

			}
		});
		dialog.show();
	}

	public void dissmissDialog() {
		// Stopping the search animation here means every state that closes the dialog also ends
		// the animation.
		if (mSearchAnim != null && mSearchAnim.isRunning()) {
			mSearchAnim.stop();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void notifyStateChanged(int state) {

		// Only posts updateView, so the views are changed on the handler's looper thread; the
		// state argument itself is not used.
		handler.post(updateView);

	}

	/**
	 * Handles only FINISH, which ends the activity; it is sent 500 ms after Connect_Success.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FINISH:

				finish();
				break;

			}
		}

	};
	/**
	 * Height of result, captured once by the layout listener in initView and used for the ripple
	 * corner radius.
	 */
	int btnResultHeight;
	private Dialog dialog;
	/**
	 * Search animation shown in statePic. It is created by the first initSearchView call and
	 * stopped on connecting, skipping or reaching a final state.
	 */
	private AnimationDrawable mSearchAnim;

	@Override
	public void onDestroy() {
		L.Note(TAG, "onDestroy");
		// Clearing queued messages and posts keeps a pending FINISH or updateView from running
		// after destruction. Removing the listener ends further notifications.
		handler.removeCallbacksAndMessages(null);
		BleService.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		L.Note(TAG, "onBackPressed mScanning = "
				+ BleService.mScanning + " "
				+ DeviceStatus.getStatusString());
		// Back asks for confirmation. Cancel only closes the dialog; confirm stores setBind as
		// "true", like the skip button, and finishes.
		new AlertDialog.Builder(this)
				.setTitle(R.string.has_no_bind_vband)
				.setMessage(R.string.has_no_bind_vband_exit_hint)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								UserData.put(BleActivity.this,
										UserFiled.setBind, "true");
								finish();
							}
						}).setCancelable(false).show();
	}

	public void initSearchView() {
		// The first call puts the animation list on statePic and keeps its AnimationDrawable;
		// later calls only restart the kept drawable.
		if (mSearchAnim != null) {
			mSearchAnim.start();
		} else {
			statePic.setImageResource(R.anim.search_anim_list);
			mSearchAnim = (AnimationDrawable) statePic.getDrawable();
			mSearchAnim.start();
		}
	}

	/**
	 * Sets the scan hint and a running search animation, hides result and divider, and leaves skip
	 * as the only button.
	 */
	private void initialState() {
		L.Note(TAG, "initialState");
		hint.setText(R.string.ble_scan);
		initSearchView();
		result.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		result.setText(R.string.scan_brand);
		result.setOnClickListener(listenerSacn);

		control.setText(R.string.skip);
		control.setOnClickListener(listenerSkip);

		control_line.setVisibility(View.GONE);

		control2.setVisibility(View.GONE);
		right_bt_ripple.setVisibility(View.GONE);
	}
}
