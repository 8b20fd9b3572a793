/*
 * Reacts to phone state broadcasts by reading the current call state from TelephonyManager and
 * sending incoming-call and call-end messages through MessageUtils. The static fields number, who
 * and isMissed persist between broadcasts. A non-null who records that an incoming call was
 * reported, so a later state change knows to send a call end. Each non-ringing state also restores
 * the ringer mode and ring volume held in DeviceActionReceiver when its HasMuteClll flag is set.
 */
package com.lenovo.bracelet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceActionReceiver;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.L;

/**
 * 来电广播
 */
public class PhoneStatusReceiver extends BroadcastReceiver {
	public static String number = null;
	public static String who = null;
	public static boolean isMissed = false;
	private static final String TAG = "PhoneStatusReceiver";

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		L.Note(TAG, "onReceive");
		// Nothing changes, including the shared static state, unless hasPermission passes for flag
		// 2.
		if (!DeviceActionReceiver.hasPermission(context, 2)) {
			return;
		}

		AudioManager am = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		number = intent.getStringExtra("incoming_number");
		L.Note(TAG, "number = " + number + ", CallState = " + tm.getCallState());
		
		// The stored switch value, defaulting to "16895", is parsed as an int, and bit 512 sets
		// only_when_contact. For example, 16895 is 16384 + 511, so bit 512 is clear and unknown
		// callers are shown by number.
		int func_switch = Integer.parseInt(UserData.get(context,UserFiled.funcSwitch,"16895"));
		boolean only_when_contact = (func_switch & 512) != 0;
		L.Note(TAG," func_switch = "+Integer.toBinaryString(func_switch)+", ONLY_CONTACT = "+Integer.toBinaryString(512));
		
		MessageUtils.noteBrocast("电话广播： number = "+number+", CallState = "+tm.getCallState());

		am = (AudioManager)VBApp.appContext.getSystemService(Context.AUDIO_SERVICE);
		// 状态值:空闲状态0；振铃状态1；接起来接通啦2
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			L.Note(TAG, "CALL_STATE_IDLE");

			// A saved mode of RINGER_MODE_SILENT skips the restore and leaves HasMuteClll set.
			if (DeviceActionReceiver.HasMuteClll && DeviceActionReceiver.ringerMode != AudioManager.RINGER_MODE_SILENT) {
				am.setRingerMode(DeviceActionReceiver.ringerMode);
				am.setStreamVolume(AudioManager.STREAM_RING, DeviceActionReceiver.ringVolume, 0);

				L.i(TAG, "setRingerMode " + DeviceActionReceiver.ringerMode + ", ringVolume :" + DeviceActionReceiver.ringVolume);
				DeviceActionReceiver.HasMuteClll = false;
			}
			
			// Sending only when who is set avoids a call-end message for a call that was never
			// reported, and clearing who stops a repeat on the next IDLE.
			if (who != null) {
				MessageUtils.sendCallEnd(BleService.getVBManager());
				who = null;
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING: // 电话呼入、振铃状态
			TelObserver.ringNumber = number;
			L.i(TAG, "记录当前ringNumber:" + TelObserver.ringNumber);
			if (DeviceActionReceiver.playing) {
				DeviceActionReceiver.stopFindPhone();
			}
			L.Note(TAG, "CALL_STATE_RINGING");

			// The call is marked missed here; OFFHOOK and other states reset it to false.
			isMissed = true;// 来电，置为未接
			try {
				who = ContactUtils.getContactNameByPhoneNumber(context, number);
			} catch (Exception e) {
				L.Note(TAG, "读取联系人失败！\n" + e.getMessage());
			}

			// With only_when_contact set, a number with no contact match, or a failed lookup,
			// leaves who null, so no incoming-call message is sent. If number itself is null, who
			// stays null as well.
			if (!only_when_contact && who == null)
				who = number;

			L.Note(TAG, " who = " + who + ", only = " + only_when_contact);

			if (who != null) {
				MessageUtils.sendIncomingCallMsg(BleService.getVBManager(), who);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 电话已拨出或通话中

			L.Note(TAG, "CALL_STATE_OFFHOOK");
			if (DeviceActionReceiver.HasMuteClll && DeviceActionReceiver.ringerMode != AudioManager.RINGER_MODE_SILENT) {
				am.setRingerMode(DeviceActionReceiver.ringerMode);
				am.setStreamVolume(AudioManager.STREAM_RING, DeviceActionReceiver.ringVolume, 0);

				L.i(TAG, "setRingerMode " + DeviceActionReceiver.ringerMode + ", ringVolume :" + DeviceActionReceiver.ringVolume);
				DeviceActionReceiver.HasMuteClll = false;
			}
			isMissed = false;
			// Call end is sent on every OFFHOOK, but at IDLE only when a caller was reported.
			MessageUtils.sendCallEnd(BleService.getVBManager());
			L.Note(TAG, "CALL_STATE_OFFHOOK sendCallEnd");
			// Cleared so the following IDLE does not send a second call end.
			who = null;
			break;
		default:
			L.i(TAG, "default");
			// 状态栏，挂断电话，取消来电提醒
			if (DeviceActionReceiver.HasMuteClll && DeviceActionReceiver.ringerMode != AudioManager.RINGER_MODE_SILENT) {
				am.setRingerMode(DeviceActionReceiver.ringerMode);
				am.setStreamVolume(AudioManager.STREAM_RING, DeviceActionReceiver.ringVolume, 0);

				L.i(TAG, "setRingerMode " + DeviceActionReceiver.ringerMode + ", ringVolume :" + DeviceActionReceiver.ringVolume);
				DeviceActionReceiver.HasMuteClll = false;
			}

			isMissed = false; // 通话，置为接通
			if (who != null) {
				MessageUtils.sendCallEnd(BleService.getVBManager());
				who = null;
			}

			break;
		}
	}
}
