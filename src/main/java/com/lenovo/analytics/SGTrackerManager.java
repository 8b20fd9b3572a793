package com.lenovo.analytics;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * 
 * @ClassName: SGTrackerManager
 * @Description: 数据埋点上传。
 * 
 */
public class SGTrackerManager {

	/**
	 * Stays null until initialize runs, and every track method does nothing while it is null.
	 */
	private static AnalyticsTracker tracker = null;

	/**
	 * 
	 * @Description: tracker的初始化操作。
	 * @param context
	 *            不能为空。
	 * @return void
	 */
	public static void initialize(Context context) {
		// Failures are only logged. If initialize throws after getInstance returns, tracker is
		// already set.
		try {
			tracker = AnalyticsTracker.getInstance();
			tracker.initialize(context);
		} catch (Exception e) {
			Log.e("tracker initialize:", e + "");
		}
	}

	/**
	 * 
	 * @Description: SGUserInfo数据的上传。
	 * @param sgUserInfo
	 *            不能为空。
	 * @return void
	 */
	public static void trackUserInfo(SGUserInfo sgUserInfo) {
		// sgUserInfo must not be null. Each value is sent as text built with string concatenation.
		if (tracker != null) {
			ParamMap userInfo = new ParamMap();
			userInfo.putExtra("Gender", "" + sgUserInfo.getGender());
			userInfo.putExtra("Age", "" + sgUserInfo.getAge());
			userInfo.putExtra("Weight", "" + sgUserInfo.getWeight());
			userInfo.putExtra("Height", "" + sgUserInfo.getHeight());
			// The label is null and the value is 0, so the data is carried only in the extras map.
			tracker.trackEvent("UserInfo1", "UserInfo2", null, 0, userInfo);
		}
	}

	/**
	 * 
	 * @Description: 设备连接信息的上传。
	 * @param SGConnectType
	 *            is SGConnectType.* of 连接类型。
	 * @param sgDevice
	 *            is SGDevice of 设备。
	 * @param time
	 *            is time of 连接时间。
	 * @param result
	 *            is SGConnect.* of 结果枚举值。
	 * @return void
	 */
	public static void trackConnectedInfo(int SGConnectType, SGDevice sgDevice,
			long time, int result) {
		if (tracker != null) {
			ParamMap connectedInfo = new ParamMap();
			// The connect type and result go out as raw numbers, such as SGConnectType.WIFI as
			// "1".
			connectedInfo.putExtra("SGConnectType", "" + SGConnectType);
			connectedInfo.putExtra("SGDeviceType",
					"" + sgDevice.getSGDeviceType());
			// sgDevice must not be null. A null name or id is sent as the text "null".
			connectedInfo.putExtra("SGDeviceName",
					"" + sgDevice.getSGDeviceName());
			connectedInfo.putExtra("SGDeviceID", "" + sgDevice.getSGDeviceID());
			connectedInfo.putExtra("SGConnectTime", "" + time);
			connectedInfo.putExtra("SGConnectResult", "" + result);
			tracker.trackEvent("ConnectedInfo1", "ConnectedInfo2", null, 0,
					connectedInfo);
		}
	}

	/**
	 * 
	 * @Description: 跟踪手环激活的信息。
	 * @param activeTme
	 *            is activeTme of 激活时间。
	 * @param activeDate
	 *            is activeDate of 激活的日期。
	 * @param sgDevice
	 *            is SGDevice of 设备。
	 * @return void
	 */
	public static void trackActiveTime(int activeTme, String activeDate,
			SGDevice sgDevice) {
		if (tracker != null) {
			ParamMap activeTime = new ParamMap();
			activeTime.putExtra("SGActiveTime", "" + activeTme);
			// A null activeDate is sent as the text "null", not left out.
			activeTime.putExtra("SGActiveDate", "" + activeDate);
			activeTime.putExtra("SGDeviceType",
					"" + sgDevice.getSGDeviceType());
			activeTime.putExtra("SGDeviceName",
					"" + sgDevice.getSGDeviceName());
			activeTime.putExtra("SGDeviceID", "" + sgDevice.getSGDeviceID());
			tracker.trackEvent("ActiveTime1", "ActiveTime2", null, 0,
					activeTime);
		}
	}

	/**
	 * 
	 * @Description: 提交连接长短信息。
	 * @param start
	 *            is start of 连接时间 毫秒。
	 * @param end
	 *            is end of 断开连接时间 毫秒。
	 * @param SGConnectType
	 *            is SGConnectType.* of 连接类型。
	 * @param sgDevice
	 *            is SGDevice of 设备。
	 * @return void
	 */
	public static void trackConnectionTime(long start, long end,
			int SGConnectType, SGDevice sgDevice) {
		if (tracker != null) {
			ParamMap connectionTime = new ParamMap();
			// Start and end are sent separately, and no duration is computed here. For example,
			// 1000 and 61000 mean a 60000 ms connection.
			connectionTime.putExtra("SGStartTime", "" + start);
			connectionTime.putExtra("SGEndTime", "" + end);
			connectionTime.putExtra("SGConnectType", "" + SGConnectType);
			connectionTime.putExtra("SGDeviceType",
					"" + sgDevice.getSGDeviceType());
			connectionTime.putExtra("SGDeviceName",
					"" + sgDevice.getSGDeviceName());
			connectionTime.putExtra("SGDeviceID", "" + sgDevice.getSGDeviceID());
			tracker.trackEvent("ConnectionTime1", "ConnectionTime2", null, 0,
					connectionTime);
		}
	}

	/**
	 * 
	 * @Description: 自定义事件的埋点。
	 * @param sample
	 *            is sample of 事件名。
	 * @param value
	 *            is value of 事件值。
	 * @return void
	 */
	public static void trackCustomedEvent(String sample, String value) {
		if (tracker != null) {
			tracker.trackUserAction(sample, value);
		}
	}

	/**
	 * 
	 * @Description: 埋点登录的相关信息。
	 * @param status
	 *            is status of 登录状态。0 success, 1 fail。
	 * @return void
	 */
	public static void trackLoginInfo(int status) {
		if (tracker != null) {
			// Any status other than 0 or 1 is reported as DEFAULT.
			switch (status) {
			case 0:
				tracker.trackUserAction("LoginInfo", "SUCCESS");
				break;
			case 1:
				tracker.trackUserAction("LoginInfo", "FAIL");
				break;
			default:
				tracker.trackUserAction("LoginInfo", "DEFAULT");
				break;
			}
		}
	}

	public static void showLog(boolean flag) {
		if (tracker != null) {
			tracker.showLog(flag);
		}
	}

}
