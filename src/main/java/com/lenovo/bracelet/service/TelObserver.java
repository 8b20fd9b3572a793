/*
 * Reacts to call-log changes by reading the newest matching call-log row and signalling the
 * bracelet through MessageUtils. Incoming and unrecognised call types send call-end, outgoing
 * sends nothing, and a new missed call sends call-lost once per call date. The public static
 * ringNumber, which this class only reads, narrows the query to one number.
 */
package com.lenovo.bracelet.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;

import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.utils.L;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TelObserver extends ContentObserver {

	private static final String TAG = "TelObserver";
	/**
	 * Columns are later looked up by name, so their order here does not matter.
	 */
	private static final String PROJECT[] = { "name", "number", "type", CallLog.Calls.NEW, "date" };
	private Context mContext;
	private SimpleDateFormat sdf;
	/**
	 * Date of the last missed call already reported, used to suppress repeat notifications when
	 * onChange fires several times for the same row.
	 */
	long mMissedCallDate;
	long mIncomingCallTime;
	public static String ringNumber;
	static boolean change;

	public TelObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	}

	@Override
	public void onChange(boolean selfChange) {

		L.Note(TAG, "onChange selfChange = " + selfChange + "ringNumber set = " + !TextUtils.isEmpty(ringNumber));
		Cursor cursor = null;
		if (!TextUtils.isEmpty(ringNumber)) {
			// Newest row for ringNumber dated no later than now. For example, calls at 10:00 and
			// 10:05 from that number yield the 10:05 row first.
			cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECT,
					CallLog.Calls.NUMBER + " = ? " + " and  " + CallLog.Calls.DATE + " <= ?",
					new String[] { ringNumber, Long.toString(System.currentTimeMillis()) }, CallLog.Calls.DATE + " DESC");
			L.i(TAG, "DATE < " + sdf.format(System.currentTimeMillis()));
		} else {
			cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECT, null, null,
					CallLog.Calls.DATE + " DESC");
		}
		if (cursor != null) {
			// Only the first, newest row is read; an empty cursor sends nothing but is still
			// closed.
			if (cursor.moveToFirst()) {
				int newCall = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
				int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));

				L.Note(TAG, ", unread = " + newCall + ", type = " + callType + ", date = " + sdf.format(date));

				switch (callType) {
				case CallLog.Calls.INCOMING_TYPE:
					L.Note(TAG, "INCOMING_TYPE");
					MessageUtils.sendCallEnd(BleService.getVBManager());
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					L.Note(TAG, "OUTGOING_TYPE");
					break;
				case CallLog.Calls.MISSED_TYPE:
					L.Note(TAG, "MISSED_TYPE");
					// NEW is 1 only for unseen calls, and a matching date means this missed call
					// was already sent, so it is ignored.
					if (newCall == 1) {
						if (mMissedCallDate != date) {
							L.Note(TAG, "不是相同的未接来电，向手环发送信息");
							mMissedCallDate = date;
							MessageUtils.sendCallLost(BleService.getVBManager());
						} else {
							L.Note(TAG, "相同的未接来电，忽略");
						}
					}
					break;

				// Any type other than incoming, outgoing or missed also sends call-end.
				default:
					MessageUtils.sendCallEnd(BleService.getVBManager());
					break;
				}
			}
			cursor.close();
		} else {
			L.i(TAG, "未能读取到tel数据!");
		}
	}

}
