/*
 * Drives a bound StandInBand through the app's sync paths and checks where each record ends up:
 * the app's BrandDB tables and the home page's step count, with the SDK's StepsDB emptied. The
 * day's total also reaches the server. setUp loads the band with one step record two hours back
 * and forty sleep records. Each test then starts the sync its own way: a pull-to-refresh, the
 * BleReceiver's alarm, or a reconnect after the link drops mid-sync. tearDown stops the
 * BandSession so the next test gets a fresh band.
 */
package com.lenovo.bracelet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.ble.BleReceiver;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.data.Step;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.db.StepsDB;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Sync: what the band counted reaches the SDK's SQLite, then the app's BrandDB, the home page and
 * the history charts' queries, and the day's total goes up to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    /**
     * The band BandSession.start() returns. Records added to it count as unsynced until the app
     * reads them.
     */
    private StandInBand band;
    private long now;
    private String today;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        now = System.currentTimeMillis();
        // today is the day tag of the test's start. Every step query below uses it, so records
        // added later in the test are looked up under this tag.
        today = TimeTools.getDayTag(now);
        band.addSteps(now - 2 * 3600000L, 300);
        for (int i = 0; i < 40; i++) {
            // Forty records, 180000 ms apart, starting eight hours back, so they span two hours.
            // The value switches every ten records: i 0..9 gives 20, 10..19 gives 5, 20..29 gives
            // 20 and 30..39 gives 5.
            band.addSleep(now - 8 * 3600000L + i * 180000L, i / 10 % 2 == 0 ? 20 : 5);
        }
    }

    @After
    public void tearDown() {
        // Runs after each test so no band or link carries over into the next one.
        BandSession.stop();
    }

    /**
     * Reads the day's total row for today's tag, the same figure the assertions compare with the
     * home page.
     */
    private int todaySteps() {
        return BrandDB.getInstance(VBApp.appContext).querySportDayDataByTag(today).step;
    }

    @Test
    public void pullToRefreshOnHomePage() throws Exception {
        ServerSession.signIn("10086000001");
        BandSession.bind();
        // The 300 steps from setUp have reached BrandDB, because bind alone runs a sync.
        assertEquals(300, todaySteps());
        // a record is kept at the end of its 3-minute slot
        List<Step> steps = BrandDB.getInstance(VBApp.appContext).querySportDataByDayTag(today);
        // The time is floored to a 180000 ms boundary, then one slot is added. For example, a time
        // of 400000 gives 400000 / 180000 = 2, times 180000 = 360000, plus 180000 = 540000.
        assertEquals((now - 2 * 3600000L) / 180000 * 180000 + 180000, steps.get(0).time);
        // the day chart's record carries the calories the day's total has, not its distance
        Step day = BrandDB.getInstance(VBApp.appContext).querySportDayDataByTag(today);
        assertEquals(day.calorie, steps.get(0).calorie, 0.01f);
        assertNotNull(BrandDB.getInstance(VBApp.appContext).querySleepDayValueByTag(TimeTools.getDayTag(now - 24 * 3600000L)));
        LongSparseArray<Integer> sleep = BrandDB.getInstance(VBApp.appContext).querySleepHistory();
        // Of the forty sleep records, the history map holds 30 entries, and its first value is 20,
        // the value of the earliest records.
        assertEquals(30, sleep.size());
        assertEquals(20, (int) sleep.valueAt(0));
        // the SDK erases its own rows once the app has them
        assertNull(StepsDB.getInStance(VBApp.appContext).querySportData());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new record at the current time lands in its own slot, so after the refresh today has
        // two step records.
        band.addSteps(System.currentTimeMillis(), 120);
        main.mHomeFragment.onRefresh();
        // Gives the band and the app's handlers a second to finish the refresh before the view and
        // database are read.
        BandSession.idle(1000);
        assertEquals("420", ((TextView) main.findViewById(R.id.step_count)).getText().toString());
        // 420 is setUp's 300 plus the 120 just added, and it matches the text shown in step_count.
        assertEquals(420, todaySteps());
        assertEquals(2, BrandDB.getInstance(VBApp.appContext).querySportDataByDayTag(today).size());

        // Asks the server for today's sport data. ServerSession.answer waits for the NetRequest
        // listener and returns its result.
        String sport = ServerSession.answer(l -> NetRequest.getSportData(VBApp.appContext, today, today, l)).getRetstring();
        assertTrue(sport, sport.contains("\"420\""));
    }

    @Test
    public void periodicSyncFromBleReceiver() {
        BandSession.bind();
        BraceletUtils.lastTrigRefreshTime -= 20000; // the last sync, 20 s ago
        band.addSteps(System.currentTimeMillis(), 50);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) VBApp.appContext.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose saved PendingIntent carries ACTION_SYNC_DATA are fired. Any other
        // alarm the app has scheduled stays pending.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (BleReceiver.ACTION_SYNC_DATA.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(a);
            }
        }
        BandSession.idle(1000);
        // 350 is setUp's 300 plus the 50 added before the alarm fired.
        assertEquals(350, todaySteps());
    }

    @Test
    public void lostLinkDuringSyncKeepsTheBandsRecords() {
        for (int i = 1; i <= 40; i++) {
            // Forty more step records, 3 hours plus i times 180000 ms back. Each falls in its own
            // slot, apart from setUp's records.
            band.addSteps(now - 3 * 3600000L - i * 180000L, i);
        }
        BandSession.pick(BandSession.scan());
        // Lets the link come up and the sync start. Then the band goes out of range mid-transfer,
        // and 12 s are enough for the connection state to fall to 0.
        BandSession.idle(2300);
        band.setInRange(false);
        BandSession.idle(12000);
        assertEquals(0, XwConnection.getConnectionState());
        // 81 is the 41 step records (the loop's 40 plus setUp's one) and the 40 sleep records.
        // None was removed from the band, because the sync never completed.
        assertEquals(81, band.unsyncedSlots());

        band.setInRange(true);
        // Reconnecting by address runs the sync again from the start. Afterwards the band has
        // nothing left unsynced, and today holds all 41 step records.
        BleService.getInstance().connect(BandRadio.ADDRESS);
        BandSession.idle(8000);
        assertEquals(0, band.unsyncedSlots());
        assertEquals(41, BrandDB.getInstance(VBApp.appContext).querySportDataByDayTag(today).size());
    }
}
