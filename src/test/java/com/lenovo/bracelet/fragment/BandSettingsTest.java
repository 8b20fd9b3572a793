/*
 * Robolectric tests that work the band's settings screens through their own widgets and then ask
 * the band object from BandSession.start what it received. setUp starts and binds a session for
 * every test, and tearDown stops it and clears the static sign-in fields. BandSession.idle gives
 * queued work time to run before each assertion. The row helper finds a row's on/off box by its
 * label. Tests often rebuild a screen so that it reads the stored state again.
 */
package com.lenovo.bracelet.fragment;

import static com.lenovo.bracelet.ble.BandSession.NUMBER;
import static com.lenovo.bracelet.ble.BandSession.callState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.net.model.SettingInfoRet;
import com.lenovo.bracelet.setting.AssistOptionActivity;
import com.lenovo.bracelet.setting.AutoReplyEdit;
import com.lenovo.bracelet.setting.PushPhoneMsgActivity;
import com.lenovo.bracelet.setting.SetNotDisturb;
import com.lenovo.bracelet.setting.SetUnitActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.google.gson.reflect.TypeToken;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The band's settings screens: what reaches the bound band, and what they hold back from it. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    /**
     * A new band for each test, from setUp; every assertion reads what it recorded.
     */
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        // Binding comes after start, so the screens built in a test find a bound band to send to.
        BandSession.bind();
    }

    @After
    public void tearDown() {
        // Stop the session before the statics are cleared, so that no band traffic still in flight
        // sees a half-cleared sign-in.
        BandSession.stop();
        // The dial test signs in through these statics; clearing them keeps the next test from
        // starting signed in.
        BraceletUtils.token = null;
        BraceletUtils.lenovoid = null;
    }

    /** The on/off box of a settings row, found by the row's name. */
    private static CheckBox row(ListView list, int name) {
        // Builds each row's view from the adapter, with no view to reuse, and compares the row
        // label with the string resource; returns null when no row has that name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (list.getContext().getString(name).equals(((TextView) v.findViewById(R.id.item_name)).getText().toString())) {
                return (CheckBox) v.findViewById(R.id.item_switch);
            }
        }
        return null;
    }

    private static ListView assistOptions() {
        // Each call builds a new AssistOptionActivity, so a second call shows the options as they
        // are now stored.
        return (ListView) Robolectric.buildActivity(AssistOptionActivity.class).setup().get().findViewById(R.id.setting_lv);
    }

    /** Also with the switch stored off: turned on again, a pattern can be chosen. */
    @Test
    public void callVibrationReachesBand() {
        // Switches the first pattern off and saves that, then turns it back on in a second visit
        // to show that a stored off state does not lock the pattern choice.
        BandVibrateFragmentActivity activity = Robolectric.buildActivity(BandVibrateFragmentActivity.class).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.lv_band_vibrate_items);
        // Clicking the first row opens its detail; the short idle lets that detail be shown before
        // its switch is looked up.
        rows.performItemClick(null, 0, 0);
        BandSession.idle(100);
        ((Switch) activity.findViewById(R.id.bandVibrate_Switch)).setChecked(false);
        // Leaving the detail through the back stack is the step after which the band is checked.
        activity.getSupportFragmentManager().popBackStackImmediate();
        rows.performItemClick(null, 0, 0);
        BandSession.idle(100);
        ((Switch) activity.findViewById(R.id.bandVibrate_Switch)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(3);
        ((BandVibrateMylinlistView) activity.findViewById(R.id.mylinlist)).views.get(3).findViewById(R.id.check_view).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        BandSession.idle(100);
        // The band is asked for its vibration setting under the code 0x97 and must hold exactly
        // the pair 2000 and 4.
        assertArrayEquals(new int[] {2000, 4}, band.vibration(0x97));
    }

    /** The face the band confirms is kept, and leaving the screen uploads it with the settings. */
    @Test
    public void dialChosenAndTheBandsAnswerChecked() throws Exception {
        // The dial choice is uploaded when the screen closes, so this test needs the server and a
        // signed-in account, "dia".
        BraceletServer.start();
        BraceletUtils.lenovoid = "dia";
        ServerSession.signIn("id-of-dia");
        ActivityController<BandDialActivity> screen = Robolectric.buildActivity(BandDialActivity.class).setup();
        GridView grid = (GridView) screen.get().findViewById(R.id.dial_gridview);
        // Clicks the third face, position 2, by passing the built cell view with that position and
        // id.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        BandSession.idle(100);
        assertEquals(0x11, band.dial());
        assertEquals(VBApp.appContext.getString(R.string.dial_update_successful), ShadowToast.getTextOfLatestToast());
        // The face is stored by its grid position as the text "2", not by the code the band
        // answered with.
        assertEquals("2", UserData.get(VBApp.appContext, UserFiled.dailid, null));
        // Taking the screen down through pause, stop and destroy is what triggers the upload that
        // is checked next.
        screen.pause().stop().destroy();
        // A one-slot array, because the lambda below can only assign into a final local.
        SettingInfo[] stored = {null};
        // Polls the server until it gives an available answer, because the upload runs in the
        // background after the screen has closed.
        ServerSession.until(() -> {
            String ret = ServerSession.answer(l -> NetRequest.getSettingInfo(VBApp.appContext, l)).getRetstring();
            if (!NetRequest.isAvailable(ret)) {
                return false;
            }
            List<SettingInfoRet> rets = BraceletUtils.gson.fromJson(ret, new TypeToken<List<SettingInfoRet>>() {}.getType());
            // The first returned entry's text is parsed again as a SettingInfo, whose clockDaile
            // carries the face position.
            stored[0] = BraceletUtils.gson.fromJson(rets.get(0).toString(), SettingInfo.class);
            return true;
        });
        assertEquals(2, stored[0].clockDaile);
    }

    @Test
    public void antiLostSwitch() {
        CheckBox antiLost = row(assistOptions(), R.string.assist_item_anti_lost);
        // Flips the box from whatever state is stored, so the test holds either way; the expected
        // 1 or 0 is read from the box after the flip.
        antiLost.setChecked(!antiLost.isChecked());
        BandSession.idle(100);
        assertEquals(antiLost.isChecked() ? 1 : 0, band.antiLost());
    }

    @Test
    public void weatherSwitchOffHoldsWeatherBack() {
        // With the switch off, the same six weather values are sent and the band must receive
        // nothing at all.
        row(assistOptions(), R.string.assist_item_push_weather).setChecked(false);
        MessageUtils.sendWeatherMessage(BleService.getVBManager(), 1, 70, 21, 50, 25, 15);
        BandSession.idle(100);
        assertNull(band.weather());
        row(assistOptions(), R.string.assist_item_push_weather).setChecked(true);
        MessageUtils.sendWeatherMessage(BleService.getVBManager(), 1, 70, 21, 50, 25, 15);
        BandSession.idle(100);
        // Once the switch is on, the six values arrive in the order they were sent.
        assertArrayEquals(new int[] {1, 70, 21, 50, 25, 15}, band.weather());
    }

    @Test
    public void autoReplyTextAnswersACallTheBandRejects() {
        AutoReplyEdit edit = Robolectric.buildActivity(AutoReplyEdit.class).setup().get();
        ((EditText) edit.findViewById(R.id.a_reply_et)).setText("In a meeting");
        // The right-hand title text saves the reply; auto reply is switched on only after the text
        // is stored.
        edit.findViewById(R.id.right_text).performClick();
        row(assistOptions(), R.string.assist_item_auto_reply).setChecked(true);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(band.isReplyOffered());
        // The band declines the call with a message, and the half-second idle gives the text time
        // to be sent.
        assertTrue(band.rejectCallWithMessage());
        BandSession.idle(500);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(NUMBER, sms.getDestinationAddress());
        assertEquals("In a meeting", sms.getText());
        // the band's reject arriving a second time within 5 s sends no second text
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Sends the band's reject again as a broadcast restricted to receivers that hold the given
        // permission.
        VBApp.appContext.sendBroadcast(new Intent("com.vb10.phone_call_rejectfenda"), "com.lenovo.vb10.premission");
        BandSession.idle(500);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void callPushSwitchOffKeepsCallsFromBand() {
        // Call push is the first row here, so it is taken by index and not by label; each getView
        // builds a new row view.
        ListView list = (ListView) Robolectric.buildActivity(PushPhoneMsgActivity.class).setup().get().findViewById(R.id.setting_lv);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_switch)).setChecked(false);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(band.isRinging());
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_switch)).setChecked(true);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(band.isRinging());
    }

    @Test
    public void doNotDisturbHoldsMessagesBack() {
        SetNotDisturb dnd = Robolectric.buildActivity(SetNotDisturb.class).setup().get();
        // a window of all but one minute, half a day away from now
        Calendar start = Calendar.getInstance();
        // The start is 12 hours from now and the end is one minute before it, so the window wraps
        // past midnight and holds the current time. For example, at 10:00 the window runs from
        // 22:00 to 21:59.
        start.add(Calendar.HOUR_OF_DAY, 12);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, -1);
        Calendar[] times = {start, end};
        for (int i = 0; i < 2; i++) {
            ((ListView) dnd.findViewById(R.id.setting_lv)).performItemClick(null, i, i);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(times[i].get(Calendar.HOUR_OF_DAY), times[i].get(Calendar.MINUTE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            BandSession.idle(100);
        }
        MessageUtils.sendSMSMessage(BleService.getVBManager(), "10086", "Balance low");
        BandSession.idle(500);
        // An SMS sent inside the window reaches the band as nothing shown.
        assertTrue(band.shown().isEmpty());
        Switch title = (Switch) dnd.findViewById(R.id.title_right_switch);
        // Setting the times has turned the screen's title switch on, and switching it off lets the
        // same SMS through.
        assertTrue(title.isChecked());
        title.setChecked(false);
        MessageUtils.sendSMSMessage(BleService.getVBManager(), "10086", "Balance low");
        BandSession.idle(500);
        // The band shows the sender and the body joined by a newline.
        assertEquals("10086\nBalance low", band.shown().get(0));
    }

    @Test
    public void unitsChosen() {
        SetUnitActivity units = Robolectric.buildActivity(SetUnitActivity.class).setup().get();
        ((ListView) units.findViewById(R.id.select_length_unit)).setItemChecked(1, true);
        // Back asks first: the screen stays open under the confirm dialog
        units.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back needs both the down and the up event; the screen must not finish until the dialog's
        // positive button is pressed.
        units.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(units.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandSession.idle(100);
        assertTrue(units.isFinishing());
        assertEquals("1", UserData.get(VBApp.appContext, UserFiled.length_unit, null));
    }
}
