/*
 * Runs a firmware upgrade of the band from files stored in the app's external files directory, for
 * the Bluetooth image, the device image or both, and shows its progress and result. onCreate
 * resolves the two files and calls update, which checks each needed file against its MD5 stored in
 * shared preferences before starting the DFU (Bluetooth) or OTA (device) upgrade. The upgrade
 * callbacks and the handler all end in changeViewByState, which updates the views, the public
 * static status fields, notifications and the reconnect to the band. The public static fields let
 * other code see whether an upgrade is running and in which state.
 */
package com.lenovo.bracelet.ble;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.MD5Utils;
import com.lenovo.bracelet.utils.T;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.dfu.VB10DFUManager;
import com.lenovo.vb10sdk.ota.OtaUpgrade;
import com.balysv.materialripple.MaterialRippleLayout;

import java.io.File;
import java.io.IOException;

public class BleSwUpdate extends Activity{
	private static final String TAG = "vbUpdate";
	private ProgressBar mProgressBar;
	private TextView mContent;
	private ImageView mShowImage, updateState;
	private Context ctx;
	/**
	 * The Bluetooth and device image files; set in onCreate and used by update, updateBt,
	 * updateBtFw and updateFw.
	 */
	private File bt, fw;
	/**
	 * Set to the running instance in onCreate; reUpdateFw only posts work while it is non-null.
	 */
	public static BleSwUpdate bleSwUpdate;
	/**
	 * State codes shared by mUpdateState, the handler's message codes and changeViewByState.
	 */
	public static final int UpdatingBtState = 0;
	public static final int UpdateBtSuccess = 1;
	public static final int UpdatingFwState = 2;
	public static final int UpdateSuccess = 3;
	public static final int UpdateFailed = 4;
	public static boolean TestOnlyUpgradeBt = false;
	public static boolean TestOnlyUpgradeFw = false;
	/**
	 * When true, non-empty btLocalPath and fwLocalPath replace the default file locations in
	 * onCreate.
	 */
	public static boolean useLocalPath = false;
	public static String btLocalPath = null;
	public static String fwLocalPath = null;
	public static boolean mUpdating = false;
	/**
	 * Last state passed to changeViewByState, or -1 when no screen is alive (reset in onDestroy).
	 */
	public static int mUpdateState = -1;
	/**
	 * Static so one wake lock is created once and reused; each onResume acquires it and each
	 * onPause releases it.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Set only by updateBtFw, so a later device upgrade maps its progress to the upper half of the
	 * bar.
	 */
	boolean upgradeBtFw; 
	/**
	 * True while the device upgrade is running; cleared when its result arrives or after a
	 * Bluetooth-only success step.
	 */
	public static boolean lock = false;
	int fwCount = 0;
	private Handler handler;
	/**
	 * Tick counter for the handler's timed progress, shared by both progress cases.
	 */
	int mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.Note(TAG, "onCreate");
		setContentView(R.layout.vb_sw_update);
		mUpdating = true;
		fwCount = 0;
		
		initHandler();
		mContent = (TextView)findViewById(R.id.content);
		mShowImage = (ImageView)findViewById(R.id.show_img);
		updateState = (ImageView) findViewById(R.id.update_state);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		ctx = this;
		// Default paths are hex/ plus the locally recorded latest file name for each version type,
		// under the external files directory.
		bt = new File(ctx.getExternalFilesDir(null), "hex" + File.separator + 
				AppUtils.getLocalLastVersionFileName(ctx, NetRequest.VersionType.BT_VERISON));
		fw = new File(ctx.getExternalFilesDir(null), "hex" + File.separator + 
				AppUtils.getLocalLastVersionFileName(ctx, NetRequest.VersionType.DEVICE_VERSION));
		
