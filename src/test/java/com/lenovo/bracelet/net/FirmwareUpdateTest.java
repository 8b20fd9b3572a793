package com.lenovo.bracelet.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BandSession;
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

import java.io.File;
import java.util.Properties;

/**
 * The band's update check against the stand-in server, which offers newer Bluetooth and firmware
 * releases than the connected stand-in band runs (V0.3.0, V00.00.45): automatic after a network
 * change (WifiMonitor, VersionCheckTask) and manual from About's firmware item (FirewareChecker).
 * Both download the Bluetooth file first, check its MD5 and offer the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private MainActivity main;

    @Before
    public void bandAndReleases() throws Exception {
        File firmware = new File(ServerStore.dataDir(), "firmware");
        for (String kind : new String[] {"ble", "st"}) {
            File[] files = new File(firmware, kind).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        Properties note = new Properties();
        note.setProperty("newadd", "step goal reminder");
        ServerStore.publishFirmware("ble", "V0.4.0", "ble image".getBytes("utf-8"), note);
        ServerStore.publishFirmware("st", "V00.00.50", "st image".getBytes("utf-8"), note);
        BandSession.start();
        BandSession.bind();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    private static AlertDialog updateDialog() throws Exception {
        ServerSession.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.version_id_content) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog offers the Bluetooth update first, its file downloaded and checked. */
    private void assertOffered() throws Exception {
        AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.version_id_content)).getText().toString().endsWith("B0.4.0"));
        assertEquals("V0.4.0", AppUtils.getLocalLastVersion(main, NetRequest.VersionType.BT_VERISON));
    }

    @Test
    public void automaticAfterNetworkChange() throws Exception {
        VBApp.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BandSession.idle(36000);
        assertOffered();
        ServerSession.until(() -> AppUtils.getLocalLastVersion(main, NetRequest.VersionType.DEVICE_VERSION) != null);
        assertEquals("V00.00.50", AppUtils.getLocalLastVersion(main, NetRequest.VersionType.DEVICE_VERSION));
    }

    @Test
    public void manualFromAbout() throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!LenovoAboutActivity.class.getName().equals(about.getComponent().getClassName())) {
            about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        LenovoAboutActivity page = Robolectric.buildActivity(LenovoAboutActivity.class, about).setup().get();
        page.findViewById(R.id.tivNewFirmwareVersionCheck).performClick();
        assertOffered();
        assertTrue(page.isFinishing());
        assertEquals(page, AboutManager.aboutActivity);
    }
}
