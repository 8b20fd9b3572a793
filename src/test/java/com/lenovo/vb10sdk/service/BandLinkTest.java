package com.lenovo.vb10sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.db.DBHelper;
import com.lenovo.vb10sdk.scan.BleDeviceScan;
import com.lenovo.vb10sdk.scan.DeviceScan;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.stub.StandInBand;
import com.lenovo.vb10sdk.utils.LockUtils;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.OnSyncDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The band SDK against the stand-in band: scan, connect, and the first sync, read from SQLite and
 * handed to the listener (the SDK then erases its own rows, and the band what it sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandLinkTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private StandInBand band;
    private final List<Integer> states = new ArrayList<>();
    private final int[] synced = {-1, -1};
    private List<SportData> steps;
    private List<SleepData> sleeps;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        context = RuntimeEnvironment.getApplication();
        if (VB10Service.getServiceReference() != null) {
            VB10Service.getServiceReference().onDestroy();
        }
        XwConnection.setConnectionState(0);
        LockUtils.setInOtaMode(false);
        DBHelper.clear();
        band = BandRadio.install();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scanConnectAndSyncIntoSQLite() {
        long now = System.currentTimeMillis();
        band.addSteps(now - 3600000L, 300);
        for (int i = 0; i < 40; i++) {
            band.addSleep(now - 8 * 3600000L + i * 180000L, i / 10 % 2 == 0 ? 20 : 5);
        }
        final List<BluetoothDevice> found = new ArrayList<>();
        BleDeviceScan scan = new BleDeviceScan(context, BleDeviceScan.NORMAL_NAME);
        assertTrue(scan.isBluetoothValid());
        scan.scanDevice(new DeviceScan.IScanListener() {
            public void OnScanNoDevice() {}
            public void OnScanEnd() {}
            public void OnScanNewDevice(BluetoothDevice device, String name, int rssi) { found.add(device); }
            public void OnScanning() {}
            public void OnStopScanByHuman() {}
        });
        idle(500);
        scan.stopScanDevice();
        assertEquals(BandRadio.ADDRESS, found.get(0).getAddress());

        VB10HealthManager manager = new VB10HealthManager(context, "1.0", "token");
        manager.register(new IHealthDeviceCallback() {
            public void onResponse(int type, byte[] message) {}
            public void onErrorHappen(int code, String what) {}
            public void onDeviceConnectionStateChanged(int state) { states.add(state); }
        });
        manager.setOnSyncDataListener(new OnSyncDataListener() {
            public void onSyncResult(int result) { synced[0] = result; }
            public void onSyncProgress(int progress) {}
            public void onSaveData(int total, List<SportData> sports, List<SleepData> sleepRows) {
                synced[1] = total;
                steps = sports;
                sleeps = sleepRows;
            }
        });
        manager.connect(found.get(0));
        idle(5000);

        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));
        assertEquals(0, synced[0]);
        assertEquals(300, synced[1]);
        assertEquals(1, steps.size());
        assertEquals(300, steps.get(0).getSteps());
        assertEquals((now - 3600000L) / 180000 * 180000 + 180000, steps.get(0).getTime());
        assertEquals(30, sleeps.size());
        assertEquals(20, sleeps.get(0).getSleepData());
        assertEquals(0, band.unsyncedSlots());
    }
}
