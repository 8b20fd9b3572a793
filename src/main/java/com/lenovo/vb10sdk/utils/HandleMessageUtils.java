/*
 * Routes each decoded device response, by its message type, to one matching effect. Version and
 * setting values go to the device database and shared preferences, and phone-control events become
 * broadcasts guarded by a permission. OTA responses notify the Response singleton, and step and
 * sleep packets go to SyncDataParserUtils. One shared instance holds the context and the
 * listeners, which callers set through the setters before messages arrive. A sync runs in order: a
 * total-steps response either starts a data sync or finishes it at once, then SPORT_DATA packets
 * build up, and SYNC_END saves the data, reopens the sync lock and reports to the listener.
 */
package com.lenovo.vb10sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.IResponseCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.data.SyncDataParserUtils;
import com.lenovo.vb10sdk.db.DeviceDB;
import com.lenovo.vb10sdk.db.SleepsDB;
import com.lenovo.vb10sdk.db.StepsDB;
import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.message.VB10MessageType;
import com.lenovo.vb10sdk.message.VB10ResponseType;
import com.lenovo.vb10sdk.message.XResponse;
import com.lenovo.vb10sdk.net.BaseHttpRespone;
import com.lenovo.vb10sdk.net.HttpAsynTask;
import com.lenovo.vb10sdk.net.NetWorkUtils;
import com.lenovo.vb10sdk.net.VB10HttpManager;
import com.lenovo.vb10sdk.ota.Response;

import java.util.Arrays;

public class HandleMessageUtils {
	private static final String TAG = "HandleMessageUtils";
	private static final boolean mDebug = true;

	/**
	 * Used for database access, preferences and broadcasts; broadcast branches check it for null
	 * and only log when it is missing.
	 */
	private Context mContext;

	private static HandleMessageUtils mInstance = null;
	private OnSyncDataListener mOnSyncDataListener;
	private IDevicePowerCallBack mIDevicePowerCallBack;
	private IResponseCallback mResponseCallback;
	/**
	 * Counts how many times in a row the Bluetooth version came back without a dot; it is reset to
	 * 0 once a version with a dot arrives.
	 */
	private int btVersionCount = 0;

	/**
	 * Default body values passed to every syncEnd call; no method here changes them.
	 */
	private int mHeight = 170, mWeight = 60;

	/**
	 * Optional watcher told about sync progress: once per SPORT_DATA packet and once at SYNC_END.
	 */
	ISynDataTimeOutListener synDataListener;

