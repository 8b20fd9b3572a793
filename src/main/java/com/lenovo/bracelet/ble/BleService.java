/*
 * Keeps the link between the phone and a Bluetooth LE wristband alive as a started Android
 * service: it finds the band by scanning or by a stored MAC address, connects through the shared
 * VB10HealthManager, and reacts to the connection callbacks. A scan either connects at once to the
 * stored address, or collects candidates (btDevice, btList) for binding, and a timeout ends it. On
 * connect, the service syncs data, pushes user settings and may offer a firmware update. On loss,
 * it cancels the sync alarm and, only when the SDK's own reconnect is off, schedules retries. Each
 * status change goes through setBleStatus to the registered listeners and the home page. Much
 * state is static and shared with other classes, so the order of calls matters.
 */
package com.lenovo.bracelet.ble;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zensatix.healthdata.entity.ILostRemindData;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.lenovo.analytics.SGDevice;
import com.lenovo.analytics.SGTrackerManager;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.Test2;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.net.WifiMonitor;
import com.lenovo.bracelet.service.SmsObserver;
import com.lenovo.bracelet.service.TelObserver;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.VBUtils;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.entity.VB10VibrateData;
import com.lenovo.vb10sdk.service.VB10HealthManager;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.VB10SDKConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Only one live instance is expected: onCreate stores itself in the static bleService, and the
 * static handler, vbManager and flags are shared through it.
 */
public class BleService extends Service {
	private static final int CONNECTED = 3;
	private static final int CONNECTING = 1;
	private static final int CONNECT_LOST = 2;
	private static final String TAG = "BleService";
	public static boolean sdkEnable = true;
	/**
	 * Scan timeout in milliseconds; connect(String) also uses it times 1.5, which is 15000 ms at
	 * the default value.
	 */
	public static int SACN_TIMEOUT = 10000; // 10s扫描超时

	private static BleService bleService;

	/**
	 * Returns null until the service's onCreate has run.
	 */
	public static BleService getInstance() {
		return bleService;
	}

