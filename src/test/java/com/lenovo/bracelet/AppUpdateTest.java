/*
 * Runs the app's whole update flow in Robolectric against a local update server that publishes a
 * version code, a name, notes and package bytes. Each test starts MainActivity, drains the main
 * looper and then polls with ServerSession.until for a visible result: a notification, a toast, a
 * started activity or a stored check time. Cases covered include the install path with a download
 * that resumes after a cut, the "latest version" toast, the "don't remind" choice, no network, a
 * server error, and the checks started on Wi-Fi connect and by the daily alarm. Static SDK state
 * is cleared in tearDown, so the tests can run in any order.
 */
package com.lenovo.bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.UpdateSession;
import com.lenovo.lenovoabout.update.NotificationId;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.UpdateStatus;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.stub.UpdateServer;

import java.io.InputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * App update from the app's start against the stand-in update server: MainActivity's check, the
 * new-version notification, dialog, download and install; the latest-version toast; the checks on
 * Wi-Fi connected and by the daily alarm that the app's About configuration sets up; no network and
 * a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Gives each test a fresh directory, handed to UpdateSession.start as its data root, so stored
     * update state does not carry over between tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;
    private NotificationManager nm;
    /**
     * The published package content; the install test reads the installer's URI back and compares
     * it byte for byte with this array.
     */
    private final byte[] apk = "bracelet 1.1".getBytes();

    @Before
    public void setUp() throws Exception {
        BandSession.start();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UpdateSession.start(app, data.getRoot());
    }

    @After
    public void tearDown() {
        SUSSetting.finishAllAffair();
        // The cut setting is a system property, so it would otherwise carry over into later tests
        // in the same JVM.
        System.clearProperty(UpdateServer.CUT);
        BandSession.stop();
    }

    private Notification newVersion() {
        // Null while no new-version notification has been posted for the app's own package.
        return shadowOf(nm).getNotification(NotificationId.getInstance().getNewVersionNotificationId(app.getPackageName()));
    }

    private void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startFindsTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        // the first transfer breaks off after 4 bytes; the download resumes from there
        System.setProperty(UpdateServer.CUT, "4");
        // The version-code cases rely on 50 counting as newer and 49 not, as the next test's
        // latest-version toast shows.
        UpdateServer.publish(app.getPackageName(), 50, "1.1(beta)", "Sleep chart fixed", "all", "bracelet-1.1.apk", apk);

        start();
        // Runs the main-looper work due in the next five seconds, including the delayed check that
        // starting the activity sets off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ServerSession.until(() -> newVersion() != null));
        // The notification's content intent is the one that opens LenovoUpdateInfoActivity, and
        // the test reuses it to open the dialog.
        Intent open = shadowOf(newVersion().contentIntent).getSavedIntent();
        assertEquals(50, new UpdatePrefHelper(app).getLastUpdateInfo().getVersionCode());

        Robolectric.buildActivity(LenovoUpdateInfoActivity.class, open).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int progressId = NotificationId.getInstance().getDownloadProgressNotificationId(app.getPackageName());
        assertNotNull(shadowOf(nm).getNotification(progressId));

        Intent[] install = new Intent[1];
        // Each round takes one started activity and keeps it only if it is an ACTION_VIEW; the
        // single-element array lets the lambda, which may capture only effectively final
        // variables, pass the result out.
        assertTrue(ServerSession.until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        }));
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the whole file through the content URI shows that the download resumed after the
        // 4-byte cut and that the installer gets the complete file.
        try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // Once the install intent has been sent, the download-progress notification must be gone.
        assertNull(shadowOf(nm).getNotification(progressId));
    }

    @Test
    public void startWithNoNewerVersionOnlyToasts() throws Exception {
        UpdateServer.publish(app.getPackageName(), 49, "1.0", "", "all", "bracelet-1.0.apk", apk);

        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ServerSession.until(() -> app.getString(R.string.SUS_MSG_LATESTVERSION)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertNull(newVersion());
    }

    @Test
    public void dontRemindKeepsLaterStartsQuietAboutThatVersion() throws Exception {
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "", "all", "bracelet-1.1.apk", apk);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ServerSession.until(() -> newVersion() != null));
        Robolectric.buildActivity(LenovoUpdateInfoActivity.class, shadowOf(newVersion().contentIntent).getSavedIntent()).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbNewVersionPrompt)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the activities started by the first run, so the loop below sees only those
        // started by the second.
        shadowOf(app).clearNextStartedActivities();

        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No notification is the expected outcome here, so the test waits for the check itself to
        // end before asserting that nothing was shown.
        assertTrue(ServerSession.until(() -> !UpdateStatus.getInstance(app.getPackageName()).isCheckingUpdate()));
        assertNull(newVersion());
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(LenovoUpdateInfoActivity.class.getName()));
        }
    }

    @Test
    public void startWithoutNetworkOrWithAServerErrorToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees "no network", which must give the
        // network-unavailable toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ServerSession.until(() -> app.getString(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE)
                .equals(ShadowToast.getTextOfLatestToast())));

        UpdateSession.wifi(app);
        // The entry is deleted right after it is published, so the next check must end in the
        // update-exception toast rather than in a notification.
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "", "all", "bracelet-1.1.apk", apk).delete();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ServerSession.until(() -> app.getString(R.string.SUS_MSG_UPDATE_EXCEPTION)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertNull(newVersion());
    }

    @Test
    public void wifiConnectedChecksOnceADay() throws Exception {
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "", "all", "bracelet-1.1.apk", apk);
        start();
        UpdateSession.wifi(app);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ServerSession.until(() -> newVersion() != null));
        // The second connectivity broadcast must leave the stored check time as it was, since a
        // check has already run that day.
        long checked = new UpdatePrefHelper(app).getLastCheckTime();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, new UpdatePrefHelper(app).getLastCheckTime());
    }

    @Test
    public void dailyAlarmChecksOnlyOnWifi() throws Exception {
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "", "all", "bracelet-1.1.apk", apk);
        start();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(am).getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            // Picks the scheduled alarm by its action and requires it to repeat once a day.
            if ("android.intent.action.START_SUS_Update".equals(fired.getAction())) {
                assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
                alarm = fired;
            }
        }

        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Fired while not on Wi-Fi, the alarm must not check, so the stored check time stays 0.
        assertEquals(0, new UpdatePrefHelper(app).getLastCheckTime());

        UpdateSession.wifi(app);
        app.sendBroadcast(alarm);
        assertTrue(ServerSession.until(() -> newVersion() != null));
    }
}
