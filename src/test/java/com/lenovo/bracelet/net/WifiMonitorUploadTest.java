/*
 * Robolectric tests of the background upload that a connectivity broadcast sets off. Each test
 * signs in by setting lenovoid and calling ServerSession.signIn, and stored flags mark which data
 * is still pending. A test then reads back through NetRequest what the server holds, or waits on
 * ServerSession.until for the upload thread. The server starts once for the class, and the sign-in
 * statics are cleared after every test. The list helper parses a JSON array answer into typed
 * elements.
 */
package com.lenovo.bracelet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.http.base.BaseUrls;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.GoalSetting;
import com.lenovo.bracelet.net.model.HistoryDetail;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.net.model.UserInfoRet;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.lsf.lenovoid.AccountPageActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * WifiMonitor's background upload, on a network change: the user's info and goal, then the
 * phone's step and sleep totals and details by day, kept by the stand-in server and given back;
 * without a network nothing goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorUploadTest {
    /**
     * Milliseconds in a day, 86,400,000.
     */
    private static final long DAY = 86400000L;

    @BeforeClass
    public static void server() throws Exception {
        BraceletServer.start();
    }

    @After
    public void signedOut() {
        BraceletUtils.token = null;
        BraceletUtils.lenovoid = null;
    }

    /**
     * The type token keeps the element type that erasure would lose, so gson builds real T
     * objects, not maps.
     */
    private static <T> List<T> list(BaseHttpRespone answer, TypeToken<List<T>> type) {
        return BraceletUtils.gson.fromJson(answer.getRetstring(), type.getType());
    }

    @Test
    public void uploadsUserDataAndHistory() throws Exception {
        BraceletUtils.lenovoid = "eve";
        ServerSession.signIn("id-of-eve");
        // The pending flags set to "true" are what make the info and goal uploads happen; the test
        // later waits for the info flag to become "false".
        UserData.put(UserFiled.length_unit, "0");
        UserData.put(UserFiled.height, "168");
        UserData.put(UserFiled.goalStep, "9000");
        UserData.put(UserFiled.needUploadUserInfo, "true");
        UserData.put(UserFiled.needUploadGoalInfo, "true");
        // Rounds the time two days back to the start of that day by going through its day tag;
        // every slot timestamp below is an offset from it.
        long day = TimeTools.getTimeMillisByDayTag(TimeTools.getDayTag(System.currentTimeMillis() - 2 * DAY));
        String date = TimeUtils.sdf_ymd.format(day);
        LongSparseArray<Integer> steps = new LongSparseArray<Integer>();
        // Day slots are 3 minutes, or 180,000 ms, so slot 200 is 600 minutes, 10:00. This entry of
        // 40 lies on the day before and must stay out of the checked day's totals.
        steps.append(day - DAY + 200 * 180000L, 40);
        steps.append(day + 200 * 180000L, 120);
        // The checked day's two slots add up to 120 + 80 = 200, the total asserted below.
        steps.append(day + 201 * 180000L, 80);
        LongSparseArray<Integer> sleep = new LongSparseArray<Integer>();
        // a night of 8.5 hours from 22:00, in 3-minute slots
        for (int slot = 440; slot < 440 + 170; slot++) {
            sleep.append(day + slot * 180000L, 2);
        }
        // Both series go into the local database before the broadcast, so the upload finds them
        // there.
        BrandDB.getInstance(VBApp.appContext).insertStepData(steps);
        BrandDB.getInstance(VBApp.appContext).insertSleepData(sleep);

        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the uploads pause half a second after each day's totals, away from the main thread
        long start = System.nanoTime();
        // Advances the looper clock by 19 s; asserting that it took under 1 s of real time shows
        // that no upload pause blocked the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(System.nanoTime() - start < 1000000000L);
        // The upload runs on its own thread: this waits until the info flag is cleared and a sleep
        // detail tag has been stored, taken as the end of the run.
        ServerSession.until(() -> "false".equals(UserData.get(UserFiled.needUploadUserInfo, null))
                && UserData.get("uploadSleepDetailTag", null) != null);

        UserInfoRet user = list(ServerSession.answer(l -> NetRequest.getUserInfo(VBApp.appContext, l)),
                new TypeToken<List<UserInfoRet>>() {}).get(0);
        assertEquals("168", BraceletUtils.gson.fromJson(user.personalSetting, UserInfo.class).height);
        GoalSetting goal = list(ServerSession.answer(l -> NetRequest.getGoalInfo(VBApp.appContext, l)),
                new TypeToken<List<GoalSetting>>() {}).get(0);
        assertEquals(9000, BraceletUtils.gson.fromJson(goal.goalsetting, GoalInfo.class).stepTarget);

        List<Map<String, String>> totals = list(ServerSession.answer(l -> NetRequest.getSportData(VBApp.appContext, date, date, l)),
                new TypeToken<List<Map<String, String>>>() {});
        assertEquals("200", totals.get(0).get("total"));
        HistoryDetail detail = list(ServerSession.answer(l -> NetRequest.getSportDetail(VBApp.appContext, date, date, l)),
                new TypeToken<List<HistoryDetail>>() {}).get(0);
        // The detail is a comma-separated list with one value per slot; index 200 holds the 120
        // stored at 10:00.
        assertEquals("120", detail.detail.split(", ")[200]);
        detail = list(ServerSession.answer(l -> NetRequest.getSleepDetail(VBApp.appContext, date, date, l)),
                new TypeToken<List<HistoryDetail>>() {}).get(0);
        // Sleep slot 440 is 1,320 minutes, 22:00, where the stored value 2 starts.
        assertEquals("2", detail.detail.split(", ")[440]);
        // Sleep totals are fetched with a request built by hand: the sleep module, options "2",
        // the same day as both begin and end, and the current token.
        String sleepTotals = ServerSession.answer(l -> new HttpAsynTask(VBApp.appContext, l).execute(new BaseHttpBody(
                BaseUrls.MODULE_SLEEP, "{\"options\":\"2\",\"datebegin\":\"" + date + "\",\"dateend\":\"" + date + "\"}",
                BraceletUtils.token, null, null, null))).getRetstring();
        // A totaltime of 170 equals the number of sleep slots stored.
        assertTrue(sleepTotals, sleepTotals.contains(date) && sleepTotals.contains("\"totaltime\":\"170\"")
                && sleepTotals.contains("\"reached\":\"1\""));
    }

    /** Signed out on the account page while the upload waits out its delay: the next sign-in's upload still runs. */
    @Test
    public void signOutDuringTheDelayThenSignInUploads() throws Exception {
        // Signs in on the account page by filling its input with "hal" and pressing its first
        // button.
        AccountPageActivity page = Robolectric.buildActivity(AccountPageActivity.class).setup().get();
        ((EditText) page.findViewById(android.R.id.input)).setText("hal");
        page.findViewById(android.R.id.button1).performClick();
        BraceletUtils.lenovoid = "hal";
        ServerSession.signIn("id-of-hal");
        // Starts an upload that first waits out its delay.
        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second account page's first button signs out while that delay is still running.
        Robolectric.buildActivity(AccountPageActivity.class).setup().get().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // the delayed upload runs on its own thread: wait for it
        shadowOf(ReflectionHelpers.<Handler>getStaticField(WifiMonitor.class, "uploadHandler").getLooper()).idle();

        BraceletUtils.lenovoid = "hal";
        ServerSession.signIn("id-of-hal");
        // Marks the info as pending again, so that clearing the flag can only come from the new
        // upload.
        UserData.put(UserFiled.needUploadUserInfo, "true");
        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServerSession.until(() -> "false".equals(UserData.get(UserFiled.needUploadUserInfo, null)));
        // The wait's result is not checked, so this assertion is the test's real check.
        assertEquals("false", UserData.get(UserFiled.needUploadUserInfo, null));
    }

    @Test
    public void noNetworkNoUpload() throws Exception {
        BraceletUtils.lenovoid = "gus";
        ServerSession.signIn("id-of-gus");
        UserData.put(UserFiled.needUploadUserInfo, "true");
        // Clearing the active network makes the upload see no connection at all.
        shadowOf((ConnectivityManager) VBApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The flag stays "true", and the server answers with an empty list for this user.
        assertEquals("true", UserData.get(UserFiled.needUploadUserInfo, null));
        assertEquals("[]", ServerSession.answer(l -> NetRequest.getUserInfo(VBApp.appContext, l)).getRetstring());
    }
}
