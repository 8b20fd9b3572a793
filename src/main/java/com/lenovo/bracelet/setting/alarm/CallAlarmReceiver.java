/*
 * Handles a fired alarm broadcast by switching off that alarm in the stored list when it is
 * enabled and non-repeating, then writing the list back. A missing "acId" extra yields 99, which
 * means nothing is done.
 */
package com.lenovo.bracelet.setting.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.L;

import java.util.List;

/***
 * 闹钟触发后关闭不重复的闹钟
 * 
 */
public class CallAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int acid = intent.getIntExtra("acId", 99);
		if (acid != 99) {
			L.i("CallAlarmReceiver", "closed acid:" + acid);
			List<AlarmInfo> alramInfos = UserData.getAlarmsFromSP(context);
			// acid is used directly as the list index.
			if(alramInfos.get(acid).getStatus() == 1 && alramInfos.get(acid).getRepeat() == 0){
				alramInfos.get(acid).setStatus(0);
			}
			// The list is saved even when no status changed.
			UserData.noteAlarms(context, alramInfos);
		}
	}

}
