/*
 * Tests of the update SDK's flow, started through SGUpdateManager.Update, ForceUpdate and
 * SUS.testSUSServer against an update server that publishes a 64 KiB package in setUp. The SDK
 * listener records each event type and message in lists safe to use across threads, since
 * callbacks come from SDK threads while the test polls. started waits for the activity the SDK
 * launches and takes it from the queue, and answerPrompt builds the prompt from that intent and
 * presses a button. progressScreen arranges a broken first transfer and opens the SDK's progress
 * screen for the download tests.
 */
package com.lenovo.susmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.lenovoabout.UpdateSession;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.control.SUSNotificationActivity;
import com.lenovo.lps.sus.control.SUSPromptActivity;
import com.lenovo.lps.sus.stub.UpdateServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update SDK's own flow from its public call against the stand-in update server: query, prompt,
 * confirm or cancel, download with its progress notification, install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SGUpdateManagerTest {
    /**
     * A new folder for each test, handed to UpdateSession.start so that each test has its own SDK
     * data.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Events and messages are added in pairs, so the same index links a message to its event.
     */
    private final List<EventType> events = new CopyOnWriteArrayList<EventType>();
    private final List<String> messages = new CopyOnWriteArrayList<String>();
    private Application app;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpdateSession.start(app, data.getRoot());
        // The listener may be called from SDK threads, hence the copy-on-write lists.
        SUS.setSUSListener((type, msg, obj, id) -> {
            messages.add(msg);
            events.add(type);
        });
        // The progress notification must be enabled; progressScreen opens the SDK screen through
        // it.
        SUS.setNotificationProgressDisableFlag(false);
        apk = new byte[64 * 1024];
        // Fills the package with a non-uniform byte pattern, which the download and install checks
        // compare byte for byte.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "Fixes", "all", "bracelet.apk", apk);
    }

    @After
    public void tearDown() {
        // Ends the SDK's work and clears the cut property so a later test gets whole transfers.
        SUSSetting.finishAllAffair();
        System.clearProperty(UpdateServer.CUT);
    }

    private Intent started(String what) throws Exception {
        // Looks only at the head of the started-activity queue and matches it by action or by
        // component class name; assertTrue fails if the wait gives up.
        assertTrue(ServerSession.until(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && (what.equals(next.getAction())
                    || next.getComponent() != null && what.equals(next.getComponent().getClassName()));
        }));
        // Takes the matched intent off the queue, so the next call waits for a new launch.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the prompt the SDK started and presses a button; returns the closed prompt. */
    private ActivityController<SUSPromptActivity> answerPrompt(int button, boolean dontRemind) throws Exception {
        ActivityController<SUSPromptActivity> prompt = Robolectric
                .buildActivity(SUSPromptActivity.class, started(SUSPromptActivity.class.getName())).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dontRemind) {
            // The don't-remind box is found by its place: the second child of the first child in
            // the dialog's custom panel.
            LinearLayout content = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            ((CheckBox) content.getChildAt(1)).setChecked(true);
        }
        dialog.getButton(button).performClick();
        // Runs the work the click posted before the prompt is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.get().isFinishing());
        return prompt.pause().stop().destroy();
    }

    private File downloaded() {
        return new File(SUS.getDownloadPath(), "bracelet.apk");
    }

    @Test
    public void updateConfirmedDownloadsAndInstalls() throws Exception {
        SGUpdateManager.Update(app);
        answerPrompt(DialogInterface.BUTTON_POSITIVE, false);

        // Confirming leads to an install view with the package MIME type, and the content it
        // points to must match the published bytes.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // The file kept in the SDK download path must match too.
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
        assertTrue(events.contains(EventType.SUS_UPDATEPROMPT_USER_CONFIRM));
        assertTrue(events.contains(EventType.SUS_DOWNLOADCOMPLETE));
    }

    @Test
    public void cancelAtThePromptDownloadsNothing() throws Exception {
        SGUpdateManager.Update(app);
        answerPrompt(DialogInterface.BUTTON_NEGATIVE, false);

        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_UPDATEPROMPT_USER_CANCEL)));
        assertFalse(events.contains(EventType.SUS_DOWNLOADSTART));
        // Cancelling starts no download and leaves no file.
        assertFalse(downloaded().exists());
    }

    @Test
    public void dontRemindSkipsThisVersionUntilForceUpdate() throws Exception {
        UpdateSession.wifi(app);
        SGUpdateManager.Update(app);
        answerPrompt(DialogInterface.BUTTON_NEGATIVE, true);
        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_UPDATEPROMPT_USER_CANCEL)));

        // Clearing the events makes the FINISH wait below see only the second check.
        events.clear();
        SGUpdateManager.Update(app);
        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_FINISH)));
        // After don't-remind, the same version ends its check without starting a prompt.
        assertNull(shadowOf(app).peekNextStartedActivity());

        SGUpdateManager.ForceUpdate(app);
        // ForceUpdate shows the prompt again; started inside answerPrompt fails if it does not.
        answerPrompt(DialogInterface.BUTTON_NEGATIVE, false);
    }

    /**
     * Confirms an update whose first transfer breaks off, and opens the SDK's screen from the
     * progress notification while the download waits to resume; returns the notifications.
     */
    private NotificationManager progressScreen() throws Exception {
        // The server breaks off the first transfer after 20,000 bytes, which leaves the download
        // waiting to resume.
        System.setProperty(UpdateServer.CUT, "20000");
        SGUpdateManager.Update(app);
        answerPrompt(DialogInterface.BUTTON_POSITIVE, false);
        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_DOWNLOADPROGRESS)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is the download progress; its content intent must open
        // SUSNotificationActivity.
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        Intent screen = shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(SUSNotificationActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(SUSNotificationActivity.class, screen).setup();
        return nm;
    }

    @Test
    public void downloadThatStopsResumesFromWhereItStopped() throws Exception {
        NotificationManager nm = progressScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        started(Intent.ACTION_VIEW);
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
        assertFalse(events.contains(EventType.SUS_FAIL_DOWNLOAD_EXCEPTION));
        // The progress notification is gone once the download completes.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void abortFromTheProgressScreenEndsTheDownload() throws Exception {
        NotificationManager nm = progressScreen();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_FINISH)));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Waits 2.5 s of real time, then runs the main looper, so that a late install launch would
        // show up here; none does.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The file stays at the 20,000 bytes received before the cut.
        assertEquals(20000, downloaded().length());
    }

    @Test
    public void serverTestGetsTheStandInsOk() throws Exception {
        SUS.testSUSServer(app);

        assertTrue(ServerSession.until(() -> events.contains(EventType.SUS_TESTSERVER_RESP)));
        // The message stored at the same index as the server-test event must be "SUCCESS".
        assertEquals("SUCCESS", messages.get(events.indexOf(EventType.SUS_TESTSERVER_RESP)));
    }
}
