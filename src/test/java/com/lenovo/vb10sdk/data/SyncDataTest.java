/*
 * Feeds hand-built band notifications through HandleMessageUtils and checks what ends up in
 * StepsDB and SleepsDB, or what an OnSyncDataListener is handed. reply() turns a frame into the
 * type byte and body the SDK takes, and syncEnd() sends the end frame; the tests read the tables
 * only after it. setUp() empties the tables, the parser buffer and the listener before each test,
 * because these live in process-wide singletons and would otherwise carry rows and callbacks from
 * one test into the next.
 */
package com.lenovo.vb10sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.lenovo.vb10sdk.db.DBHelper;
import com.lenovo.vb10sdk.db.SleepsDB;
import com.lenovo.vb10sdk.db.StepsDB;
import com.lenovo.vb10sdk.message.XResponse;
import com.lenovo.vb10sdk.utils.HandleMessageUtils;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.OnSyncDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A sync reply from the band: SPORT_DATA frames of 8-byte records (a lead byte, yy MM dd HH mm in
 * band time UTC+8, then a 16-bit value whose top bits tell sport, sleep or ready), then SYNC_END.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncDataTest {
    private static final long T_1003 = 1710468180000L; // 2024-03-15 10:03 UTC+8
    /**
     * Three minutes after T_1003: 1710468360000 − 1710468180000 = 180000 ms, the time of the 10:06
     * record below.
     */
    private static final long T_1006 = 1710468360000L;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharePreferencesUtils.putString(context, SharePreferencesUtils.MAC, "AA:BB:CC:DD:EE:FF");
        DBHelper.clear();
        StepsDB.getInStance(context).clear();
        SleepsDB.getInStance(context).clear();
        SyncDataParserUtils.getInstance().clearDatas();
        HandleMessageUtils.getInstance().setContext(context);
        // Without this, the capturing listener one test sets would keep receiving the saves of
        // later tests.
        HandleMessageUtils.getInstance().setOnSyncDataListener(null);
    }

    /** Hands a notification to the SDK the way VB10Service does: CC, type, then the rest. */
    private static void reply(int... frame) {
        // For (0xCC, 0xA5, 0) the body is one byte: the leading 0xCC is skipped and byte 1 becomes
        // the response type.
        ByteBuffer body = ByteBuffer.allocate(frame.length - 2);
        for (int i = 2; i < frame.length; i++) {
            body.put((byte) frame[i]);
        }
        HandleMessageUtils.getInstance().handleBleMessage(null, new XResponse((byte) frame[1], body));
    }

    private static void syncEnd() {
        reply(0xCC, 0xA5, 0);
    }

    @Test
    public void syncReplyBecomesStepAndSleepRows() {
        // Two 8-byte records. At 10:03 the value 0x012C has its top bits clear, so it is 300
        // steps. At 10:06 the value 0x8005 has the top bit set, so it is sleep with value 5.
        reply(0xCC, 0xA4, 0, 24, 3, 15, 10, 3, 0x01, 0x2C, 0, 24, 3, 15, 10, 6, 0x80, 0x05);
        syncEnd();

        List<SportData> steps = StepsDB.getInStance(context).querySportData();
        assertEquals(1, steps.size());
        assertEquals(T_1003, steps.get(0).getTime());
        assertEquals(300, steps.get(0).getSteps());
        List<SleepData> sleeps = SleepsDB.getInStance(context).querySleepDatas();
        assertEquals(1, sleeps.size());
        assertEquals(T_1006, sleeps.get(0).getTime());
        assertEquals(5, sleeps.get(0).getSleepData());
    }

    @Test
    public void readyRecordsZeroValuesOldDatesAndBadFrameLengthsAreDropped() {
        // The first record's value 0xC005 marks a ready record, and the second record's value is
        // 0x0000; neither may become a row.
        reply(0xCC, 0xA4, 0, 24, 3, 15, 10, 9, 0xC0, 0x05, 0, 24, 3, 15, 10, 12, 0x00, 0x00);
        // A lone record dated 14-01-01 00:00 holding 0x0100 = 256 steps, which must be dropped for
        // its age.
        reply(0xCC, 0xA4, 0, 14, 1, 1, 0, 0, 0x01, 0x00);
        // Nine body bytes is not a whole number of 8-byte records, so even the well-formed 300
        // steps at 10:03 must not be stored.
        reply(0xCC, 0xA4, 0, 24, 3, 15, 10, 3, 0x01, 0x2C, 0);
        syncEnd();

        // With nothing stored, both queries give null rather than an empty list.
        assertNull(StepsDB.getInStance(context).querySportData());
        assertNull(SleepsDB.getInStance(context).querySleepDatas());
    }

    @Test
    public void totalStepsAnsweredInAnHoursLastSlotKeepTheCurrentSlot() {
        List<List<SportData>> saved = new ArrayList<>();
        HandleMessageUtils.getInstance().setOnSyncDataListener(new OnSyncDataListener() {
            public void onSyncResult(int resultCode) {}
            public void onSyncProgress(int progress) {}
            public void onSaveData(int total, List<SportData> sport, List<SleepData> sleep) {
                saved.add(sport);
            }
        });
        LockUtils.setGetDataFromDeviceEnable(false); // not the first sync since connecting: this answer ends it
        reply(0xCC, 0x82, 9, 'V', '0', '0', '.', '0', '0', '.', '4', '5'); // firmware V00.00.45
        // the day's 100 steps, then the current slot as of 10:59: it ends at 11:00
        reply(0xCC, 0x8A, 11, 0, 0, 0, 100, 24, 3, 15, 10, 59, 0x00, 0x64);

        // Exactly one onSaveData call is expected for the whole exchange.
        assertEquals(1, saved.size());
        assertNotNull("the slot ending 11:00 was dropped", saved.get(0));
        // 10:03 plus 57 minutes is 11:00: the slot reported at 10:59 is saved under the time it
        // ends.
        assertEquals(T_1003 + 57 * 60000L, saved.get(0).get(0).getTime());
        assertEquals(100, saved.get(0).get(0).getSteps());
    }

    @Test
    public void aLaterRecordForTheSameTimeReplacesTheRow() {
        reply(0xCC, 0xA4, 0, 24, 3, 15, 10, 3, 0x01, 0x2C);
        syncEnd();
        // The same 10:03 time, now with 0x0190 = 400 steps; one row must remain, holding the later
        // value.
        reply(0xCC, 0xA4, 0, 24, 3, 15, 10, 3, 0x01, 0x90);
        syncEnd();

        List<SportData> steps = StepsDB.getInStance(context).querySportData();
        assertEquals(1, steps.size());
        assertEquals(400, steps.get(0).getSteps());
    }
}
