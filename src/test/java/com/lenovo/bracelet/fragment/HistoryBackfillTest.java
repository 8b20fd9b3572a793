/*
 * Checks that HistoryActivity loads history the phone lacks from BraceletServer. The test uploads
 * one day's step detail and one day's sleep detail for a signed-in user. It then opens
 * HistoryActivity twice, first on the step chart and then, with the home fragment's index set to
 * 1, on the sleep chart. Each time it waits for the matching lastSync preference to appear, which
 * shows that the backfill ran. Finally it reads the values back from BrandDB by their slot's
 * timestamp.
 */
package com.lenovo.bracelet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.util.LongSparseArray;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.TimeUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * HistoryActivity's step and sleep charts fill the phone's empty history with the days the
 * stand-in server holds for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryBackfillTest {

    @BeforeClass
    public static void server() throws Exception {
        // One server serves the whole class. Each test signs in again, because signedOut clears
        // the static token and lenovoid after every test.
        BraceletServer.start();
    }

    @After
    public void signedOut() {
        BraceletUtils.token = null;
        BraceletUtils.lenovoid = null;
    }

    /** A day's detail as the app uploads it: 480 three-minute slots, one of them set. */
    private static String detail(int slot, int value) {
        // 480 slots of 180000 ms make up one day.
        int[] slots = new int[480];
        slots[slot] = value;
        String text = Arrays.toString(slots);
        // Arrays.toString gives "[0, 0, ...]". Cutting off the first and last characters leaves a
        // comma-and-space separated list, for example "0, ..., 120, ..., 0" when slot 200 holds
        // 120.
        return text.substring(1, text.length() - 1);
    }

    @Test
    public void chartsBackfillFromServer() throws Exception {
        BraceletUtils.lenovoid = "cai";
        ServerSession.signIn("id-of-cai");
        // Three days back. The day tag and its start time in milliseconds are both derived from
        // this, so slot offsets can be added to day.
        String tag = TimeTools.getDayTag(System.currentTimeMillis() - 3 * 86400000L);
        long day = TimeTools.getTimeMillisByDayTag(tag);
        String date = TimeUtils.sdf_ymd.format(day);
        ServerSession.answer(l -> NetRequest.uploadSportDetail(VBApp.appContext, date, detail(200, 120), l));
        ServerSession.answer(l -> NetRequest.uploadSleepDetail(VBApp.appContext, date, detail(10, 2), l));
        BrandDB db = BrandDB.getInstance(VBApp.appContext);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(HistoryActivity.class).setup();
        // Polls until the step backfill records its last synced day. Querying before that could
        // find no rows.
        ServerSession.until(() -> UserData.get(UserFiled.lastSyncStepHistoryDay, null) != null);
        LongSparseArray<Integer> steps = db.queryStepDayTimePart(tag);
        assertNotNull(steps);
        // Slot 200 is 200 × 180000 ms = 10 hours after the day's start, and that is the key the
        // uploaded value 120 is stored under.
        assertEquals(120, (int) steps.get(day + 200 * 180000L));

        // Index 1 is the sleep page. The second HistoryActivity opens on the sleep chart and
        // backfills sleep detail.
        main.mHomeFragment.index = 1;
        Robolectric.buildActivity(HistoryActivity.class).setup();
        ServerSession.until(() -> UserData.get(UserFiled.lastSyncSleepHistoryDay, null) != null);
        // Slot 10 is 30 minutes after the day's start, and holds the uploaded 2.
        assertEquals(2, (int) db.querySleepDetailByTag(tag).get(day + 10 * 180000L));
    }
}
