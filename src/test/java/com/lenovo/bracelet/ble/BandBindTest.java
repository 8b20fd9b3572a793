/*
 * Each test starts from BandSession.start() and ends with tearDown putting back the default time
 * zone. In between, the tests drive BleActivity, MainActivity and SettingsActivity as a user
 * would. They idle the main looper so scans, connects and the band's answers complete. Results are
 * read from the band, from XwConnection's state and from the stored UserData. State 3 is what
 * every successful link reaches here, and 0 is what a lost one falls to.
 */
package com.lenovo.bracelet.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.fragment.SettingsActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.stub.StandInBand;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Binding the stand-in band from BleActivity, skipping it, reconnecting and unbinding, what the app
 * pushes once connected, and the binding's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    @Test
    public void scanAndBind() {
        // Set before binding, so the battery read on connect has a known value to return.
        band.setBattery(57);
        // the user's own height and weight, in the default English locale's units: 6 ft 1 in, 160 lb
        UserData.put(VBApp.appContext, UserFiled.en_height_foot, "6");
        UserData.put(VBApp.appContext, UserFiled.en_height_inch, "1");
        UserData.put(VBApp.appContext, UserFiled.en_weight_pound, "160");
        BleActivity activity = BandSession.bind();
        assertEquals(3, XwConnection.getConnectionState());
        assertTrue(band.isLinked());
        assertEquals(BandRadio.ADDRESS, UserData.get(VBApp.appContext, UserFiled.bandMac, null));
        assertTrue(activity.isFinishing());
        // the connect is tracked by the analytics
        List<AnalyticsTracker.Event> events = AnalyticsTracker.getInstance().getEvents();
        // Takes the last event logged, so the connect must be the final tracked event after
        // bind().
        AnalyticsTracker.Event connected = events.get(events.size() - 1);
        assertEquals("ConnectedInfo1", connected.category);
        assertEquals(BandRadio.ADDRESS, connected.extras.getExtras().get("SGDeviceID"));
        // on connect the app pushes user info, goal and anti-lost, and reads the battery
        assertArrayEquals(new int[] {185, 73}, band.userInfo());
        assertEquals(8000, band.goal()[0]);
        assertTrue(band.antiLost() >= 0);
        assertEquals(57, BleService.getInstance().vbBatteryLevel);
    }

    @Test
    public void skipBinding() {
        BleActivity activity = BandSession.scan();
        // ble_control skips binding. The screen closes and setBind is stored as "true", even
        // though the band never links.
        activity.findViewById(R.id.ble_control).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("true", UserData.get(VBApp.appContext, UserFiled.setBind, null));
        assertFalse(band.isLinked());
    }

    @Test
    public void reconnectFromHomePage() {
        BandSession.bind();
        // Out of range, the link drops to state 0 within one second of looper time.
        band.setInRange(false);
        BandSession.idle(1000);
        assertEquals(0, XwConnection.getConnectionState());
        band.setInRange(true);
        // Back in range, opening MainActivity again starts the reconnect, which completes within
        // six seconds.
        Robolectric.buildActivity(MainActivity.class).setup();
        BandSession.idle(6000);
        assertEquals(3, XwConnection.getConnectionState());
        assertTrue(band.isLinked());
    }

    @Test
    public void unbindInSettings() {
        BraceletUtils.userid = "10086000001";
        BandSession.bind();
        // The band keeps the first nine characters of the user id as its owner: "10086000001"
        // gives "100860000".
        assertEquals("100860000", band.owner());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.setting_lv);
        // Row 4 of the settings list is the unbind entry. Its confirm dialog must be accepted
        // before anything reaches the band.
        list.performItemClick(null, 4, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandSession.idle(2000);
        assertNull(band.owner());
        assertFalse(band.isLinked());
        // Unbinding clears the band's owner, drops the link and removes bandMac from the stored
        // settings.
        assertNull(UserData.get(VBApp.appContext, UserFiled.bandMac, null));
    }

    @Test
    public void bluetoothOffNoScan() {
        // Bluetooth is disabled before BleActivity opens, so the scan never starts and no device
        // is chosen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BandSession.scan();
        assertFalse(BleService.mScanning);
        assertFalse(band.isLinked());
        assertNull(BleService.getInstance().getBtDevice());
    }

    @Test
    public void noBandFound() {
        band.setInRange(false);
        BleActivity activity = BandSession.scan();
        assertEquals(activity.getString(R.string.no_discover_devices_check_it),
                ((TextView) activity.findViewById(R.id.ble_hint_content)).getText().toString());
    }

    @Test
    public void bandBoundToAnotherUser() {
        BraceletUtils.userid = "10086000001";
        // "20000000002" leaves "200000000" as the owner. Binding as "10086000001" must show the
        // refusal and leave that owner in place.
        band.bindTo("20000000002");
        BleActivity activity = BandSession.bind();
        assertEquals(activity.getString(R.string.band_by_other_user),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(band.isLinked());
        assertEquals("200000000", band.owner());
    }
}
