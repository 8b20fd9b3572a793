/*
 * Schedules one-shot wake-up broadcasts to CallAlarmReceiver, keyed by alarm id. openAlarm first
 * cancels any earlier intent for the id and then builds a PendingIntent that carries the id. It
 * pushes a past time forward a day, saves the fire time under "alarm"+id through UserData, and
 * arms AlarmManager. PendingIntents are kept in a static map so that closeAlarm can cancel them
 * later.
 */
package com.lenovo.bracelet.setting.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlarmHelper {

	private AlarmManager mAlarmManager;
	private final String TAG = "AlarmHelper";
	/**
	 * Each new AlarmHelper replaces this shared map, so closeAlarm only finds intents registered
	 * since the latest construction.
	 */
	public static HashMap<String, PendingIntent> mPendingIntents;
	private Context c;


	public AlarmHelper(Context c) {
		this.c = c;
		mAlarmManager = (AlarmManager) c.getSystemService(c.ALARM_SERVICE);
		mPendingIntents = new HashMap<String, PendingIntent>();
	}

	/**
	 * 设置闹钟
	 * 
	 * @param acId
	 *            闹钟的ID
	 * @param setDate
	 *            闹钟时间，已过去时推迟一天
	 */
	public void openAlarm(int acId, Calendar setDate) {
		closeAlarm(acId);
		Map<String, String> paramsmap = new HashMap<String, String>();
		Intent intent = new Intent();
		intent.putExtra("acId", acId);
		intent.setClass(c, CallAlarmReceiver.class);
		// The alarm id is the request code and FLAG_UPDATE_CURRENT is set, so the same id reuses
		// one PendingIntent and updates its extras.
		PendingIntent pi = PendingIntent.getBroadcast(c, acId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mPendingIntents.put(acId + "", pi);

		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(System.currentTimeMillis());
		// The caller's Calendar is changed in place. Example: now is day 100 at 09:00 and setDate
		// is 08:00, so it becomes day 101 at 08:00 with hour and minute kept.
		if (setDate.getTimeInMillis() < curDate.getTimeInMillis()) {
			setDate.set(Calendar.DAY_OF_YEAR, curDate.get(Calendar.DAY_OF_YEAR) + 1);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date(setDate.getTimeInMillis()));
		L.i(TAG, "time\uff1a" + time);
		// Millis are saved under "alarm"+id, the key name AlarmInitReceiver reads back.
		paramsmap.put("alarm" + acId, setDate.getTimeInMillis() + "");
		UserData.noteSPValues(c, paramsmap, BraceletUtils.lenovoid);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, setDate.getTimeInMillis(), pi);
	}

	public void closeAlarm(int acId) {
		PendingIntent pendingIntent = mPendingIntents.get(acId + "");
		if (pendingIntent != null) {
			mAlarmManager.cancel(pendingIntent);
		}
	}

}