	/**
	 * Binding is not supported; the service is only started, and callers reach it through
	 * getInstance().
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Order matters here: the stored MAC and the static instance are set before anything can call
	 * scan or connect, and the handler must exist before the observers and the callbacks post to
	 * it.
	 */
	@Override
	public void onCreate() {
		if (sdkEnable)
			VB10SDKConfig.setAutoReconnect(true);
		DeviceStatus.deviceMac = UserData.get(this, UserFiled.bandMac, null);

		L.Note(TAG, "onCreate , bandMac = " + DeviceStatus.deviceMac);

		bleService = this;

		// Created on the thread running onCreate, which for a Service is the main thread, so the
		// dialogs below can be shown from it. Each dialog case acts only when the first registered
		// listener is a BleActivity. Codes 10009, 10010 and 10011 show a bind-failure dialog whose
		// confirm button starts a new scan. Code 404 shows one with a network-error message and no
		// rescan. Code 10001 shows a toast and rescans at once.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				L.Note(TAG, "handleMessage msg.what = " + msg.what);

				switch (msg.what) {
				case 10009:
				case 10010:
					if (listeners != null && listeners.size() > 0) {
						IBleListener i = listeners.get(0);
						if (i instanceof BleActivity) {
							final BleActivity bleActivity = (BleActivity) i;

							bleActivity.dissmissDialog();
							AlertDialog.Builder builder = new AlertDialog.Builder(bleActivity);
							builder.setTitle(R.string.band_fail)
									.setCancelable(false)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													scan();
												}
											}).setMessage(R.string.band_by_other_user).show();

						}
					}
					break;
				case 404:// 网络问题
					if (listeners != null && listeners.size() > 0) {
						IBleListener i = listeners.get(0);
						if (i instanceof BleActivity) {
							BleActivity bleActivity = (BleActivity) i;
							bleActivity.dissmissDialog();
							new AlertDialog.Builder((BleActivity) i)
									.setTitle(R.string.band_fail)
									.setCancelable(false)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).setMessage(R.string.networkError).show();

						}
					}
					break;
				case 10011:
					if (listeners != null && listeners.size() > 0) {
						IBleListener i = listeners.get(0);
						if (i instanceof BleActivity) {
							BleActivity bleActivity = (BleActivity) i;
							bleActivity.dissmissDialog();
							new AlertDialog.Builder((BleActivity) i)
									.setTitle(R.string.band_fail)
									.setCancelable(false)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													scan();
												}
											}).setMessage(R.string.bind_other_device).show();
						}
					}
					break;
				case 10001:
					L.Note(TAG, "handler 绑定失败");
					com.lenovo.bracelet.utils.T.show(VBApp.appContext, R.string.band_fail);
					scan();
					break;

				default:
					break;
				}
			}
		};

		// Registering here means connection callbacks arrive even before the first connect call;
		// connect() registers again before each attempt.
		vbManager = getVBManager();
		vbManager.register(iHealthDeviceCallback);

		DeviceActionReceiver.getInstance().readySoundPool();

		// Both observers receive the same handler, so whatever they post runs on the main thread
		// alongside the cases above.
		SmsObserver smsObserver = new SmsObserver(getContentResolver(), handler);
		Uri uriSMS = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(uriSMS, true, smsObserver);

		TelObserver telObserver = new TelObserver(this, handler);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, telObserver);
	}

	/**
	 * Lazily builds the single shared manager from the app's version name and BraceletUtils.token.
	 * If the package info can't be read, the version passed is an empty string; if versionName is
	 * null, it is the literal text "null". Later calls return the cached instance.
	 */
	public static VB10HealthManager getVBManager() {
		L.Note(TAG, "VB10HealthManager getVBManager");
		if (vbManager == null) {
			PackageManager manager = VBApp.appContext.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(VBApp.appContext.getPackageName(), 1);
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
			String versionName = "";
			String versionCode = "";
			if (info != null) {
				versionName = info.versionName == null ? "null" : info.versionName;
				versionCode = info.versionCode + "";
			}
			
			vbManager = new VB10HealthManager(VBApp.appContext, versionName, BraceletUtils.token);
		}
		return vbManager;
	}

	private static VB10HealthManager vbManager;

	/**
	 * START_STICKY lets the system restart the service after it is killed, and each start
	 * reschedules the sync alarm and retries the stored MAC. When no MAC is stored, nothing
	 * connects until scan() is called.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.Note(TAG, "onStartCommand 执行一次连接");

		// 开始同步数据任务
		lunchSyncDataTask();

		if (DeviceStatus.deviceMac != null)
			connect(DeviceStatus.deviceMac);
		return START_STICKY;
	}

	/**
	 * 启动重连任务
	 */
	public void lunchReConnectTask(long interval) {
		// Does nothing while sdkEnable is true, since the SDK then reconnects by itself.
		// Otherwise, request code 60 with FLAG_NO_CREATE only looks up an existing alarm, so any
		// pending reconnect is cancelled before the single new one-shot alarm is set. For example,
		// an interval of 3000 fires the ACTION_RECONNECT broadcast about 3 s from now.
		if (sdkEnable) {
			L.i(TAG, "使用SDK重连机制， 忽略");
		} else {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(BleReceiver.ACTION_RECONNECT);
			PendingIntent pending = PendingIntent.getBroadcast(this, 60, intent,
					PendingIntent.FLAG_NO_CREATE);

			if (pending != null) {
				L.i(TAG, "exist! am.cancel(pending)");
				am.cancel(pending);
			}

			pending = PendingIntent.getBroadcast(this, 60, intent, 0);
			long triggerTime = System.currentTimeMillis();

			am.set(AlarmManager.RTC_WAKEUP, triggerTime + interval, pending);
		}
	}

	/**
	 * 启动数据同步任务，根据数据同步方案设计：若主页可见，则1分钟同步一次，否则3分钟同步一次
	 */
	public void lunchSyncDataTask() {

		// Sets a one-shot wake-up alarm for ACTION_SYNC_DATA with request code 0. Calling it again
		// replaces the pending alarm instead of adding a second one, because the same
		// PendingIntent is cancelled first.
		L.Note(TAG, "lunchSyncDataTask");

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(BleReceiver.ACTION_SYNC_DATA);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);

		long interval = 1000 * 60; // 每一分钟执行一次

		L.Note(TAG, "MainActivity.isPaused = " + MainActivity.isStoped);

		// 若主页可见，则同步间隔为1分钟，否则为3分钟
		if (MainActivity.mMainActivity != null
				&& MainActivity.mMainActivity.mHomeFragment != null
				&& MainActivity.mMainActivity.mHomeFragment.isVisible()
				&& !MainActivity.isStoped) {
			interval = 1000 * 60;
		} else {
			interval = 1000 * 60 * 3;
		}

		// Cancelling before setting keeps a single pending sync alarm even when this is called
		// repeatedly.
		am.cancel(pending);

		if (MainActivity.isStoped)
			interval = 1000 * 60 * 3;
		am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + interval),
				pending);
		L.Note(TAG, "end lunchSyncDataTask ! interval = " + interval);
	}

	/**
	 * Called on CONNECT_LOST, so no sync broadcast fires while the band is disconnected.
	 */
	public void cancelSyncDataTask() {
		L.Note(TAG, "cancelSyncDataTask");
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(BleReceiver.ACTION_SYNC_DATA);
		// same request code as in lunchSyncDataTask, otherwise the task is never found
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			L.i(TAG, "cancelSyncDataTask cancel");
			am.cancel(pending);
		}
	}

	/** 扫描超时 **/
	Runnable rStop = new Runnable() {
		// Posted by scan() with the SACN_TIMEOUT delay and removed by connect(), so a scan that
		// finds the stored band never reaches this timeout.
		@Override
		public void run() {
			stopScan();
		}
	};

	static Handler handler;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Best signal strength seen in the current binding scan. Starting at -200 means the first
	 * named match with any rssi above that value is taken.
	 */
	int mRssi = -200;
	/**
	 * The device to connect or bind to: set by a MAC match, by the strongest pattern match, or by
	 * getRemoteDevice in connect(String).
	 */
	BluetoothDevice btDevice;
	/**
	 * Unnamed LE or unknown-type devices from the last scan, one entry per address with its best
	 * rssi. It is null until one is seen, and stopScan sorts it strongest first.
	 */
	List<BTDevice> btList;

	public static boolean hasLocation, hasSendWeather;
	/**
	 * When true, the next CONNECTED callback adopts btDevice's address as the device MAC and
	 * clears this flag.
	 */
	static boolean requestBind = false;
	/**
	 * Set after a connect(String) attempt and cleared on CONNECTED or CONNECT_LOST, so repeated
	 * connect(String) calls are dropped while one is in flight.
	 */
	static boolean mConnecting;
	public static boolean mScanning;

	/**
	 * 开始扫描
	 */
	public void scan() {
		// The counter goes up on every call, including calls that are ignored below.
		VBApp.ScanCount++;

		L.Note(TAG, "启动一次扫描任务 ");
		if (mScanning) {
			L.Note(TAG, "正在扫描，忽略掉该操作。");
			return;
		}
		// States 3 and 1 are the same values this class names CONNECTED and CONNECTING.
		if (XwConnection.getConnectionState() == 3
				|| XwConnection.getConnectionState() == 1) {
			L.Note(TAG, "已连接，忽略掉该操作。");
			return;
		}

		// A stored address with any colon-separated part that is not two hex digits is erased from
		// both storage and memory, so this scan runs in binding mode.
		if (DeviceStatus.deviceMac != null && !validateMAC(DeviceStatus.deviceMac)) {
			L.i(TAG, "服务端存储的Mac地址 " + DeviceStatus.deviceMac + " 不合法，重新置空");
			// 服务端存储的Mac地址不合法，应及时清除
			UserData.put(bleService, UserFiled.bandMac, null);
			DeviceStatus.deviceMac = null;
		}

		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// The enable request is asynchronous, so the check just below still sees the adapter off.
		// This scan then returns, and a later call must start scanning.
		if (!mBluetoothAdapter.isEnabled()) {
			if (MainActivity.mMainActivity != null) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				MainActivity.mMainActivity.startActivityForResult(intent, MainActivity.REQUEST_ENABLE_BT);
				L.Note(TAG, "startActivityForResult REQUEST_ENABLE_BT");
			}
		}

		if (!mBluetoothAdapter.isEnabled()) {
			L.Note(TAG, "蓝牙无效，请检查。");
			return;
		}

		L.Note(TAG, "蓝牙有效，执行扫描。");

		// Removing before posting keeps at most one timeout pending when scan is restarted.
		handler.removeCallbacks(rStop);
		handler.postDelayed(rStop, SACN_TIMEOUT);

		// Clearing these stops results from a previous scan from leaking into this one.
		mRssi = -200;
		btDevice = null;
		btList = null;

		mBluetoothAdapter.startLeScan(mLeScanCallback);
		mScanning = true;

		setBleStatus(2010);
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		// Only acts while a scan is running. If the band connected meanwhile, it skips the retry
		// and the status change.
		if (mScanning) {
			L.Note(TAG, "停止扫描任务  ");

			if (mBluetoothAdapter == null) {
				L.e(TAG, "err mBluetoothAdapter is null");
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;

				if (XwConnection.getConnectionState() == 3) {
					L.Note(TAG, "已经连接上");
				} else {
					// With a stored MAC, a scan that ended without connecting counts as a failed
					// reconnect and goes into the reScan backoff.
					if (DeviceStatus.deviceMac != null) {
						L.Note(TAG, "stopScan reScan");
						reScan();
					}

					if (btList != null) {
						Collections.sort(btList, new Comparator<BTDevice>() {

							@Override
							public int compare(BTDevice first, BTDevice second) {
								// Descending rssi: for first -70 and second -50, the result is -50
								// - (-70) = 20, so -70 sorts after -50 and the strongest device
								// comes first.
								return second.rssi - first.rssi;
							}
						});
					}

					setBleStatus(2013);
				}
			}
		}
	}

	/**
	 * Runs once per advertisement. Three outcomes: the stored MAC matched, so connect now; no MAC
	 * is stored and the name contains devicePattern (ignoring case), so keep it if its rssi is the
	 * best so far; or no MAC is stored and the device has no name, so record it in btList. A
	 * device that doesn't match a stored MAC is ignored.
	 */
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			L.Note(TAG, "LeScanCallback  Name: " + device.getName() + ", Mac: "
					+ device.getAddress() + ", rssi: " + rssi + ", scanRecord = "
					+ Arrays.toString(scanRecord) + ", scanRecord.length = " + scanRecord.length);

			L.i(TAG,
					"BluetoothClass : " + device.getBluetoothClass().getDeviceClass() + ", "
							+ device.toString());

			if (DeviceStatus.deviceMac != null
					&& device.getAddress().equals(DeviceStatus.deviceMac)) { // MAC地址匹配则直接上连
				btDevice = device;
				connect();
			} else if (DeviceStatus.deviceMac == null) {
				// 手环没有存储Mac地址，则说明需要绑定。
				if (device.getName() != null) {
					if (device.getName().toUpperCase()
							.contains(DeviceStatus.devicePattern.toUpperCase())) {
						// Strict comparison keeps the first device on ties. For example, -60
						// replaces the initial -200, and a later -70 is ignored.
						if (rssi > mRssi) {
							L.i(TAG, "rssi = " + rssi + ", mRssi = " + mRssi);
							mRssi = rssi;
							btDevice = device;
							mScanRecord = scanRecord;
							setBleStatus(2014);
						}
					}
				} else {
					if (btList == null)
						btList = new ArrayList<BleService.BTDevice>();

					if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
							|| device.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {

						BTDevice btDevice = new BTDevice(rssi, device, scanRecord);
						boolean hasBTDevice = false;

						// compareTo is 0 only for equal addresses. A repeat sighting does not add
						// a second entry but raises the stored rssi if this reading is stronger,
						// for example from -80 to -65.
						for (int i = 0; i < btList.size(); i++) {
							if (btList.get(i).compareTo(btDevice) == 0) {
								hasBTDevice = true;
								L.i(TAG, "has btDevice " + btDevice.device.getAddress());
								if (btList.get(i).rssi < btDevice.rssi) {
									btList.get(i).rssi = btDevice.rssi;
								}
							}
						}

						if (!hasBTDevice) {
							btList.add(btDevice);
						}

					}
				}
			}
		}
	};

	byte[] mScanRecord;

	public byte[] getBtDeviceScanRecord() {
		return mScanRecord;
	}

	public BluetoothDevice getBtDevice() {
		return btDevice;
	}

	public List<BTDevice> getBtList() {
		return btList;
	}

	/**
	 * Connects to the btDevice chosen during a scan. It expects mBluetoothAdapter to have been set
	 * already by scan() or connect(String). The timeout is removed and the scan stopped before the
	 * connect call so that the timeout doesn't stop things again and no further advertisements
	 * arrive.
	 */
	public void connect() {
		if (XwConnection.getConnectionState() == 3
				|| XwConnection.getConnectionState() == 1) {
			L.Note(TAG, "已经发起一次连接，忽略此次操作");
			return;
		}

		L.Note(TAG, "发起连接请求，如果正在扫描，停止");
		handler.removeCallbacks(rStop);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		mScanning = false;

		if (btDevice == null) {
			L.Note(TAG, "err. btDevice is null.");
		} else {
			L.Note(TAG, "尝试绑定" + btDevice.getAddress());
		}

		if (null == VB10Service.getServiceReference()) {
			LogSDK.e(TAG, "sorry the HealthManager is null"
					+ " you need to instant it first");
			vbManager = getVBManager();
		}

		if (vbManager != null) {
			vbManager.register(iHealthDeviceCallback);
			L.i(TAG, "vbManager : " + vbManager + ", iHealthDeviceCallback : "
					+ iHealthDeviceCallback + ", VB10Service : "
					+ VB10Service.getServiceReference());
			// Uses the SDK service reference directly, while vbManager only serves to register the
			// callback before connecting.
			VB10Service.getServiceReference().Connect(btDevice);
		}
	}

	/**
	 * Reconnects to a known address without scanning. It returns early when a link is already
	 * connecting or connected, while an earlier connect(String) is still pending, when Bluetooth
	 * stays off, or when the address is malformed.
	 */
	public void connect(String mac) {
		if (XwConnection.getConnectionState() == 3
				|| XwConnection.getConnectionState() == 1) {
			L.Note(TAG, " ~ connect(String mac) --  " + "已经发起一次连接，忽略此次操作");
			return;
		}
		L.Note(TAG, " ~ connect(String mac) -- " + "  " + mac + ", mConnecting = "
				+ mConnecting);

		if (mConnecting) {
			L.Note(TAG, " ~ connect(String mac) --  "
					+ "  正在连接中，忽略");
			return;
		}

		L.Note(TAG, " ~ connect(String mac) -- "
				+ "  不扫描，直接连已有的mac");

		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (!mBluetoothAdapter.isEnabled()) {
			if (MainActivity.mMainActivity != null) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				MainActivity.mMainActivity.startActivityForResult(intent, MainActivity.REQUEST_ENABLE_BT);
			}
		}

		if (!mBluetoothAdapter.isEnabled()) {
			L.i(TAG, "蓝牙无效，请检查。");
			return;
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address, so such an
		// address, stored or passed in, is refused here.
		if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
			L.e(TAG, " ~ connect(String mac) -- invalid mac " + mac);
			return;
		}
		btDevice = mBluetoothAdapter.getRemoteDevice(mac);
		L.i(TAG, "mBluetoothAdapter : " + mBluetoothAdapter);

		// The connection state is checked again after the device lookup, in case the SDK's
		// auto-reconnect started a link in the meantime.
		if (XwConnection.getConnectionState() == 1) {
			L.Note(TAG, " ~ connect(String mac) --   " + "正在连接中，忽略");
			return;
		}

		if (XwConnection.getConnectionState() == 3) {
			L.Note(TAG, " ~ connect(String mac) --   " + "已连接，取消重连");
			return;
		}
		L.Note(TAG, " ~ connect(String mac) --   vbManager.connect");

		if (null == VB10Service.getServiceReference()) {
			LogSDK.e(TAG, "sorry the HealthManager is null"
					+ " you need to instant it first");
			vbManager = getVBManager();
		}

		if (vbManager != null) {
			vbManager.register(iHealthDeviceCallback);
			L.i(TAG, "vbManager : " + vbManager + ", iHealthDeviceCallback : "
					+ iHealthDeviceCallback + ", VB10Service : "
					+ VB10Service.getServiceReference());
			VB10Service.getServiceReference().Connect(btDevice);
		}

		// Schedules rDisConn 15 s later (10000 × 1.5 at the default timeout).
		handler.postDelayed(rDisConn, (long) (SACN_TIMEOUT * 1.5));
		mConnecting = true;
	}

	/**
	 * Checks each colon-separated part separately. "AA:bb:0C:DD:EE:FF" passes, "AABBCCDDEEFF"
	 * fails because its single part has twelve characters, and null fails. The number of parts is
	 * not checked.
	 */
	public static boolean validateMAC(String mac) {
		if (mac != null) {

			String[] macstrings = mac.split(":");

			String format = "^[a-fA-F0-9]{2}" + "$";
			Pattern pattern = Pattern.compile(format);

			for (int i = 0; i < macstrings.length; i++) {
				if (!pattern.matcher(macstrings[i]).find()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	Runnable rDisConn = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Relies on vbManager having been created, which onCreate does.
	 */
	public void disconnect() {
		L.Note(TAG, "~ disconnect - VB10HealthManager disconnect");
		vbManager.disconnect();
	}

	/**
	 * 重试次数
	 */
	static int reScanCount;
	/**
	 * Wall-clock time of the most recent reScan call.
	 */
	static long LastReScanLunchTime = 0;

	/**
	 * Backoff while the home page is visible: attempts 1 to 4 wait 3 s, 5 to 9 wait 1 min, 10 to
	 * 19 wait 2 min, and 20 to 29 wait 5 min. From attempt 30 no alarm is set. When it is not
	 * visible, attempts 1 to 9 wait 1 min and later ones 5 min. Each delay goes through
	 * lunchReConnectTask, which skips it while sdkEnable is true.
	 */
	private void reScan() {
		reScanCount++;
		L.i(TAG, "尝试第 " + reScanCount + "次后台重连");
		LastReScanLunchTime = System.currentTimeMillis();
		/**
		 * 根据当前Activity选择不同的重连策略
		 */
		if (MainActivity.mMainActivity != null
				&& MainActivity.mMainActivity.mHomeFragment != null
				&& MainActivity.mMainActivity.mHomeFragment.isVisible()) {
			L.i(TAG, "主页可见");
			if (reScanCount < 5) {
				lunchReConnectTask(1000 * 3);
			} else if (reScanCount < 10) {
				lunchReConnectTask(1000 * 60);
			} else if (reScanCount < 20) {
				lunchReConnectTask(1000 * 60 * 2);
			} else if (reScanCount < 30) {
				lunchReConnectTask(1000 * 60 * 5);
			}
		} else {
			L.i(TAG, "主页不可见");
			if (reScanCount < 10) {
				lunchReConnectTask(1000 * 60);
			} else {
				lunchReConnectTask(1000 * 60 * 5);
			}
		}
	}

	@Override
	public void onDestroy() {
		L.Note(TAG, "onDestroy");
		disconnect();
		L.i(TAG, "VB10HealthManager unregister iHealthDeviceCallback");
		vbManager.unregister(iHealthDeviceCallback);
		if (mScanning && mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
		handler.removeCallbacksAndMessages(null);
		L.stopNote();
		super.onDestroy();
	}

	/**
	 * Like onDestroy, but it keeps the service running and leaves any running scan alone. The
	 * location and weather flags are cleared so they can be sent again after the next connect.
	 */
	public void reset() {
		hasLocation = false;
		hasSendWeather = false;
		disconnect();
		vbManager.unregister(iHealthDeviceCallback);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Receives SDK events on the manager's callback. Only connection state changes are acted on;
	 * responses and errors are just logged.
	 */
	IHealthDeviceCallback iHealthDeviceCallback = new IHealthDeviceCallback() {

		@Override
		public void onResponse(final int i, byte[] bytes) {
			L.i(TAG, "IHealthDeviceCallback onResponse ..");

		}

		@Override
		public void onErrorHappen(final int i, String s) {
			L.i(TAG, "IHealthDeviceCallback onErrorHappen ..");

		}

		@Override
		public void onDeviceConnectionStateChanged(final int i) {
			// Any value other than 1 or 3 is logged as CONNECT_LOST.
			L.Note(
					TAG,
					"~ IHealthDeviceCallback - IHealthDeviceCallback onDeviceConnectionStateChanged .."
							+ (i == 1 ? "CONNECTING" : (i == 3 ? "CONNECTED" : "CONNECT_LOST")));

			switch (i) {
			case CONNECTING: {
				setBleStatus(2002);
				break;
			}
			case CONNECTED: {
				L.i(TAG, "CONNECTED ");

				// A call-end message that couldn't be sent while disconnected is delivered as soon
				// as the link is back.
				if (MessageUtils.hasCallEndMsgNotSend) {
					MessageUtils.sendCallEnd(BleService.getVBManager());
				}

				// 手环图表展示前需要请求一次当天实时数据
				BleReceiver.needUpdateRealTimeTotal = true;
				// In binding mode, the address of the device just connected becomes the current
				// MAC in memory; this block does not persist it.
				if (requestBind || TextUtils.isEmpty(DeviceStatus.deviceMac)) {
					requestBind = false;
					DeviceStatus.deviceMac = btDevice.getAddress();
				}

				L.i("MMMMM", " DeviceStatus.deviceMac = " + DeviceStatus.deviceMac);
				mConnecting = false;
				VBApp.ConnectCount++;

				reScanCount = 0;

				setBleStatus(2003);

				// 对固件升级过程中的重连做标记处理
				if (BleSwUpdate.bleSwUpdate != null && BleSwUpdate.mUpdating) {
					L.Note("vbUpdate", "升级过程中的重连");
					// Update state 1 resumes the firmware transfer and breaks out, skipping the
					// sync, settings push and update prompt below. State 3 closes the update
					// screen and continues with the normal steps.
					if (BleSwUpdate.mUpdateState == 1) {
						L.i("vbUpdate", "重连后需要继续升级");
						BleSwUpdate.bleSwUpdate.reUpdateFw();
						break;
					}
					if (BleSwUpdate.mUpdateState == 3) {
						L.i("vbUpdate", "重连后返回主界面");
						BleSwUpdate.bleSwUpdate.finish();
					}
				}

				if (btDevice != null) {
					SGTrackerManager.trackConnectedInfo(0, new SGDevice(
							0, "vibe band", btDevice.getAddress()),
							System.currentTimeMillis(), 0);
				}
				// 重连后进行数据同步
				UserData.put(bleService, "connectTime", System.currentTimeMillis() + "");
				handler.post(new Runnable() {
					@Override
					public void run() {
						BleReceiver.syncData();
						WifiMonitor.serverCheck();
					}
				});

				// 绑定后推送个人信息
				handler.postDelayed(rPushPersonalInfo, 500);
				if (!Test2.TestUpgradeManual && null != MainActivity.mMainActivity) {
					handler.postDelayed(rShowUpdate, 3000);
				}

				// The reply arrives asynchronously. rShowUpdate reads vbBatteryLevel 3 s later,
				// and if the reply hasn't come yet it sees the previous value, initially 0.
				BleService.getVBManager().getDevicePower(new IDevicePowerCallBack() {
					@Override
					public void onDevicePowerReceived(int i) {
						L.i("BleService", "连接上手环 ， 获取电量：" + i);
						vbBatteryLevel = i;
					}
				});
				break;
			}
			case CONNECT_LOST: {
				mConnecting = false;

				// If the SDK still reports state 3, this callback is ignored entirely, including
				// the counters and status change.
				if (XwConnection.getConnectionState() == 3) {
					L
							.i(TAG,
									"IHealthDeviceCallback CONNECT_LOST but XwConnection.getConnectionState() = 3 尚未完全断开，忽略此次回调");
					return;
				}

				VBApp.DisConnectCount++;

				setBleStatus(2015);

				// During a firmware update, it returns before cancelling the sync alarm or
				// scheduling a retry, so the update flow handles the reconnect.
				if (BleSwUpdate.bleSwUpdate != null && BleSwUpdate.mUpdating) {
					L.i("BleService", "升级过程中蓝牙连接断开");
					return;
				}

				cancelSyncDataTask();
				// Defaults to "0" when no connect time was stored, so the reported duration then
				// starts at the epoch.
				long connectTime = Long
						.parseLong(UserData.get(bleService, "connectTime", "0"));
				if (btDevice != null) {
					SGTrackerManager.trackConnectionTime(connectTime, System.currentTimeMillis(),
							0, new SGDevice(0, "vibe band",
									btDevice.getAddress()));
				}

				// Retries here only when the SDK's auto-reconnect is off and there is a stored
				// address to reconnect to.
				if (!sdkEnable) {
					L.i(TAG, "CONNECT_LOST reScan");
					if (DeviceStatus.deviceMac != null)
						reScan();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 连接上手环后推送个人信息 + 设置，只在连接上时做一次。
	 */
	Runnable rPushPersonalInfo = new Runnable() {
		// Sends rounded height and weight (for example 172.6 becomes 173), the step goal (8000
		// when unset), and lost-remind on or off depending on permission 4096. Then it stores a
		// flag saying the push happened.
		@Override
		public void run() {
			L.i(TAG, "推送个人信息");
			float[] heightAndWeight = VBUtils.getApproximateHWeight();
			int height = Math.round(heightAndWeight[0]);
			int weight = Math.round(heightAndWeight[1]);

			MessageUtils.sendPersonalInfo(vbManager, height, weight);

			int goalStep = Integer.parseInt(UserData.get(BleService.bleService,
					UserFiled.goalStep, "8000"));

			MessageUtils.sendGoalSetup(vbManager, goalStep);

			// 防丢提醒状态
			boolean hasPermission = DeviceActionReceiver.hasPermission(BleService.bleService,
					4096);
			if (hasPermission) {
				MessageUtils.sendLostStatus(vbManager, ILostRemindData.LostStatusType.LOST_ON);
			} else {
				MessageUtils.sendLostStatus(vbManager, ILostRemindData.LostStatusType.LOST_OFF);
			}

			// 存储已推送个人信息的标记。
			UserData.put(bleService, UserFiled.pushPersonalInfo, "true");
		}
	};

	/**
	 * Battery percentage last reported by the band; it is 0 until the first reply to
	 * getDevicePower.
	 */
	int vbBatteryLevel = 0;

	Runnable rShowUpdate = new Runnable() {
		// Offers a firmware update only when the last battery reading is at least
		// BraceletUtils.vbBatteryLevel and MainActivity exists.
		@Override
		public void run() {
			L.Note(TAG, "rShowUpdate vbBatteryLevel = " + vbBatteryLevel);

			if (vbBatteryLevel < BraceletUtils.vbBatteryLevel) {
				L.i(TAG, "电量过低，不允许升级");
				return;
			}

			if (MainActivity.mMainActivity != null)
				MainActivity.mMainActivity.showUpdateDeviceDialog(MainActivity.mMainActivity);
		}
	};

	Runnable rUpdateHomePage = new Runnable() {
		// Posted on every status change. It refreshes the home page's band display and, once
		// connected with no firmware update running and no location request already pending,
		// starts a location request.
		@Override
		public void run() {
			L.Note(TAG, "rUpdateHomePage");
			if (MainActivity.mMainActivity != null) {
				if (MainActivity.mMainActivity.mHomeFragment != null) {
					L.i(TAG, "修改主页连接状态 。");
					MainActivity.mMainActivity.mHomeFragment.judgeBand();
				} else {
					L.i(TAG, "mHomeFragment is null.");
				}
				boolean isConnected = (XwConnection.getConnectionState() == 3);
				if (isConnected && !BleSwUpdate.mUpdating
						&& !MainActivity.mMainActivity.isRequestLocation) {
					L.i(TAG, "发起定位");
					MainActivity.mMainActivity.requestLocation();
				}
			}
		}
	};

	private int bleStatus;

	public int getBleStatus() {
		return bleStatus;
	}

	/**
	 * The status is stored both here and in DeviceStatus.devicestatus. The home page refresh is
	 * posted to the handler, but listeners are called directly on the caller's thread, which can
	 * be the scan callback's thread.
	 */
	public void setBleStatus(int bleStatus) {
		this.bleStatus = bleStatus;
		DeviceStatus.devicestatus = bleStatus;
		L.Note(TAG, " 当前状态" + DeviceStatus.getStatusString() + ", XwConnection.getConnectionState()= "
				+ XwConnection.getConnectionState());
		handler.post(rUpdateHomePage);
		if (listeners == null || listeners.size() <= 0)
			return;

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyStateChanged(bleStatus);
		}
	}

	/**
	 * Created on first addListener. The handler's dialog cases look only at the first entry.
	 */
	List<IBleListener> listeners;

	/**
	 * Does not check for duplicates, so adding the same listener twice makes it notified twice.
	 */
	public void addListener(IBleListener li) {
		if (listeners == null)
			listeners = new ArrayList<IBleListener>();

		listeners.add(li);
	}

	/**
	 * Removes one occurrence per call, and ignores null or a missing list.
	 */
	public void removeListener(IBleListener li) {
		if (listeners != null && li != null)
			listeners.remove(li);
	}

	/**
	 * A scan candidate for btList. rssi is mutable so that a repeat sighting can raise it to the
	 * strongest reading.
	 */
	class BTDevice implements Comparable<BTDevice> {
		int rssi;
		BluetoothDevice device;
		byte[] scanRecord;

		public BTDevice(int rssi, BluetoothDevice device) {
			this.rssi = rssi;
			this.device = device;
		}

		public BTDevice(int rssi, BluetoothDevice device, byte[] scanRecord) {
			this.rssi = rssi;
			this.device = device;
			this.scanRecord = scanRecord;
		}

		@Override
		public int compareTo(BTDevice other) {
			return device.getAddress().equals(other.device.getAddress()) ? 0 : 1;
		}

		@Override
		public String toString() {
			return "BTDevice [rssi=" + rssi + ", device=" + device + ", scanRecord="
					+ Arrays.toString(scanRecord) + "]";
		}
	}

	/**
	 * Sends the three stored vibration settings (CALL, MESSAGE and WECAT) to the band, one message
	 * each. Every setting comes from its own preferences file, with defaults CheckState 1,
	 * progressValue 1000 and switch on. A switched-off setting is sent as 0 and 0 instead of its
	 * stored values.
	 */
	private void initBandVibrate() {

		SharedPreferences mRingingSharedPreferences = getSharedPreferences("config1",
				Context.MODE_PRIVATE);

		SharedPreferences mSMSSharedPreferences = getSharedPreferences("config2",
				Context.MODE_PRIVATE);

		SharedPreferences mWECATSharedPreferences = getSharedPreferences("config3",
				Context.MODE_PRIVATE);

		int ringingCheckState = mRingingSharedPreferences.getInt("CheckState", 1);
		int ringingProgressValue = mRingingSharedPreferences.getInt("progressValue", 1000);
		boolean ringingDefSwitch = mRingingSharedPreferences.getBoolean("defSwitch", true);

		int SMSCheckState = mSMSSharedPreferences.getInt("CheckState", 1);
		int SMSProgressValue = mSMSSharedPreferences.getInt("progressValue", 1000);
		boolean SMSDefSwitch = mSMSSharedPreferences.getBoolean("defSwitch", true);

		int WECATCheckState = mWECATSharedPreferences.getInt("CheckState", 1);
		int WECATProgressValue = mWECATSharedPreferences.getInt("progressValue", 1000);
		boolean WECATDefSwitch = mWECATSharedPreferences.getBoolean("defSwitch", true);

		if (!ringingDefSwitch) {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.CALL_VIBRATE, 0, 0);
		} else {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.CALL_VIBRATE, ringingProgressValue,
					ringingCheckState);
		}

		if (!SMSDefSwitch) {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.MESSAGE_VIBRATE, 0, 0);
		} else {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.MESSAGE_VIBRATE, SMSProgressValue,
					SMSCheckState);
		}

		if (!WECATDefSwitch) {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.WECAT_VIBRATE, 0, 0);
		} else {
			MessageUtils.sendVibrate(getVBManager(), VB10VibrateData.VibrateType.WECAT_VIBRATE, WECATProgressValue,
					WECATCheckState);
		}
	}

}
