package com.lenovo.bracelet.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceActionReceiver;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the SMS inbox. Unread messages seen within a 1 second window are collected and forwarded
 * to the bracelet together.
 */
public class SmsObserver extends ContentObserver {

	private ContentResolver mResolver;
	private static final String TAG = "SmsObserver";
	private static final boolean DEBUG = true;
	public static final String SMS_URI_ALL = "content://sms/";
	public static final String SMS_URI_INBOX = "content://sms/inbox";

	private static long triggerTime;
	private static String preWho, preBody;
	private static Handler handler;
	private static List<SMSMessage> smsList;
	private static long inboxTime;
	private static long startTime = System.currentTimeMillis();
	private static long lastId;

	/**
	 * Sends the collected messages in list order, 450 ms apart with no pause after the last. It
	 * records the last id so later changes ignore ids not above it.
	 */
	private static Runnable sentTask = new Runnable() {

		@Override
		public void run() {
			if (smsList != null) {
				L.Note(TAG, "smsList size " + smsList.size());
				if (smsList.size() > 0) {
					lastId = smsList.get(smsList.size() - 1).id;
					for (int i = 0; i < smsList.size(); i++) {
						L.Note(TAG, "id = " + smsList.get(i).id);
						MessageUtils.sendSMSMessage(BleService.getVBManager(), smsList.get(i).who,
								smsList.get(i).content);
						if (i != smsList.size() - 1) {
							try {
								Thread.sleep(450);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * The handler is kept in a static field, so sentTask runs on the handler of the most recently
	 * created observer.
	 */
	public SmsObserver(ContentResolver resolver, Handler handler) {
		super(handler);
		this.handler = handler;
		L.Note(TAG, "SmsObserver create...");
		mResolver = resolver;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		L.Note(TAG, "onChange");
		if (DeviceActionReceiver.hasPermission(VBApp.appContext, 1)) {
			handleSms2();
		}
	}

	private void handleSms2() {

		// A change more than 1 s after the current window began opens a new one. Every pending
		// callback on the handler is dropped, sentTask is rescheduled 1 s later and the list is
		// emptied. Changes inside the window only add to the list.
		if (System.currentTimeMillis() - inboxTime > 1 * 1000) {
			
			inboxTime = System.currentTimeMillis();
			
			handler.removeCallbacksAndMessages(null);
			
			handler.postDelayed(sentTask, 1000);
			
			if (smsList != null)smsList.clear();
		}

		if (smsList == null) {
			smsList = new ArrayList<SMSMessage>();
		}
		boolean only;
		// With no stored value the default 16895 (0x41FF) is used. Bit 0x200 is clear there, so by
		// default every sender is forwarded. A non-numeric stored value makes parseInt throw.
		String dataString = UserData.get(VBApp.appContext, UserFiled.funcSwitch, "16895"); // 读取智能开关值
		int func_switch = Integer.parseInt("" + dataString);

		if ((func_switch & 0x200) != 0) { // 只显示联系人
			only = true;
		} else {
			only = false;
		}

		String[] projection = { "_id", "address", "body", "date" };

		// Only the first row, the newest unread message, is handled per change.
		Cursor c = mResolver.query(Uri.parse(SMS_URI_INBOX), projection, "read = ?", new String[] { "0" }, "date desc"); // 未读短信

		if (c == null) {
			L.Note(TAG, "err. 没有权限！");
		} else if (c.getCount() < 1) {
			L.Note(TAG, "err. 没有未读短信！");
		} else {
			L.Note(TAG, "" + "cursor.getCount() " + c.getCount());
			c.moveToFirst();

			int id = 0;
			String address = null, body = null, who = null;
			long date = 0;

			try {
				id = c.getInt(c.getColumnIndex("_id"));
				address = c.getString(c.getColumnIndex("address"));

				body = c.getString(c.getColumnIndex("body"));

				date = c.getLong(c.getColumnIndex("date"));

				L.Note(TAG, "inbox : " + "id = " + id + ",time = "
						+ TimeUtils.sdf_ymdhmsS.format(date));

				who = ContactUtils.getContactNameByPhoneNumber(VBApp.appContext, address);
			} catch (Exception e) {
				L.Note(TAG, "读取联系人失败！\n" + e.getMessage());
			}

			// In contacts-only mode unknown senders are dropped. Otherwise the raw address stands
			// in for the name.
			if (only) {
				if (who == null) {
					return;
				}
			} else {
				if (who == null) {
					who = address;
				}
			}
			L.Note(TAG, " has who = " + (who != null) + ", only = " + only);

			if (who != null && body != null) {

				// Accepted only when newer than the last sent id and when the window began after
				// this observer was created. An id already in the list is not added twice.
				if (id > lastId && startTime <= inboxTime) {

					SMSMessage smsMessage = new SMSMessage(id, who, body);

					for (int i = 0; i < smsList.size(); i++) {
						L.Note(TAG, "smsList.get(i).id = " +smsList.get(i).id+", smsMessage.id = "+smsMessage.id);
						if (smsList.get(i).id == smsMessage.id) {
							return;
						}
					}

					smsList.add(smsMessage);

				} else {
					L.Note(TAG, "err . 已发送过的，忽略");
				}

			} else {
				L.Note(TAG, "err . content is null");
			}
		}
	}

	private void handleSms() {

		boolean only;

		String dataString = UserData.get(VBApp.appContext, UserFiled.funcSwitch, "16895");

		int func_switch = Integer.parseInt("" + dataString);

		if ((func_switch & 0x200) != 0) { // 只显示联系人
			only = true;
		} else {
			only = false;
		}

		L.i(TAG, "SmsObserver onChange...");

		String[] projection = { "_id", "address", "body" };

		Cursor c = mResolver.query(Uri.parse(SMS_URI_INBOX), projection, "read = ?", new String[] { "0" }, "date desc"); // 未读短信

		if (c == null) {
			L.i(TAG, "err. 没有权限！");
		} else {
			L.i(TAG, "" + c.getCount());

			c.moveToFirst();

			int id = 0;
			String address = null, body = null, who = null;

			try {
				id = c.getInt(c.getColumnIndex("_id"));
				address = c.getString(c.getColumnIndex("address"));

				body = c.getString(c.getColumnIndex("body"));

				L.i(TAG, "inbox : " + "id = " + id);

				who = ContactUtils.getContactNameByPhoneNumber(VBApp.appContext, address);
			} catch (Exception e) {
				L.i(TAG, "读取联系人失败！" + "\n" + e.getMessage());
			}

			if (!only && who == null) {
				who = address;
			}
			L.i(TAG, " has who = " + (who != null) + ", only = " + only);

			if (who != null) {

				if ((System.currentTimeMillis() - triggerTime) > 450) {
					L.i(TAG, "有新消息，pre记录");
					preWho = who;
					preBody = body;
					handler.postDelayed(r, 450);
				} else { 
					L.i(TAG, "接连的第二次");
					MessageUtils.sendSMSMessage(BleService.getVBManager(), who, body);
					handler.removeCallbacks(r);
				}

				triggerTime = System.currentTimeMillis();
			}
		}
	}

	static Runnable r = new Runnable() {

		@Override
		public void run() {
			if (preWho != null && preBody != null) {
				MessageUtils.sendSMSMessage(BleService.getVBManager(), preWho, preBody);
			}
			preWho = null;
			preBody = null;
		}
	};
}
