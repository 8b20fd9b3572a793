/*
 * Listens for posted status-bar notifications, pulls a title and text out of each, and forwards
 * them through MessageUtils.sendNotice. A notice is sent only when the posting package matches one
 * of four package constants and DeviceActionReceiver.hasPermission allows that package's flag. Two
 * static helpers read the enabled_notification_listeners secure setting: checkPermission reports
 * whether this app's package appears in it, and GrantPermission opens the listener settings screen
 * when it does not. The lifecycle overrides only log and defer to the base class.
 */
package com.lenovo.bracelet.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zensatix.healthdata.entity.INoticeData;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceActionReceiver;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

public class MyNotificationService extends NotificationListenerService {
	private static final String TAG="MyNotificationService";
	private static final String WINXIN="com.tencent.mm";
	private static final String WHATSAPP="com.whatsapp";
	private static final String TWITTER="com.twitter.";
	private static final String FACEBOOK="com.facebook.";
	public static int batteryLevel;
	
	@Override
	public void onCreate() {
		L.Note(TAG, " onCreate");
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		L.Note(TAG, " onBind");
		return super.onBind(intent);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		L.Note(TAG, " onUnbind");
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		L.Note(TAG, " onDestroy");
		super.onDestroy();
	}
	@SuppressLint("NewApi")
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		L.Note(TAG, "onNotificationPosted");
		String pkg = sbn.getPackageName();
		String Ticker=""+sbn.getNotification().tickerText;
		String title="";
		String content="";
		// From KitKat on, title and text come from the notification extras; the text is
		// concatenated onto "" so a missing EXTRA_TEXT becomes the string "null" rather than null.
		if(BuildUtils.isKitKatOrHigher){
			Bundle extras = sbn.getNotification().extras;
			title = extras.getString(android.app.Notification.EXTRA_TITLE);
			content = ""+extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
			L.Note(TAG, "isKitKatOrHigher title = "+title+" , content = "+content);
		}else{
			//ticker内容有些情况下可能为null
			content= Ticker == null ? "" : Ticker.toString().replaceAll("^\\[|\\]$", "");
			// Older releases rebuild both values from the ticker: content drops one leading '['
			// and one trailing ']', and title is the text before the first ':'. For example,
			// ticker "Sender: hi" gives title "Sender" and content "Sender: hi".
			title = Ticker.split(":")[0].trim();
			L.Note(TAG, "4.3 title = "+title+" , content = "+content);
		}
		
		L.Note(TAG, "捕获通知消息:"+Ticker+" from "+pkg+", title = "+title+", content = "+content);

		// The first package is matched exactly while the others use contains, so any package name
		// holding those prefixes also matches. Only the first branch whose package and permission
		// checks both pass sends a notice.
		if(pkg.equals(WINXIN) && DeviceActionReceiver.hasPermission(this, 4) ){
			MessageUtils.sendNotice(BleService.getVBManager(),title, content, INoticeData.Notic_Type.WECAT);
		}
		else if(pkg.contains(WHATSAPP) && DeviceActionReceiver.hasPermission(this, 32) ){
			L.i(TAG, "whatsapp msg:"+Ticker );
			MessageUtils.sendNotice(BleService.getVBManager(),title, content, INoticeData.Notic_Type.WHATSAPP);
		}
		else if(pkg.contains(TWITTER) && DeviceActionReceiver.hasPermission(this, 128) ){
			L.i(TAG, "twitter msg:"+Ticker );
			MessageUtils.sendNotice(BleService.getVBManager(),title, content, INoticeData.Notic_Type.TWITTER);
		}
		else if(pkg.contains(FACEBOOK) && DeviceActionReceiver.hasPermission(this, 64) ){
			L.i(TAG, "facebook msg:"+Ticker);
			MessageUtils.sendNotice(BleService.getVBManager(),title, content,INoticeData.Notic_Type.FACEBOOK);
		}
	}
	
	public static void GrantPermission(Context mContext) {
		String enable = Settings.Secure.getString(mContext.getContentResolver(),
				"enabled_notification_listeners");
		L.Note(TAG, "GrantPermission enable = "+enable+", PackageName = "+mContext.getPackageName());
		// A null setting means no listener is enabled, so the settings screen opens in that case
		// too; the package check is a substring test.
		if (enable==null || !enable.contains(mContext.getPackageName())) {
			L.Note(TAG, "GrantPermission enable = "+enable+", PackageName = "+mContext.getPackageName());
			Intent intent = new Intent(
					"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			mContext.startActivity(intent);
		}
	}
	
	public static boolean checkPermission(Context mContext) {
		String enable = Settings.Secure.getString(mContext.getContentResolver(),
				"enabled_notification_listeners");
		L.Note(TAG, "checkPermission enable = "+enable+", PackageName = "+mContext.getPackageName());
		if (enable!=null && enable.contains(mContext.getPackageName())) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		L.Note(TAG, "onNotificationRemoved "+sbn.getPackageName());
	}

}
