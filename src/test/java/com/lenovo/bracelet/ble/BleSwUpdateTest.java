/*
 * Drives the BleSwUpdate activity in Robolectric against a simulated band: firmware files with a
 * known head and a stored MD5 are written first, then the screen is run until it reaches a given
 * state. The update helper starts each service the screen requests: OTAService for the MCU, and
 * DfuService for the other requests, which include the BT chip. It can also put the band out of
 * range once progress shows, or replace the first requested service with an error broadcast. Each
 * test then checks the band's version and link, the screen text, and the last row in the upgrade
 * result database.
 */
package com.lenovo.bracelet.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.vb10sdk.db.UpgradeResultDB;
import com.lenovo.vb10sdk.entity.VB10UpgradeResult;
import com.lenovo.vb10sdk.service.OTAService;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import no.nordicsemi.android.dfu.DfuService;

/** Firmware upgrade from BleSwUpdate: the BT chip over the DFU service, the MCU over OTA; the results kept and shown. */
@RunWith(RobolectricTestRunner.class)
public class BleSwUpdateTest {
    private StandInBand band;
    private Context context;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        // Resets the screen's static flags and drops the result database singleton, so each test
        // starts from no state and with an empty database.
        BleSwUpdate.mUpdating = false;
        BleSwUpdate.mUpdateState = -1;
        ReflectionHelpers.setStaticField(UpgradeResultDB.class, "instance", null);
        BandSession.bind();
        context = VBApp.appContext;
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    /**
     * A firmware file as the version check downloads it, named by its version; the stand-in band
     * reads the version from its head.
     */
    private void firmware(String name, int size, boolean goodMd5) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the content the same on every run for a given size.
        new Random(size).nextBytes(data);
        // The head is the file name without its extension plus a NUL; for example, "V0.4.0.hex"
        // writes "V0.4.0\0" into the first 7 bytes, and this is the version the band reads.
        byte[] head = (name.substring(0, name.lastIndexOf('.')) + "\0").getBytes("US-ASCII");
        System.arraycopy(head, 0, data, 0, head.length);
        File file = new File(AppUtils.hexDir(context), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // %032x left-pads the digest with zeros to 32 hex digits, the same form as a stored MD5
        // string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        // A ".hex" file is BT-chip firmware and stores its MD5 under updateBtMd5; any other file
        // is MCU firmware and stores it under updateFwMd5. A bad MD5 replaces the first hex digit
        // with "0".
        boolean bt = name.endsWith(".hex");
        context.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE).edit()
                .putString(bt ? UserFiled.updateBtMd5 : UserFiled.updateFwMd5, goodMd5 ? md5 : "0" + md5.substring(1)).commit();
        AppUtils.btNeedUpdate = bt;
        AppUtils.fwNeedUpdate = !bt;
    }

    /**
     * -1 until the error broadcast has been sent; it also limits the broadcast to the first
     * service that is started.
     */
    private long held = -1;

    private BleSwUpdate update(int state) throws Exception {
        return update(state, false, null);
    }

    /**
     * Runs the phone until the update screen reaches the state; the services it starts run as
     * Android runs them. cut: the band goes out of reach once the bar has moved. error: the first
     * DFU or OTA service started fails with this broadcast instead, and held keeps how long, in
     * ms, the broadcast held the main thread.
     */
    private BleSwUpdate update(int state, boolean cut, Intent error) throws Exception {
        BleSwUpdate screen = Robolectric.buildActivity(BleSwUpdate.class).setup().get();
        ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progress_bar);
        Application app = (Application) context;
        // At most 3000 rounds of a 50-unit band idle and a 20 ms sleep, so a state that is never
        // reached fails the assert below after at least 60 s of sleep.
        for (int i = 0; i < 3000 && BleSwUpdate.mUpdateState != state; i++) {
            if (cut && bar.getProgress() > 0) {
                band.setInRange(false);
            }
            Intent service = shadowOf(app).getNextStartedService();
            // A BleService start is never replaced by the error; the first other service start is
            // replaced by the broadcast and is not run.
            if (service != null && error != null && held < 0
                    && !service.getComponent().getClassName().equals(BleService.class.getName())) {
                long start = System.nanoTime();
                context.sendBroadcast(error, "com.lenovo.vb10.premission");
                shadowOf(Looper.getMainLooper()).idle();
                // nanoTime differences are divided by 1,000,000 to give milliseconds.
                held = (System.nanoTime() - start) / 1000000;
            } else if (service != null) {
                // An OTAService start runs OTAService; every other start is run as DfuService.
                Class<?> c = service.getComponent().getClassName().equals(OTAService.class.getName()) ? OTAService.class : DfuService.class;
                Robolectric.buildService((Class<android.app.Service>) c, service).create().startCommand(0, 1);
            }
            BandSession.idle(50);
            Thread.sleep(20);
        }
        assertEquals(state, BleSwUpdate.mUpdateState);
        return screen;
    }

    private VB10UpgradeResult lastResult() {
        List<VB10UpgradeResult> results = UpgradeResultDB.getInStance(context).queryUpgradeResults();
        // Rows come back in insertion order here, so the last one is the result of this test's
        // upgrade.
        return results.get(results.size() - 1);
    }

    private String shown(BleSwUpdate screen) {
        return ((TextView) screen.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void btChipUpdatedOverDfu() throws Exception {
        firmware("V0.4.0.hex", 3000, true);
        BleSwUpdate screen = update(BleSwUpdate.UpdateSuccess);
        assertTrue(shown(screen).startsWith(screen.getString(R.string.upgrade_complete)));
        // Gives the band time to leave DFU mode and link again before its BT version and link
        // state are checked.
        BandSession.idle(9000);
        assertEquals("0.4.0", band.btVersion());
        assertTrue(band.isLinked());
        // Result "1" marks success; the failure test expects "0".
        assertEquals("1", lastResult().result);
        assertEquals("V0.4.0", lastResult().tagetVersion);
    }

    /**
     * The first DFU attempt ends in link error 133: the band is found still in DFU mode and the
     * update runs again, and the wait before that check leaves the main thread free.
     */
    @Test
    public void btChipUpdatedAfterADfuLinkError() throws Exception {
        firmware("V0.4.0.hex", 3000, true);
        update(BleSwUpdate.UpdateSuccess, false, new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 133));
        // The time the error broadcast held the main thread must stay under a second, so the wait
        // before the DFU-mode check must not block that thread.
        assertTrue(held >= 0 && held < 1000);
        BandSession.idle(9000);
        assertEquals("0.4.0", band.btVersion());
    }

    @Test
    public void mcuUpdatedOverOtaWithItsCrcChecked() throws Exception {
        firmware("V00.00.46.bin", 3000, true);
        BleSwUpdate screen = update(BleSwUpdate.UpdateSuccess);
        assertEquals("V00.00.46", band.stVersion());
        assertTrue(shown(screen).startsWith(screen.getString(R.string.upgrade_complete)));
        assertEquals("1", lastResult().result);
        // Upgrade type "2" marks the MCU-over-OTA path.
        assertEquals("2", lastResult().upgradeType);
    }

    @Test
    public void firmwareWhoseMd5DoesNotMatchIsNotSent() throws Exception {
        firmware("V00.00.46.bin", 3000, false);
        BleSwUpdate screen = Robolectric.buildActivity(BleSwUpdate.class).setup().get();
        // With a bad MD5 the screen finishes as soon as it is set up and shows the expected toast,
        // without starting a transfer.
        assertTrue(screen.isFinishing());
        assertEquals("文件已损坏, 请重新下载!", ShadowToast.getTextOfLatestToast());
        BandSession.idle(3000);
        // After 3000 units of idle time the band must still be in app mode and linked, which shows
        // no firmware was sent.
        assertEquals(StandInBand.Mode.APP, band.mode());
        assertTrue(band.isLinked());
    }

    /** The same for the MCU: its first OTA attempt ends in link error 133. */
    @Test
    public void mcuUpdatedAfterAnOtaLinkError() throws Exception {
        firmware("V00.00.46.bin", 3000, true);
        update(BleSwUpdate.UpdateSuccess, false, new Intent("com.allo.ota.errorcode").putExtra("com.allo.extra.data", 133));
        assertTrue(held >= 0 && held < 1000);
        assertEquals("V00.00.46", band.stVersion());
    }

    @Test
    public void linkLostDuringMcuUpgradeFails() throws Exception {
        // 6000 bytes is twice the other files, so more data remains to send once the bar has first
        // moved and the band is cut off.
        firmware("V00.00.46.bin", 6000, true);
        BleSwUpdate screen = update(BleSwUpdate.UpdateFailed, true, null);
        assertTrue(shown(screen).startsWith(screen.getString(R.string.update_failed)));
        // The band keeps its earlier MCU version, and the failure is recorded as result "0".
        assertEquals("V00.00.45", band.stVersion());
        assertEquals("0", lastResult().result);
    }
}
