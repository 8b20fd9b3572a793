package com.lenovo.lenovoabout;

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
import android.net.NetworkInfo;
import android.os.Looper;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.update.NotificationId;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.stub.UpdateServer;
import com.lenovo.lps.sus.task.SusController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The About library's update jobs against the stand-in update server: the check UpdateManager
 * starts, the new-version notification and dialog, the download with its progress notification and
 * the install; the checks on Wi-Fi connected and by the daily alarm; the error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;
    private String pkg;
    private NotificationManager nm;
    private byte[] apk = "a newer bracelet package".getBytes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.setProperty(UpdateServer.DATA, data.getRoot().getPath());
        SusController.init(app);
        UpdateServer.start(app);
    }

    @After
    public void tearDown() {
        SUSSetting.finishAllAffair();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Notification newVersionNotification() {
        return shadowOf(nm).getNotification(NotificationId.getInstance().getNewVersionNotificationId(pkg));
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    @Test
    public void startCheckNotifiesThenDownloadsAndInstalls() throws Exception {
        UpdateServer.publish(pkg, 2, "1.1(beta)", "Sleep chart fixed", "all", "bracelet-1.1.apk", apk);

        new UpdateManager(app).check(true, true, true);
        await(() -> newVersionNotification() != null);
        Intent open = shadowOf(newVersionNotification().contentIntent).getSavedIntent();
        assertEquals(LenovoUpdateInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, new UpdatePrefHelper(app).getLastUpdateInfo().getVersionCode());

        Robolectric.buildActivity(LenovoUpdateInfoActivity.class, open).setup();
        assertNull(newVersionNotification());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int progressId = NotificationId.getInstance().getDownloadProgressNotificationId(pkg);
        assertNotNull(shadowOf(nm).getNotification(progressId));

        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        File installed = new File(shadowOf(app).getNextStartedActivity().getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        assertNull(shadowOf(nm).getNotification(progressId));
    }

    @Test
    public void noNewerVersionGivesTheLatestVersionToastOnly() throws Exception {
        UpdateServer.publish(pkg, 1, "1.0", "", "all", "bracelet-1.0.apk", apk);

        new UpdateManager(app).check(true, true, true);
        await(() -> app.getString(R.string.SUS_MSG_LATESTVERSION).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(newVersionNotification());
        assertNull(new UpdatePrefHelper(app).getLastUpdateInfo());
    }

    @Test
    public void noNetworkAndServerErrorAreToasted() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new UpdateManager(app).check(true, true, true);
        await(() -> app.getString(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE).equals(ShadowToast.getTextOfLatestToast()));

        wifi(true);
        UpdateServer.publish(pkg, 2, "1.1", "", "all", "bracelet-1.1.apk", apk).delete();
        new UpdateManager(app).check(true, true, true);
        await(() -> app.getString(R.string.SUS_MSG_UPDATE_EXCEPTION).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(newVersionNotification());
    }

    @Test
    public void wifiConnectedChecksOnceADay() throws Exception {
        UpdateServer.publish(pkg, 2, "1.1", "", "all", "bracelet-1.1.apk", apk);
        new AboutConfig(app).edit().autoCheckUpdateOnWiFiConnected(true).commit();
        wifi(true);

        new LenovoNetReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> newVersionNotification() != null);
        long checked = new UpdatePrefHelper(app).getLastCheckTime();
        nm.cancelAll();

        new LenovoNetReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(checked, new UpdatePrefHelper(app).getLastCheckTime());
    }

    @Test
    public void dailyAlarmChecksOnlyOnWifi() throws Exception {
        UpdateServer.publish(pkg, 2, "1.1", "", "all", "bracelet-1.1.apk", apk);
        new AboutConfig(app).edit().autoCheckUpdateByTime(AlarmManager.INTERVAL_DAY).autoCheckUpdateOnlyWiFi(true).commit();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).peekNextScheduledAlarm().interval);
        Intent alarm = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();

        wifi(false);
        new UpdateAlarmReceiver().onReceive(app, alarm);
        assertEquals(0, new UpdatePrefHelper(app).getLastCheckTime());

        wifi(true);
        new UpdateAlarmReceiver().onReceive(app, alarm);
        await(() -> newVersionNotification() != null);
    }
}
