/*
 * Hosts AssistOptionsFragment and, when the screen is destroyed, uploads the device settings to
 * the server if the funcSwitch value in UserData changed while the screen was open. onCreate
 * records funcSwitch at entry. onDestroy compares it with the current value and, on a difference,
 * gathers the do-not-disturb times, the alarm list and the dial setting into a SettingInfo for
 * NetRequest.uploadSettingInfo. Changes to the do-not-disturb times alone do not start an upload,
 * since only funcSwitch is compared.
 */
package com.lenovo.bracelet.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.fragment.AssistOptionsFragment;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AssistOptionActivity extends FragmentActivity {

	protected static final String TAG = "AssistOption";
	/**
	 * funcSwitch value at entry, compared in onDestroy to decide whether to upload.
	 */
	private String funcSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		setContentView(R.layout.assist_option_activity);

		funcSwitch = UserData.get(this, UserFiled.funcSwitch, "16895");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftTransaction = fm.beginTransaction();
		AssistOptionsFragment aof = new AssistOptionsFragment();

		// After a recreation the fragment manager restores the earlier fragment, so a new one is
		// added only on first creation.
		if (savedInstanceState == null) {
			ftTransaction.add(R.id.container, aof);
		}

		ftTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		L.i(TAG,"退出时监测，如果做过修改，上传");
		/**
		 * 退出时上传设置信息
		 * 1. funcSwitch
		 * 2. 勿扰模式 开始结束时间
		 *
		 */
		String swithchs = UserData.get(this, UserFiled.funcSwitch, "16895");
		if(!funcSwitch.equals(swithchs)){
			// The stored times are epoch milliseconds, formatted as 24-hour HH:mm in the default
			// locale.
			SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String timeNoDisturbStart = UserData.get(this, UserFiled.timeNoDisturbStart, "0");
			String timeNoDisturbEnd = UserData.get(this, UserFiled.timeNoDisturbEnd, "0");
			L.i(TAG, "timeNoDisturb :"+ timeNoDisturbStart + " - " + timeNoDisturbEnd);
			// A missing time is read as "0" and parsed to 0.
			long start = Long.parseLong(UserData.get(this, UserFiled.timeNoDisturbStart, "0"));
			long stop = Long.parseLong(UserData.get(this, UserFiled.timeNoDisturbEnd, "0"));
			L.i(TAG, "timeNoDisturb :"+ hm.format(start) + " - " + hm.format(stop));
			// Unset times are sent as the defaults that the do-not-disturb screen shows.
			String fazeStartTime = UserData.get(this, UserFiled.timeNoDisturbStart, null) != null ? hm.format(start) : "22:30";
			String fazeEndTime = UserData.get(this, UserFiled.timeNoDisturbEnd, null) != null ? hm.format(stop) : "05:30";
			int func_switch = Integer.parseInt(UserData.get(this, UserFiled.funcSwitch, "16895"));
			// Bit 0x2000 of the switch value is sent as the do-not-disturb enabled flag.
			boolean noDisturbEnabled = (func_switch & 0x2000) != 0;
			String clockDaile = UserData.get(this, UserFiled.dailid, "0");
			List<AlarmInfo> alarms = UserData.getAlarmsFromSP(this);
			SettingInfo info = new SettingInfo(Integer.parseInt(swithchs),alarms,fazeStartTime,fazeEndTime,noDisturbEnabled,Integer.parseInt(clockDaile),null);

			// The upload completes asynchronously after the activity is gone. The callback only
			// logs the result, treating retcode 10000 as success and a null response as a request
			// failure.
			NetRequest.uploadSettingInfo(this, info, new HttpAsynTask.HttpResultListener() {
				@Override
				public void onResult(BaseHttpRespone httpBaseRespone) {
					if(httpBaseRespone != null){
						if("10000".equals(httpBaseRespone.getRetcode())){
							L.i(TAG,"上传设置信息成功！");
						}
						else {
							L.i(TAG,"上传设置信息出错");
						}
					}
					else {
						L.i(TAG,"访问出错");
					}
				}
			});

		}

		super.onDestroy();
	}
}
