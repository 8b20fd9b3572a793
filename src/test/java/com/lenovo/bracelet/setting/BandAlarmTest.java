/*
 * Edits alarm clocks through AlarmClockActivity and EditAlarmClockActivity and checks the result
 * in three places: the band's alarm list, the alarms stored in UserData, and the AlarmManager
 * entry for CallAlarmReceiver. Most tests first run editFirstAlarm, which opens alarm 1 from the
 * list, sets it to 07:30 and confirms the save dialog. They then switch the alarm off, fire it, or
 * cancel it and replay a boot. Each test starts and binds a band session and stops it afterwards.
 */
package com.lenovo.bracelet.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.setting.alarm.AlarmInitReceiver;
import com.lenovo.bracelet.setting.alarm.CallAlarmReceiver;
import com.lenovo.bracelet.setting.alarm.ObjectPool;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Alarm clocks: edited or switched in the app, kept by the band; the one-shot alarm's life. */
@RunWith(RobolectricTestRunner.class)
public class BandAlarmTest {
    private StandInBand band;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        BandSession.bind();
        // Robolectric's view of the alarm manager, used to list, fire and read scheduled alarms.
        alarms = shadowOf((AlarmManager) VBApp.appContext.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    /** From the alarm list, alarm 1 opened in EditAlarmClockActivity and set to 07:30. */
    private EditAlarmClockActivity openFirstAlarmAt0730() {
        AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.alarmClock_list)).performItemClick(null, 0, 0);
        // Robolectric only records the started intent and does not launch the screen, so the edit
        // screen is built from that intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditAlarmClockActivity edit = Robolectric.buildActivity(EditAlarmClockActivity.class, intent).setup().get();
        TimePicker picker = (TimePicker) edit.findViewById(R.id.time_picker);
        // Hour 7 and minute 30 give the time that the band's entry holds after saving.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        return edit;
    }

    /** Yes in the save dialog. */
    private void confirmSave() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 500 ms of looper time for the save to reach the band.
        BandSession.idle(500);
    }

    /** Alarm 1 set to 07:30 once, saved. */
    private void editFirstAlarm() {
        openFirstAlarmAt0730().saveAlarmInfo();
        confirmSave();
    }

    /** The alarm the app set for alarm 1 (CallAlarmReceiver, request code = id 0), or null. */
    private ShadowAlarmManager.ScheduledAlarm firstAlarm() {
        // Matched by receiver class only, so the first CallAlarmReceiver entry is returned,
        // whichever alarm it belongs to.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The intent inside the PendingIntent, as Robolectric saved it.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(CallAlarmReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void editedAlarmReachesBand() {
        EditAlarmClockActivity edit = openFirstAlarmAt0730();
        // Monday ticked in the repeat dialog, then Cancel: the alarm stays a one-shot
        edit.findViewById(R.id.setRepeate).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is ticked, and Cancel must then drop that choice.
        days.getListView().performItemClick(null, 1, 1);
        days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Back asks whether to save; the screen stays open under the question
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("Back closed the screen under the save dialog", edit.isFinishing());
        confirmSave();
        // 7 and 30 are the time. The leading 1 is the on state that the switch test sees become 0,
        // and the trailing 0 matches the one-shot kept by Cancel.
        assertArrayEquals(new int[] {1, 7, 30, 0}, band.alarms().get(0));
        assertEquals(3, band.alarms().size());
    }

    @Test
    public void alarmSwitchedOffInListReachesBand() {
        editFirstAlarm();
        AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.alarmClock_list);
        // Row 0 is built straight from the adapter; unchecking its switch must reach both the band
        // and the stored alarm.
        Switch first = (Switch) view.getAdapter().getView(0, null, view).findViewById(R.id.isSwitchOn);
        first.setChecked(false);
        BandSession.idle(500);
        // Index 0 of the band's entry, 1 after the edit, is now 0.
        assertEquals(0, band.alarms().get(0)[0]);
        assertEquals(0, UserData.getAlarmsFromSP(VBApp.appContext).get(0).getStatus());
    }

    @Test
    public void oneShotAlarmTurnedOffWhenItRings() {
        editFirstAlarm();
        // fireAlarm delivers the scheduled PendingIntent to CallAlarmReceiver, as the system would
        // at the trigger time.
        alarms.fireAlarm(firstAlarm());
        BandSession.idle(100);
        // Once it has rung, a one-shot alarm is stored as off.
        assertEquals(0, UserData.getAlarmsFromSP(VBApp.appContext).get(0).getStatus());
    }

    @Test
    public void oneShotAlarmArmedAgainAtBoot() {
        editFirstAlarm();
        ShadowAlarmManager.ScheduledAlarm before = firstAlarm();
        ((AlarmManager) VBApp.appContext.getSystemService(Context.ALARM_SERVICE)).cancel(before.operation);
        // After the cancel above, no CallAlarmReceiver entry remains, as after a reboot.
        assertNull(firstAlarm());
        // The static helper is cleared so the boot receiver does not reuse the one left by the
        // edit.
        ObjectPool.mAlarmHelper = null;
        new AlarmInitReceiver().onReceive(VBApp.appContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm after = firstAlarm();
        assertNotNull(after);
        // The re-armed alarm triggers at the very time the first one would have.
        assertEquals(before.getTriggerAtMs(), after.getTriggerAtMs());
    }
}
