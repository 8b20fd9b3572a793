/*
 * Builds the JSON string sent when reporting an upgrade result, and defines a numeric code table
 * for version kinds. Keys come from BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT by position, and the
 * values come from a VB10UpgradeResult record.
 */
package com.lenovo.vb10sdk.net;

import android.util.Log;

import com.lenovo.vb10sdk.entity.VB10UpgradeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * nsp参数构建
 */
public class NspParamsFactory {

	/**
	 * The first two values are constants, and the other nine are read from the record, so that
	 * array needs at least 11 entries.
	 */
	public static String createSubmitUpgradeResultParamsString(
			VB10UpgradeResult result) {
		JSONObject object = new JSONObject();
		String option = "1";
		String deviceId = "10000";
		String mac = result.mac;
		String upgradeType = result.upgradeType;
		String sourceVersion = result.sourceVersion;
		String tagetVersion = result.tagetVersion;
		String appVersion = result.appVersion;
		String phoneType = result.phoneType;
		String phoneConfig = result.phoneConfig;
		String resultCode = result.result;
		String resultInfo = result.resultInfo;
		try {
			// accumulate merges values into an array if two positions hold the same key name,
			// rather than overwriting.
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[0], option);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[1], deviceId);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[2], mac);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[3], upgradeType);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[4], sourceVersion);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[5], tagetVersion);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[6], appVersion);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[7], phoneType);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[8], resultCode);
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[9], resultInfo);
			// Position 10 holds phoneConfig, which comes after the result fields, so values follow
			// the key array's order, not the record's field order.
			object.accumulate(BaseUrls.PARAMS_SUBMIT_UPDATE_RESULT[10], phoneConfig);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String registerParams = object.toString();
		Log.e("TAG", "createSubmitSportDetailParamsString:"
				+ registerParams.toString());
		return registerParams;
	}

	public enum versionType {

		ANDROID_APP_VERSION(1), // 手机 app 版本
		BT_VERISON(2), // 蓝牙版本
		DEVICE_VERSION(3), // 手环设备版本 application 的版本
		NEW_BT_VERSION(4), // 查询新的蓝牙版本
		NEW_ST_VERSION(5);// 查询新的手环版本

		int value;

		versionType(int value) {
			this.value = value;
		}

		public int getByte() {
			return value;
		}

		/**
		 * Linear scan over the five codes; a byte with no match, such as 6, returns null.
		 */
		public static versionType parseByte(byte data) {
			versionType[] values = versionType.values();
			for (versionType value : values) {
				if (value.value == data) {
					return value;
				}
			}
			return null;
		}
	}

}
