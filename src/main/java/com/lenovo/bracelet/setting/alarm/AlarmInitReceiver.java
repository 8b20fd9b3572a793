/*
 * Re-arms the enabled one-shot alarms from their saved times when it receives a broadcast. It puts
 * a new AlarmHelper in ObjectPool and loads the alarm list from UserData. For each alarm with
 * status 1 and week 0, it reads the "alarm"+id millis from the lenovoid preferences and passes
 * them to openAlarm.
 */
package com.lenovo.bracelet.setting.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.bracelet.bean.AlarmClock;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

import java.util.Calendar;
import java.util.List;

/***
 * 根据保存的时间重新设置已开启的单次闹钟
 * 
 */
public class AlarmInitReceiver extends BroadcastReceiver {
	private final String TAG = "AlarmInitReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Replacing the helper also resets the static PendingIntent map.
		ObjectPool.mAlarmHelper = new AlarmHelper(context);
		List<AlarmClock> alarmClockList = UserData.transAlarmsFromSP(context);
		if (alarmClockList == null) {
			L.i(TAG, "alarmClock is null");
		} else {
			for (AlarmClock ac : alarmClockList) {
				if (ac.getClock_status() == 1 && ac.getWeek() == 0) {
					// With no lenovoid the alarms are not re-armed.
					if(BraceletUtils.lenovoid!=null){
			    		SharedPreferences sp=context.getSharedPreferences(BraceletUtils.lenovoid, context.MODE_PRIVATE);
			    		long time=Long.parseLong(sp.getString("alarm"+ac.getAcId(), "0"));
				    	Calendar cal = Calendar.getInstance();
				    	// A stored 0 (or a missing key) means there is no saved time; openAlarm
				    	// moves a past time forward a day.
				    	if(time!=0){
				    		cal.setTimeInMillis(time);
				    		ObjectPool.mAlarmHelper.openAlarm(ac.getAcId(), cal);
				    	}
			    	}
				}
			}
		}
	}

}
