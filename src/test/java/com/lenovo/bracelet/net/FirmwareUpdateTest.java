/*
 * Checks the band's firmware update check against BraceletServer. Each test publishes a Bluetooth
 * ("ble") or MCU ("st") release into ServerStore. It then starts a check in one of three ways: a
 * connectivity broadcast, Test2's list row, or About's firmware item. Each waits for the update
 * dialog, then checks its version, size and notes and the version the app stored. setUp empties
 * the published firmware folders and binds a band. tearDown stops the band session.
 */
package com.lenovo.bracelet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.Test2;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.bracelet.stub.ServerStore;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.api.AboutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Properties;

/**
 * The band's update check against the stand-in server, which offers newer releases than the
 * connected stand-in band runs (V0.3.0, V00.00.45): automatic after a network change (WifiMonitor,
 * VersionCheckTask), from the test screen Test2, and manual from About's firmware item
 * (FirewareChecker). Each downloads the file, checks its MD5 and offers the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private MainActivity main;

    @Before
    public void band() throws Exception {
        File firmware = new File(ServerStore.dataDir(), "firmware");
        for (String kind : new String[] {"ble", "st"}) {
            File[] files = new File(firmware, kind).listFiles();
            // listFiles returns null when a folder does not exist yet, and the loop then skips it.
            // Deleting earlier releases keeps each test's version the newest.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // The check is one object for the process; it keeps the preferences of the first app it ran in.
        ReflectionHelpers.setField(WifiMonitor.r2, "sharedPreferences", null);
        BandSession.start();
        BandSession.bind();
        // MainActivity is created after bind, and the Bluetooth and MCU versions checked below are
        // what the bound band reports.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    private static void publish(String kind, String version) throws Exception {
        Properties note = new Properties();
        note.setProperty("newadd", "step goal reminder");
        // The image is "ble image" or "st image" in UTF-8, nine or eight bytes, which the dialog
        // shows as 1KB.
        ServerStore.publishFirmware(kind, version, (kind + " image").getBytes("utf-8"), note);
    }

    private static AlertDialog updateDialog() throws Exception {
        ServerSession.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog counts only once it is showing and holds version_id_content, so any other
            // dialog is passed over.
            return d != null && d.isShowing() && d.findViewById(R.id.version_id_content) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started of this class. */
    private static Intent started(Class<?> activity) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drops starts of other classes. If none match, started becomes null and the loop throws.
        while (!activity.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog offers the Bluetooth update, its file downloaded and checked, with its size and notes. */
    private AlertDialog assertOffered() throws Exception {
        AlertDialog dialog = updateDialog();
        // The version text is the MCU version, then "B", then the Bluetooth version without its V.
        // Here it ends with B0.4.0.
        assertTrue(text(dialog, R.id.version_id_content).endsWith("B0.4.0"));
        assertEquals("V0.4.0", AppUtils.getLocalLastVersion(main, NetRequest.VersionType.BT_VERISON));
        assertEquals("1KB", text(dialog, R.id.version_size_content));
        assertTrue(text(dialog, R.id.update_reason_content).contains("step goal reminder"));
        return dialog;
    }

    @Test
    public void automaticAfterNetworkChange() throws Exception {
        publish("ble", "V0.4.0");
        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 36 s of session time lets the check that WifiMonitor schedules on the broadcast run,
        // download the file and check its MD5.
        BandSession.idle(36000);
        assertOffered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog starts BleSwUpdate.
        started(BleSwUpdate.class);
    }

    /** The test screen's MCU row runs the check with no network change seen since the start. */
    @Test
    public void testScreenRow() throws Exception {
        publish("st", "V00.00.50");
        // Clears the context WifiMonitor kept, so the row's check runs as if no network change had
        // been seen.
        WifiMonitor.mContext = null;
        // Position 1 of Test2's list is the MCU row.
        Robolectric.buildActivity(Test2.class).setup().get().getListView().performItemClick(null, 1, 1);
        AlertDialog dialog = updateDialog();
        // The new MCU version V00.00.50 comes first, then B and the band's Bluetooth 0.3.0.
        assertEquals("V00.00.50B0.3.0", text(dialog, R.id.version_id_content));
        assertEquals("V00.00.50", AppUtils.getLocalLastVersion(main, NetRequest.VersionType.DEVICE_VERSION));
        assertEquals("1KB", text(dialog, R.id.version_size_content));
        assertTrue(text(dialog, R.id.update_reason_content).contains("step goal reminder"));
    }

    @Test
    public void manualFromAbout() throws Exception {
        publish("ble", "V0.4.0");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        // Drawer position 6 opens LenovoAboutActivity, and the page is built from the Intent it
        // started.
        LenovoAboutActivity page = Robolectric.buildActivity(LenovoAboutActivity.class, started(LenovoAboutActivity.class)).setup().get();
        page.findViewById(R.id.tivNewFirmwareVersionCheck).performClick();
        assertOffered().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the update finishes the About page, and AboutManager.aboutActivity still
        // refers to it.
        assertTrue(page.isFinishing());
        assertEquals(page, AboutManager.aboutActivity);
        // a later check finds a newer release: the dialog shows its version, size and notes
        Properties note = new Properties();
        note.setProperty("newadd", "sleep reminder");
        // 2500 bytes shows as 3KB. 2500 / 1024 ≈ 2.44, and both this and the 1KB for nine bytes
        // fit rounding up to whole KB.
        ServerStore.publishFirmware("ble", "V0.5.0", new byte[2500], note);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        page = Robolectric.buildActivity(LenovoAboutActivity.class, started(LenovoAboutActivity.class)).setup().get();
        page.findViewById(R.id.tivNewFirmwareVersionCheck).performClick();
        AlertDialog dialog = updateDialog();
        // The MCU part is the band's unchanged V00.00.45, and the Bluetooth part is the newly
        // published 0.5.0.
        assertEquals("V00.00.45B0.5.0", text(dialog, R.id.version_id_content));
        assertEquals("3KB", text(dialog, R.id.version_size_content));
        assertTrue(text(dialog, R.id.update_reason_content).contains("sleep reminder"));
    }
}