		if (useLocalPath) {
			if (!TextUtils.isEmpty(btLocalPath))
				bt = new File(btLocalPath);
			if (!TextUtils.isEmpty(fwLocalPath))
				fw = new File(fwLocalPath);
		}
		L.Note(TAG, "bt :" + bt.getAbsolutePath());
		L.Note(TAG, "fw :" + fw.getAbsolutePath());
		L.i(TAG, "fw.getParent()" + fw.getParent());
		// Published before update() so reUpdateFw can find this instance once an upgrade is under
		// way.
		bleSwUpdate = this;
		update();
	}
	
	/**
	 * 验证该文件.
	 * @param file
	 * @param md5
	 * @return true该文件通过验证
	 */
	private boolean fileValidate(File file, String md5) {
		// Returns false for an empty expected MD5 or a missing file; an IOException leaves fileMd5
		// null, and equalsIgnoreCase(null) is false, so a read failure also fails validation.
		boolean result = false;
		if (TextUtils.isEmpty(md5)) {
			L.i(TAG, "要匹配的md5为null");
		} else {
			if (file.exists() && file.isFile()) {
				String fileMd5 = null;
				try {
					fileMd5 = MD5Utils.fileMD5(file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				L.i(TAG, "fileMd5: " + fileMd5);
				L.i(TAG, "md5    : " + md5);
				// Case-insensitive, so an upper-case stored hash still matches a lower-case
				// computed one.
				if (md5.equalsIgnoreCase(fileMd5)) {
					result = true;
				}
			} else {
				result = false;
				L.i(TAG, "文件不存在!");
			}
		}
		return result;
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UpdatingBtState:
					// Each message advances mp by one and reposts itself 300 ms later; from mp = 0
					// it takes 100 ticks, about 30 s, before mp exceeds 99 and the state moves on.
					L.i(TAG, "UpdatingBtState " + mp);
					mp ++;
					if (mp > 99) {
						changeViewByState(UpdateBtSuccess);
						// Reset so a following device phase counts again from 0; the device case
						// below does not reset mp.
						mp = 0;
					} else {
						mProgressBar.setProgress(mp);
						handler.sendEmptyMessageDelayed(UpdatingBtState, 300);
					}
					break;
				case UpdatingFwState:
					L.i(TAG, "UpdatingFwState " + mp);
					mp ++;
					if(mp > 99){
						changeViewByState(UpdateSuccess);
					} else {
						mProgressBar.setProgress(mp);
						handler.sendEmptyMessageDelayed(UpdatingFwState, 300);
					}
					break;
				case UpdateSuccess:
					changeViewByState(UpdateSuccess);
					break;
				case UpdateFailed:
					changeViewByState(UpdateFailed);
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Built from the application context so the lock does not hold this activity;
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired.
		if(mWakeLock == null){
			PowerManager mPowerManager = (PowerManager) VBApp.appContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		}
		mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		L.Note(TAG, "onPause");
		if(mWakeLock != null){
			mWakeLock.release();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		L.Note(TAG, "onDestroy");
		mUpdating = false;
		mUpdateState = -1;
		NotificationManager nm = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Ids 1 and 2 are the failure and success notifications posted in changeViewByState.
		nm.cancel(1);
		nm.cancel(2);
		super.onDestroy();
	}
	
	private void update() {
		L.Note(TAG, "update");
		SharedPreferences sp = VBApp.appContext.getSharedPreferences(
				UserFiled.sp_users, Context.MODE_PRIVATE);
		String fwmd5 = sp.getString(UserFiled.updateFwMd5, null);
		String btmd5 = sp.getString(UserFiled.updateBtMd5, null);
		L.i(TAG, "btmd5 = " + btmd5);
		L.i(TAG, "fwmd5 = " + fwmd5);
		// The combined case is tried first; if both flags are set but one file is missing, control
		// falls to the single-image branches, e.g. fw missing and bt present runs updateBt alone.
		if (AppUtils.fwNeedUpdate && AppUtils.btNeedUpdate 
				&& bt.exists() && fw.exists()) {
			// Both files must pass validation; one bad hash aborts the whole upgrade and closes
			// the screen.
			if (fileValidate(bt, btmd5) && fileValidate(fw, fwmd5)) {
				updateBtFw();
			} else {
				T.show(ctx, "文件已损坏, 请重新下载!");
				finish();
			}
		} else if (AppUtils.btNeedUpdate && bt.exists()) {
			if (fileValidate(bt, btmd5)) {
				updateBt();
			} else {
				T.show(ctx, "文件已损坏, 请重新下载!");
				finish();
			}
		} else if (AppUtils.fwNeedUpdate && fw.exists()){
			if (fileValidate(fw, fwmd5)) {
				updateFw();
			} else {
				T.show(ctx, "文件已损坏, 请重新下载!");
				finish();
			}
			
		} else {
			T.show(ctx, getString(R.string.no_update_resource));
			finish();
		}
	}
	
	/**
	 * Posts updateFw 100 ms later on the handler so it runs on the main thread; the
	 * Bluetooth-success step only reconnects and does not start the device upgrade itself.
	 */
	public void reUpdateFw() {
		L.Note(TAG, "reUpdateFw");
		if (bleSwUpdate != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					updateFw();
				}
			};
			handler.postDelayed(r, 100);
		}
	}
	
	private void updateBtFw() {
		L.Note(TAG, "updateBtFw");
		// Marks the combined run so progress is split: Bluetooth fills 0–50, device 50–100.
		upgradeBtFw = true;
		changeViewByState(UpdatingBtState);
		final String localLastVersion = AppUtils.getLocalLastVersion(ctx, 
				NetRequest.VersionType.BT_VERISON);
		L.Note(TAG, "localLastVersion = " + localLastVersion);
		VB10DFUManager.executeUpgrate(ctx, bt.getAbsolutePath(), 
				localLastVersion, new VB10DFUManager.OnDFUListner() {
					@Override
					public void onResult(boolean result, String resultInfo) {
						L.Note(TAG, "result = " + result 
								+ ", resultInfo = "+resultInfo);
						if (result) {
							// Sets the bar to the halfway point, where the device phase continues.
							mProgressBar.setProgress(50);
							changeViewByState(UpdateBtSuccess);
						} else {
							// Failure is delivered through the handler after 1 s, so the failure
							// screen is built on the main thread.
							handler.sendEmptyMessageDelayed(UpdateFailed, 1000);
						}
					}

					@Override
					public void onReadyDFU() {
						L.Note(TAG, "onReadyDFU");
					}

					@Override
					public void onProgram(int progress) {
						L.Note(TAG, "update bt  progress = " + progress);
						// Halved for the combined run, e.g. DFU progress 80 shows as 40.
						mProgressBar.setProgress(progress / 2);
					}

					@Override
					public void onConnectimgDFU() {
						L.Note(TAG, "onConnectimgDFU");
					}
			
		});
	}
	
	private void updateBt() {
		L.Note(TAG, "updateBt");
		changeViewByState(UpdatingBtState);
		final String localLastVersion = AppUtils.getLocalLastVersion(ctx, 
				NetRequest.VersionType.BT_VERISON);
		L.Note(TAG, "localLastVersion = " + localLastVersion);
		VB10DFUManager.executeUpgrate(ctx, bt.getAbsolutePath(), 
				localLastVersion, new VB10DFUManager.OnDFUListner() {
					@Override
					public void onResult(boolean result, String resultInfo) {
						L.Note(TAG, "result = " + result 
								+ ", resultInfo = "+resultInfo);
						if (result) {
							// In a Bluetooth-only run success goes straight to UpdateSuccess,
							// since no device phase follows.
							mProgressBar.setProgress(100);
							changeViewByState(UpdateSuccess);
						} else {
							handler.sendEmptyMessageDelayed(UpdateFailed, 1000);
						}
					}

					@Override
					public void onReadyDFU() {
						L.Note(TAG, "onReadyDFU");
					}

					@Override
					public void onProgram(int progress) {
						L.Note(TAG, "update bt progress = " + progress);
						mProgressBar.setProgress(progress);
					}

					@Override
					public void onConnectimgDFU() {
						L.Note(TAG, "onConnectimgDFU");
					}
			
		});
	}
	
	private void updateFw() {
		L.Note(TAG, "updateFw");
		changeViewByState(UpdatingFwState);
		// Raised before the OTA starts; onOtaResult lowers it whatever the outcome.
		lock = true;
		final String localLastVersion = AppUtils.getLocalLastVersion(ctx, 
				NetRequest.VersionType.DEVICE_VERSION);
		L.Note(TAG, "localLastVersion = " + localLastVersion);
		OtaUpgrade.getInstance(BleSwUpdate.this).startOtaUpgrade(new OtaUpgrade.OtaResultListener() {
			
			@Override
			public void onOtaResult(boolean success) {
				lock = false;
				L.Note(TAG, "updateFw success = " + success);
				if (success) {
					handler.sendEmptyMessage(UpdateSuccess);
				} else {
					handler.sendEmptyMessageDelayed(UpdateFailed, 1000);
				}
			}
			
			@Override
			public void onOtaProgress(int progress) {
				L.Note(TAG, "updateFw progress = " + progress);
				// Combined run maps OTA progress into 50–100, e.g. 30 shows as 65.
				if (!upgradeBtFw) {
					mProgressBar.setProgress(progress);
				} else {
					mProgressBar.setProgress(progress/2 + 50);
				}
			}
		}, 1, fw.getAbsolutePath(), localLastVersion);
		L.i(TAG, "升级fw文件 " + fw.getAbsolutePath());
	}	
	@Override
	public void onBackPressed() {
		L.Note(TAG, "onBackPressed");
		// While an upgrade runs, Back sends the user to the home screen instead of finishing, so
		// the activity and its callbacks stay alive.
		if (mUpdating) {
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	private void changeViewByState(int state) {
		// Recorded before the switch, so even an unknown state code is stored.
		mUpdateState = state;
		switch (state) {
		case UpdatingFwState:
			mUpdateState = UpdatingFwState;
			L.Note(TAG, "changeViewByState UpdatingFwState");
			lock = true;
			mUpdating = true;
			// In a combined run the bar keeps its 50% from the Bluetooth phase.
			if (!upgradeBtFw) {
				mProgressBar.setProgress(0);
			}
			mContent.setText(R.string.ready_for_upgrade_hint);
			mShowImage.setImageResource(R.drawable.watch_01);
			mProgressBar.setVisibility(View.VISIBLE);
			this.updateState.setVisibility(View.GONE);
			break;
		case UpdatingBtState:
			mUpdateState = UpdatingBtState;
			L.Note(TAG, "changeViewByState UpdatingBtState");
			mUpdating = true;
			mProgressBar.setProgress(0);
			mContent.setText(R.string.ready_for_upgrade_hint);
			mShowImage.setImageResource(R.drawable.watch_01);
			mProgressBar.setVisibility(View.VISIBLE);
			updateState.setVisibility(View.GONE);
			break;
		case UpdateBtSuccess:
			mUpdateState = UpdateBtSuccess;
			// Clears the flag so a later update() call will not flash the Bluetooth image again.
			AppUtils.btNeedUpdate = false;
			L.Note(TAG, "changeViewByState UpdateBtSuccess");
			mShowImage.setImageResource(R.drawable.watch_01);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					lock = false;
					L.i(TAG, "蓝牙升级成功，接下来执行重连并升级主控");
					BleService.getInstance().connect(DeviceStatus.deviceMac);
				}
			};
			// Posted with no delay so the reconnect runs after the current callback or message has
			// returned.
			handler.postDelayed(r, 0);
			break;
		case UpdateSuccess:
			mUpdateState = UpdateSuccess;
			// Clears the device flag so a later update() does not offer this image again.
			AppUtils.fwNeedUpdate = false;
			L.Note(TAG, "changeViewByState UpdateSuccess");
			mContent.setText(
					getString(R.string.upgrade_complete) 
							+ "\n" + getString(R.string.wait_for_restart));
			NotificationManager nm = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			Notification n = new Notification();
			n.icon = R.drawable.app_icon;
			n.tickerText = getString(R.string.upgrade_complete);
			n.when = System.currentTimeMillis();
			n.flags = Notification.FLAG_AUTO_CANCEL;
			// Tapping the success notification (id 2) opens MainActivity.
			Intent intent = new Intent(VBApp.appContext, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
			n.setLatestEventInfo(this, getString(R.string.app_name),
					getString(R.string.vibe_band) + getString(
							R.string.upgrade_complete), pi);
			nm.notify(2, n);
			mProgressBar.setVisibility(View.GONE);
			updateState.setImageResource(R.drawable.upgrade_success);
			updateState.setVisibility(View.VISIBLE);
			// Cleared so Back works normally during the 3 s before the screen closes itself.
			mUpdating = false;
			Runnable r2 = new Runnable() {
				@Override
				public void run() {
					AppUtils.needShowUpdateDeviceDialog = false;
					BleService.getInstance().connect(DeviceStatus.deviceMac);
					finish();
				}
			};
			
			// Leaves the success screen shown for 3 s, then reconnects and closes.
			handler.postDelayed(r2, 3000);
			break;
		case UpdateFailed:
			mUpdateState = UpdateFailed;
			 L.Note(TAG, "changeViewByState UpdateFailed");
			 NotificationManager nm2 = (NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);
				Notification n2 = new Notification();
				n2.icon = R.drawable.app_icon;
				n2.tickerText = getString(R.string.update_failed);
				n2.when = System.currentTimeMillis();
				n2.flags = Notification.FLAG_AUTO_CANCEL;
				// Tapping the failure notification (id 1) reopens this activity, which starts
				// validation and the upgrade again.
				Intent intent2 = new Intent(VBApp.appContext, BleSwUpdate.class);
				PendingIntent pi2 = PendingIntent.getActivity(this, 0, intent2, 0);
				n2.setLatestEventInfo(this, getString(R.string.app_name),
						getString(R.string.vibe_band) + getString(
								R.string.update_failed), pi2);
				nm2.notify(1, n2);
			 updateState.setImageResource(R.drawable.upgrade_failed);
			 TextView confirm = (TextView)findViewById(R.id.confirm);
			 MaterialRippleLayout.on(confirm)
	    	    .rippleColor(Color.parseColor("#585858"))
	    	    .rippleAlpha(0.2f)
	    	    .rippleHover(true)
	    	    .rippleDelayClick(false)
	    	    .rippleOverlay(true)
	    	    .create();
	    	confirm.setText(R.string.confirm);
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					// Asks for the update dialog to be shown again; when the band is disconnected
					// it only reconnects, otherwise the dialog is shown at once if MainActivity is
					// alive.
					AppUtils.needShowUpdateDeviceDialog = true;
					if (!XwConnection.isConnected()) {
						BleService.getInstance().connect(DeviceStatus.deviceMac);
					} else {
						if (MainActivity.mMainActivity != null) {
							MainActivity.mMainActivity.showUpdateDeviceDialog(MainActivity.mMainActivity);
						}
					}
				}
			});
			updateState.setVisibility(View.VISIBLE);
			 L.i(TAG, "changeViewByState UpdateFailed");
			 mContent.setText(
						getString(R.string.update_failed) 
								+ "\n" + getString(R.string.retry_upgrade));
			 mProgressBar.setVisibility(View.GONE);
			 // Cleared so Back now finishes the screen instead of going home.
			 mUpdating = false;
			 break;
		default:
			break;
		}
	}
}
