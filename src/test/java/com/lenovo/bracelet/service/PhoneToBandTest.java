/*
 * Checks what reaches the band from the phone. The inputs are call states set through
 * BandSession.callState, rows inserted into PhoneProvider's SMS and call-log tables, notifications
 * posted to MyNotificationService, and battery broadcasts. Each test starts a band session, resets
 * static state the app keeps between tests, and reads the band's latest text through shown().
 * BandSession.idle lets background work and delayed posts run before each check. Switches and
 * do-not-disturb times go into UserData before the event they should hold back.
 */
package com.lenovo.bracelet.service;

import static com.lenovo.bracelet.ble.BandSession.NUMBER;
import static com.lenovo.bracelet.ble.BandSession.callState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What the phone tells the band: calls, messages, app notices, its battery; held back by do-not-disturb and the switches. */
@RunWith(RobolectricTestRunner.class)
public class PhoneToBandTest {
    private StandInBand band;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The providers are installed and the statics reset before bind, so all are in place when
        // the app connects.
        band = BandSession.start();
        PhoneProvider.install();
        // SmsObserver keeps these in static fields, so values left by an earlier test would
        // otherwise carry over into this one.
        ReflectionHelpers.setStaticField(SmsObserver.class, "lastId", 0L);
        ReflectionHelpers.setStaticField(SmsObserver.class, "inboxTime", 0L);
        // Also static, and reset for the same reason.
        BleSwUpdate.mUpdating = false;
        BandSession.bind();
        context = VBApp.appContext;
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    private String shown() {
        List<String> shown = band.shown();
        // The most recent text, or null when nothing was shown, so assertEquals reports null
        // instead of throwing.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void incomingCallOfUnknownNumberShownByNumberThenEnded() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        // The band shows the caller's number itself.
        assertEquals(NUMBER, shown());
        assertTrue(band.isRinging());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("call ended", shown());
        assertFalse(band.isRinging());
    }

    @Test
    public void missedCallFromTheCallLog() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        // IDLE straight after RINGING, with no OFFHOOK, is an unanswered call.
        callState(TelephonyManager.CALL_STATE_IDLE);
        // the caller gave up: the band stops ringing
        assertFalse(band.isRinging());
        ContentValues call = new ContentValues();
        call.put("number", NUMBER);
        call.put("type", CallLog.Calls.MISSED_TYPE);
        // type MISSED with new = 1; the insert notifies the call-log observer.
        call.put("new", 1);
        call.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // 500 ms of looper time for the observer to read the row and tell the band.
        BandSession.idle(500);
        assertEquals("call missed", shown());
    }

    @Test
    public void unknownCallerNotShownWhenOnlyContactsAre() {
        // The switch word with 512 set on top of 16895; with it, a ringing number is not shown.
        UserData.put(context, UserFiled.funcSwitch, "" + (16895 | 512));
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(band.shown().isEmpty());
    }

    private void sms(String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", NUMBER);
        sms.put("body", body);
        sms.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(Uri.parse(SmsObserver.SMS_URI_INBOX), sms);
        // Two seconds of looper time for the SMS observer to notice the row and forward it.
        BandSession.idle(2000);
    }

    @Test
    public void smsShownWithItsSender() {
        sms("See you at 8");
        // Sender and body, joined by a newline.
        assertEquals(NUMBER + "\nSee you at 8", shown());
    }

    @Test
    public void longSmsCutAndSplitIntoFrames() {
        // 150 'x' characters: new char[150] holds 150 NULs, and each is replaced.
        String body = new String(new char[150]).replace('\0', 'x');
        sms(body);
        // Skips the number and its newline, leaving the body as shown.
        String content = shown().substring(NUMBER.length() + 1);
        // The body is cut with ".." appended. What remains must be the body's start, and the whole
        // must stay under 110 characters.
        assertTrue(content.endsWith(".."));
        assertTrue(body.startsWith(content.substring(0, content.length() - 2)));
        assertTrue(content.length() < 110);
    }

    @Test
    public void heldBackByDoNotDisturbAndBySwitch() {
        // windows around the time of day, not wrapped at midnight, so that their order picks the branch, not the hour
        long now = System.currentTimeMillis() % (24 * 3600 * 1000L), minute = 60 * 1000L;
        // now is milliseconds since midnight UTC, for example 36,000,000 at 10:00. The switches
        // get 0x2000 added, and both rings below must stay off the band.
        UserData.put(context, UserFiled.funcSwitch, "" + (16895 | 0x2000));
        // start before stop: a window within the day
        UserData.put(context, UserFiled.timeNoDisturbStart, "" + (now - minute));
        UserData.put(context, UserFiled.timeNoDisturbEnd, "" + (now + minute));
        // now lies between now − 1 min and now + 1 min, so this ring falls inside the window.
        callState(TelephonyManager.CALL_STATE_RINGING);
        // start after stop: a window past midnight, all but a minute of the day
        UserData.put(context, UserFiled.timeNoDisturbStart, "" + (now + 2 * minute));
        UserData.put(context, UserFiled.timeNoDisturbEnd, "" + (now + minute));
        // The wrapped window leaves out only the span from now + 1 min to now + 2 min, so now is
        // inside it again.
        callState(TelephonyManager.CALL_STATE_RINGING);
        // 16895 & ~1 clears the lowest bit, which must keep the SMS off the band.
        UserData.put(context, UserFiled.funcSwitch, "" + (16895 & ~1));
        sms("Dinner?");
        // Nothing at all was shown across the two rings and the message.
        assertTrue(band.shown().isEmpty());
    }

    @Test
    public void appNoticeShown() {
        Notification n = new Notification();
        n.tickerText = "Alice: lunch?";
        // Posted straight to the listener service, as the system would post it, with the ticker as
        // the only text.
        Robolectric.setupService(MyNotificationService.class).onNotificationPosted(new StatusBarNotification("com.tencent.mm",
                "com.tencent.mm", 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        BandSession.idle(500);
        // The ticker is split at its colon into the name, a newline, and the rest with its leading
        // space kept.
        assertEquals("Alice\n lunch?", shown());
    }

    @Test
    public void noticePermissionPromptOpensListenerSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt comes after a delay, so 5.1 s of looper time pass first.
        BandSession.idle(5100);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.notification_authorize), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandSession.idle(100);
        Intent started;
        // Other activities may have started before it, so started intents are skipped until the
        // settings one. When none are left, null comes back and getAction fails the test.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(started.getAction()));
    }

    @Test
    public void phoneBatteryLowSentWithItsLevel() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sent sticky, so level 14 stays available to receivers registered after it, ahead of the
        // low-battery broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 14));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        BandSession.idle(500);
        // The band holds the level taken from the battery state, not a fixed value.
        assertEquals(14, band.phoneBattery());
    }
}
