/*
 * Reports the last stored upgrade result to the server in the background. It reads the token and
 * app version from preferences and adds the phone details to the record. It then serializes and
 * transforms the record and hands it to HttpAsynTask under nsp_svc "5".
 */
package com.lenovo.vb10sdk.net;

import android.content.Context;

import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SdkUtils;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class VB10HttpManager {
	public static void submitUpgradeResult(Context context, HttpAsynTask.HttpResultListener listener){
		String nsp_svc = "5";
		String token = SharePreferencesUtils.getString(context, SharePreferencesUtils.TOKEN);
		String phoneType = SdkUtils.getPhoneType();
		String phoneConfig;
		String appVersion = SharePreferencesUtils.getString(context, SharePreferencesUtils.APP_VERSION);
		phoneConfig = SdkUtils.getPhoneDeviceInfo();
		String nsp_params = null;
		// Each early return only logs and never calls the listener.
		if(token == null){
			LogSDK.e("VB10HttpManager", "token is null");
			return;
		}
		List<VB10UpgradeResult> results = UpgradeResultDB.getInStance(context).queryUpgradeResults();
		if(results == null || results.size() == 0){
			LogSDK.e("VB10HttpManager", "VB10UpgradeResult size is null");
			return;
		}
		
		// Only the final entry in the queried list is reported, and the rest are ignored.
		VB10UpgradeResult result = results.get(results.size() - 1);
		if(result == null || result.sourceVersion == null || result.tagetVersion == null){
			LogSDK.e("VB10HttpManager", "result == null || result.sourceVersion == null || result.tagetVersion == null");
			return;
		}
		// These assignments change the record object returned by the query before it is
		// serialized.
		result.phoneType = phoneType;
		result.appVersion = appVersion;
		result.phoneConfig = phoneConfig;
		nsp_params = NspParamsFactory.createSubmitUpgradeResultParamsString(result);
		try {
			// Newlines are stripped from the transformed text; if the transform throws, nsp_params
			// keeps the plain JSON and that is what gets sent.
			nsp_params = AESUtils.AESCBCNoPaddingAddZero(nsp_params.getBytes("utf-8")).replace("\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseHttpBody httpBody;

		httpBody = new BaseHttpBody(nsp_svc, nsp_params, token, null,
				null, null);
		// The request runs asynchronously, so this method returns before any response reaches the
		// listener.
		new HttpAsynTask(context, listener).execute(httpBody);	
	}
}
