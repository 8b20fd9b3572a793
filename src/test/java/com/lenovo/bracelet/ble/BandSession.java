/*
 * Resets the app and SDK statics, installs a fresh band in range and starts BleService. It then
 * offers the steps tests share: looper idling, call-state broadcasts, and BleActivity's scan, pick
 * and bind. start() must run before any other helper in a test and stop() after it. start()
 * changes the JVM's default time zone, and stop() puts back the zone captured when the class
 * loaded.
 */
package com.lenovo.bracelet.ble;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.fragment.HomeFragment;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.db.DBHelper;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.stub.StandInBand;
import com.lenovo.vb10sdk.utils.LockUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;

/**
 * Test helper: the app's band side as the start leaves it for the default user (BleService
 * running, the local server up), with a new stand-in band in range. Clock in UTC+8, the band's and the SDK's time zone.
 * The app and SDK keep their state in statics, which outlive a test: start() clears them first.
 */
public final class BandSession {
    /**
     * Captured when the class is first loaded, before start() replaces the default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /** The caller of the call tests. */
    public static final String NUMBER = "13912345678";

    public static StandInBand start() throws Exception {
        // Set first, so every date the app and SDK compute during the reset and the bind falls in
        // this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        BraceletServer.start();
        // Destroys the SDK service an earlier test left running before its manager reference is
        // cleared.
        if (VB10Service.getServiceReference() != null) {
            VB10Service.getServiceReference().onDestroy();
        }
        ReflectionHelpers.setStaticField(BleService.class, "vbManager", null);
        // A chained assignment that clears all three flags at once.
        BleService.mScanning = BleService.mConnecting = BleService.requestBind = false;
        XwConnection.setConnectionState(0);
        LockUtils.setInOtaMode(false);
        LockUtils.setSynEnable(true);
        DBHelper.clear();
        BrandDB.reset();
        DeviceStatus.reset();
        HomeFragment.isRefreshing = false;
        MainActivity.mMainActivity = null;
        BraceletUtils.lastTrigRefreshTime = 0;
        // No signed-in user id. Tests that need the band's owner set one themselves before
        // binding.
        BraceletUtils.userid = null;
        BraceletUtils.lenovoid = UserFiled.sp_default_user;
        BleReceiver.LastReConnTime = 0;
        // The new band is installed before BleService is created and started.
        StandInBand band = BandRadio.install();
        Robolectric.buildService(BleService.class).create().startCommand(0, 1);
        return band;
    }

    public static void stop() {
        TimeZone.setDefault(ZONE);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The phone's call state changes, for a call from NUMBER, as Android broadcasts it. */
    public static void callState(int state) {
        Context context = VBApp.appContext;
        // The call state is set before the broadcast, so any receiver that reads TelephonyManager
        // sees the new state. The 500 ms of idling then lets those receivers, and what they send
        // to the band, run.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", NUMBER));
        idle(500);
    }

    /** BleActivity as the app opens it: it scans for the scan timeout and lists what it heard. */
    public static BleActivity scan() {
        BleActivity activity = Robolectric.buildActivity(BleActivity.class).setup().get();
        // Idles 100 ms past BleService.SACN_TIMEOUT, so the scan has ended and its results are
        // listed.
        idle(BleService.SACN_TIMEOUT + 100);
        return activity;
    }

    /** Taps the first band in BleActivity's list of what it heard. */
    public static void pick(BleActivity activity) {
        ((ListView) activity.findViewById(R.id.ble_result_lv)).performItemClick(null, 0, 0);
    }

    /** Scan, pick the first band listed, connect; the band's first answers have come in. */
    public static BleActivity bind() {
        BleActivity activity = scan();
        pick(activity);
        // Three seconds cover the connect and the band's first answers. Callers read the link
        // state straight after.
        idle(3000);
        return activity;
    }
}