	/**
	 * Lazily creates the single shared instance on first call, so every caller shares the same
	 * context and listeners.
	 */
	public static HandleMessageUtils getInstance() {
		if (mInstance == null) {
			mInstance = new HandleMessageUtils();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setOnDevicePowerListner(IDevicePowerCallBack l) {
		mIDevicePowerCallBack = l;
	}

	public void setOnResponseCallbackListner(IResponseCallback callBack) {
		mResponseCallback = callBack;
	}

	public void setOnSyncDataListener(OnSyncDataListener l) {
		mOnSyncDataListener = l;
	}

	/**
	 * Forwards the response to the type dispatcher; the callback argument and the returned flag
	 * are not used here.
	 */
	public void handleBleMessage(IHealthDeviceCallback deviceCallback, XResponse response) {
		handleSyncDataMessage(response);
	}

	/**
	 * Returns true only for SPORT_DATA and SYNC_END; every other type, including unknown ones,
	 * returns false. Payload fields are read from index 1 onward of the buffer's backing array.
	 */
	@SuppressLint("NewApi")
	private boolean handleSyncDataMessage(XResponse response) {
		boolean handle_flag = false;
		VB10MessageType type = response.getType();
		byte[] data = response.getMessageBuffer().array();
		switch (type) {
		case RESPOND_VERSION_ID: {
			// Takes the 9 bytes at indexes 1 to 9 as a UTF-8 version string, then stores it in
			// both the database and preferences.
			byte[] temp = Arrays.copyOfRange(data, 1, 10);
			String version = SdkUtils.byteToString_UTF_8(temp);
			DeviceDB.getInStance(mContext).UpdateDeviceSTVersion(version);
			SharePreferencesUtils.putString(mContext, SharePreferencesUtils.ST_VERSION, version);
			LogSDK.e(TAG, "ST VERSION = " + version);
			break;
		}
		case RESPOND_BATTERY_LEVER:
			int power = 0;
			// Element 3 of the copied range is data[4], read unsigned, so a byte of 0xC8 gives a
			// level of 200 rather than -56.
			power = (0xff & Arrays.copyOfRange(data, 1, 5)[3]);
			if (mContext != null) {
				Intent powerIntent = new Intent("com.vb10.device_powerfenda");
				powerIntent.putExtra("DEVICE_POWER", power);
				mContext.sendBroadcast(powerIntent, "com.lenovo.vb10.premission");
			}
			if (mIDevicePowerCallBack != null) {
				mIDevicePowerCallBack.onDevicePowerReceived(power);
			}
			break;
		case CALL_MUTE:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_MUTE ---");
				Intent intent = new Intent("com.vb10.phone_call_mutefenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_MUTE but mConnext == null ---");
			}
			break;
		case CALL_REJECT:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_REJECT ---");
				Intent intent = new Intent("com.vb10.phone_call_rejectfenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_REJECT but mConnext == null ---");
			}
			break;
		// Sends the same action as CALL_REJECT, so receivers cannot tell the two apart.
		case CALL_REJECT_MSG:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_REJECT_MSG ---");
				Intent intent = new Intent("com.vb10.phone_call_rejectfenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---CALL_REJECT_MSG but mConnext == null ---");
			}
			break;
		case STOP_FIND_PHONE:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---STOP_FIND_PHONE ---");
				Intent intent = new Intent("com.vb10.stopFindPhonefenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---STOP_FIND_PHONE but mConnext == null ---");
			}
			break;
		case FIND_PHONE:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---FIND_PHONE ---");
				Intent intent = new Intent("com.vb10.findPhonefenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---FIND_PHONE but mConnext == null ---");
			}
			// Replies to the device whether or not the broadcast could be sent.
			VB10Command.sendFindingPhoneMessage();
			break;

		case CAMERA_SHUTTER:
			if (mContext != null) {
				if (mDebug)
					LogSDK.e(TAG, "---CAMERA_SHUTTER ---");
				Intent intent = new Intent("com.vb10.photofenda");
				mContext.sendBroadcast(intent, "com.lenovo.vb10.premission");
			} else {
				if (mDebug)
					LogSDK.e(TAG, "---CAMERA_SHUTTER but mConnext == null ---");
			}
			break;

		case RESPOND_USER_INFO:
			LogSDK.e(TAG, "收到响应数据");
			if (mResponseCallback != null) {
				mResponseCallback.onResponse(0, VB10ResponseType.RESPOND_USER_INFO.getByte());
			} else {
				LogSDK.e(TAG, "收到响应数据未能回调");
			}
			break;
		case RESPOND_TARGET_SET:
			LogSDK.e(TAG, "收到响应数据");
			if (mResponseCallback != null) {
				mResponseCallback.onResponse(0, VB10ResponseType.RESPOND_TARGET_SET.getByte());
			} else {
				LogSDK.e(TAG, "收到响应数据未能回调");
			}
			break;
		case RESPOND_COLOCK_CHOSE:
			LogSDK.e(TAG, "收到响应数据");
			if (mResponseCallback != null) {
				mResponseCallback.onResponse(0, VB10ResponseType.RESPOND_COLOCK_CHOSE.getByte());
			} else {
				LogSDK.e(TAG, "收到响应数据未能回调");
			}
			break;
		case RESPOND_ALARM:
			LogSDK.e(TAG, "收到响应数据");
			if (mResponseCallback != null) {
				mResponseCallback.onResponse(0, VB10ResponseType.RESPOND_ALARM.getByte());
			} else {
				LogSDK.e(TAG, "收到响应数据未能回调");
			}
			break;
		// Each OTA response is logged, appended to a debug file and then passed to the Response
		// singleton's matching notify method.
		case RESPOND_IS_APP:
			Log.e("otatest", "get RESPOND_IS_APP");
			FileUtils.writeTOfileAndActiveClear("mydebug.txt","get RESPOND_IS_APP");
			Response.getInstance().notifyIsApp();
			break;
		case RESPOND_IS_BOOTLOADER:
			Log.e("otatest", "get RESPOND_IS_BOOTLOADER");
			FileUtils.writeTOfileAndActiveClear("mydebug.txt","get RESPOND_IS_BOOTLOADER");
			Response.getInstance().notifyIsBootLoader();
			break;
		case RESPOND_OTA_RESET:
			Log.e("otatest", "get RESPOND_OTA_RESET");
			FileUtils.writeTOfileAndActiveClear("mydebug.txt","get RESPOND_OTA_RESET");
			Response.getInstance().notifyIsReset();
			break;
		case RESPOND_OTA_ACK:
			Log.e("otatest", "get RESPOND_OTA_ACK");
			FileUtils.writeTOfileAndActiveClear("mydebug.txt","get RESPOND_OTA_ACK");
			Response.getInstance().notifyisAckFlag();
			break;
			case WECAT_VERSRION:
				byte[] versionByte = Arrays.copyOfRange(data, 1, 2);
				LogSDK.e(TAG, "receiver WECAT_VERSRION"+SdkUtils.byteArrayToHexString(versionByte));
				// Only a value of exactly 1 is kept; any other byte is stored as 0.
				if(versionByte[0]==1){
					SharePreferencesUtils.putInt(mContext, SharePreferencesUtils.WECAT_VERSION,versionByte[0]);
				}
				else{
					SharePreferencesUtils.putInt(mContext, SharePreferencesUtils.WECAT_VERSION,0);
				}
				break;
			case RESPOND_OTA_READY_START:
				Log.e("otatest", "get RESPOND_OTA_READY_START");
				FileUtils.writeTOfileAndActiveClear("mydebug.txt","get RESPOND_OTA_READY_START");
				Response.getInstance().notifyisReadyToUpgrade();
				break;
		case SPORT_SINGLE_DATA:
			SyncDataParserUtils.getInstance().insertSyncData(mContext, data, SyncDataParserUtils.SyncFrom.FromSingleStep);
			break;
		case RESPOND_BT_VERSION:
			// Reads 5 bytes at indexes 1 to 5 and prefixes "V", so bytes spelling 1.2.3 give
			// "V1.2.3"; a dot marks the value as well formed.
			byte[] BtversionByte = Arrays.copyOfRange(data, 1, 6);
			String BtversionStr = SdkUtils.byteToString_UTF_8(BtversionByte);
			String Btversion = "V" + BtversionStr;
			if (Btversion != null && Btversion.contains(".")) {
				btVersionCount = 0;
				DeviceDB.getInStance(mContext).UpdateDeviceBTVerison(Btversion);
				LogSDK.e(TAG, "蓝牙版本正确，可以保存");
			} else {
				// Asks the device for the version again, up to 20 more times, before giving up.
				// The string is written to preferences in either branch.
				if(btVersionCount < 20){
					btVersionCount ++ ;
					VB10Command.sendGetBTDeviceVersion();
					LogSDK.e(TAG, "蓝牙版本格式为乱码，再次获取版本信息");
				}else{
					LogSDK.e(TAG, "蓝牙版本格式为乱码，请求次数太多");
				}
			}
			LogSDK.e(TAG, "Btversion = " + Btversion);
			SharePreferencesUtils.putString(mContext, SharePreferencesUtils.BT_VERSION, Btversion);
			break;
		case RESPOND_TOTAL_STEPS:
			try {
				if (VersionUtils.isChangeTheTotalStepProfile(mContext)) {
					// The extra 7 bytes at indexes 5 to 11 are parsed only when the newer profile
					// applies and the packet is exactly 12 bytes long.
					if(data.length == 12)
					{

						LogSDK.e(TAG, "满足新协议");
						byte[] temp = Arrays.copyOfRange(data, 5, 12);
						SyncDataParserUtils.getInstance().insertSyncData(mContext, temp, SyncDataParserUtils.SyncFrom.FromTotalStep);
					}

				} else {
					LogSDK.e(TAG, "不满足新协议");
				}
				byte[] stepData = Arrays.copyOfRange(data, 1, 5);
				LogSDK.d(TAG, SdkUtils.byteArrayToHexString(stepData));
				// Big-endian over 4 bytes, but the third byte is masked with 0x7f, so its top bit
				// is dropped; bytes 00 00 01 F4 give 256 + 244 = 500.
				int steps = ((stepData[0] & 0xff) << 24) + ((stepData[1] & 0xff) << 16) + ((stepData[2] & 0x7f) << 8) + (stepData[3] & 0xff);
				SyncDataParserUtils.getInstance().setTotalStep(steps);
				// If a device sync is still due, the flag is cleared first so the next total-steps
				// response ends the sync instead of starting it again. Otherwise the sync is
				// finished here with the data already collected.
				if (LockUtils.isNeedGetDataFromDevice()) {
					LockUtils.setGetDataFromDeviceEnable(false);
					VB10Command.sendStartSyncDataMessage();
				} else {
					SyncDataParserUtils.getInstance().syncEnd(mContext, mOnSyncDataListener, mHeight, mWeight);
					if (mOnSyncDataListener != null) {
						mOnSyncDataListener.onSyncResult(0);
					} else {
						LogSDK.d(TAG, "listener == null");
					}
					if (VB10SDKConfig.isNeedSDKErasure) {// 需要SDK 内部删除历史数据
						StepsDB.getInStance(mContext).deleteSportData();
						SleepsDB.getInStance(mContext).deleteSleepData();
					}
					LockUtils.setSynEnable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case SPORT_DATA:
			handle_flag = true;
			// Packets are only collected here; they are saved once SYNC_END calls syncEnd.
			SyncDataParserUtils.getInstance().addSyncData(mContext, data);
			if (synDataListener != null) {
				synDataListener.onDataActive();
			}
			break;
		case SYNC_END:
			handle_flag = true;
			// Reopened before anything else, so a failure later in this branch still leaves
			// syncing possible.
			LockUtils.setSynEnable(true);//同步完成或结束后，打开同步开锁
			if (synDataListener != null) {
				synDataListener.onDataSynEnd();
			}
			if (VB10SDKConfig.isNeedErasure) {//需要硬件自动删除历史数据
				VB10Command.sendSyncEndConfirmMessage();// 确认接收完成数据
			}
			SyncDataParserUtils.getInstance().syncEnd(mContext, mOnSyncDataListener, mHeight, mWeight);// 保存同步数据
			if (mOnSyncDataListener != null) {
				mOnSyncDataListener.onSyncResult(0);
				// Unlike the total-steps path, SDK-side erasure here happens only when a sync
				// listener is set.
				if (VB10SDKConfig.isNeedSDKErasure) {// 需要SDK 内部删除历史数据
					StepsDB.getInStance(mContext).deleteSportData();
					SleepsDB.getInStance(mContext).deleteSleepData();
				}
			} else {
				LogSDK.d(TAG, "listener == null");
			}
			// Stored upgrade results are uploaded only with a network and outside OTA mode; any
			// non-null reply deletes them from the local database.
			if (mContext != null && NetWorkUtils.isNetworkAvailable(mContext)) {
				if (!LockUtils.isInOTAMode()) {
					VB10HttpManager.submitUpgradeResult(mContext, new HttpAsynTask.HttpResultListener() {
						@Override
						public void onResult(BaseHttpRespone httpBaseRespone) {
							// 判断返回成功后删除数据库罗内容
							if (mContext != null && httpBaseRespone != null) {
								LogSDK.d(TAG, "UpgradeResultDB.getInStance(mContext).deleteUpgradeResult();");
								UpgradeResultDB.getInStance(mContext).deleteUpgradeResult();
							} else {
								LogSDK.d(TAG, "UpgradeResultDB.getInStance(mContext).deleteUpgradeResult() mContext == null");
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}
		return handle_flag;
	}

	public void setOnSynTimeOutListener(ISynDataTimeOutListener listener) {
		this.synDataListener = listener;
	}

	/**
	 * Lets a caller watch packet activity during a sync and its end, for example to run a timeout
	 * between packets.
	 */
	public interface ISynDataTimeOutListener {
		void onDataActive();

		void onDataSynEnd();
	}

}
