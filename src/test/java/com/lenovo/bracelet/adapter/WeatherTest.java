/*
 * Drives the app's weather push end to end under Robolectric. start() binds the band through
 * stored settings, and MainActivity asks for a location. fix() then sets the shadowed Geocoder's
 * answer and delivers a network fix, and each test waits through ServerSession.until for what the
 * band received. PlaceGeocoder.place is the one piece of state the helper and the shadow share, so
 * the address must be set before the location is simulated. The local bracelet and weather servers
 * start once for the whole class. Weather arrays read type, °F, °C, PM2.5, high and low, the order
 * sendWeatherMessage takes them in.
 */
package com.lenovo.bracelet.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.ble.BleReceiver;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.stub.WeatherServer;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.service.VB10Service;
import com.lenovo.vb10sdk.stub.BandRadio;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Weather and city to the band: the bound band connects, BleService asks MainActivity for the
 * location (message 12), the AMap stand-in takes the network fix and its Geocoder address,
 * AreaPicker finds the area id, and the weather stand-in's answer for that place reaches the band.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.PlaceGeocoder.class)
public class WeatherTest {

    /** The host's geocoder: the address it is given, for any fix. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so it is shared by every test in the run and never reset here. While it is null,
         * getFromLocation answers with an empty list.
         */
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
        }
    }

    private StandInBand band;
    private MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        BraceletServer.start();
        WeatherServer.start();
    }

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is set up, because the location request comes from there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // what a new process would start from: no link, no SDK manager, no recent reconnect
        if (VB10Service.getServiceReference() != null) {
            VB10Service.getServiceReference().onDestroy();
        }
        XwConnection.setConnectionState(0);
        ReflectionHelpers.setStaticField(BleService.class, "vbManager", null);
        ReflectionHelpers.setStaticField(BleService.class, "mConnecting", false);
        ReflectionHelpers.setStaticField(BleReceiver.class, "LastReConnTime", 0L);
        // A fresh band for each test. Its address is the one stored as bandMac below, and setBind
        // is "true", so the service treats it as already bound.
        band = BandRadio.install();
        UserData.put(app, UserFiled.bandMac, BandRadio.ADDRESS);
        UserData.put(app, UserFiled.setBind, "true");
        Robolectric.buildService(BleService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds of looper time for the connect. State 3 is the same connected state
        // BandBindTest checks after a bind.
        idle(5000);
        assertEquals(3, XwConnection.getConnectionState());
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The geocoder's address is set before the fix is simulated, because the app may geocode as
     * soon as the location arrives.
     */
    private void fix(double lat, double lng, String city, String district) {
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setSubLocality(district);
        PlaceGeocoder.place = address;
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Timestamped with the current time rather than left at zero.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void byCityCode() throws Exception {
        fix(39.96, 116.30, "北京市", "海淀区");
        // Waits for the band to hold a weather record instead of idling for a fixed time.
        ServerSession.until(() -> band.weather() != null);
        // haidian in weather.csv: 霾 (type 6), 24 °C (75 °F), PM2.5 110, 29 / 17
        assertArrayEquals(new int[] {6, 75, 24, 110, 29, 17}, band.weather());
        assertEquals("haidian", band.city());
    }

    @Test
    public void unknownCityByCoordinates() throws Exception {
        fix(29.65, 91.10, "拉萨市", "城关区");
        ServerSession.until(() -> band.weather() != null);
        // 拉萨 has no area id: its coordinates, code 326 (snow, 4), -2 °C (28 °F)
        assertArrayEquals(new int[] {4, 28, -2, 0, 5, -8}, band.weather());
        assertEquals("Lhasa", band.city());
    }

    @Test
    public void foreignOvercastAndFogAsCityCodePath() throws Exception {
        // English place names have no area id: World Weather Online by coordinates (message 13)
        fix(22.54, 114.06, "Shenzhen", "Futian District");
        ServerSession.until(() -> band.weather() != null);
        // shenzhen in weather.csv: code 122 (overcast, 2 as 阴 by city code), 28 °C (82 °F)
        assertArrayEquals(new int[] {2, 82, 28, 0, 31, 25}, band.weather());
        // a language change locates again, now at Hangzhou: code 248 (fog, 5 as 雾), 19 °C (66 °F)
        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(100);
        fix(30.27, 120.16, "Hangzhou", "Xihu District");
        // band.weather() is already set from Shenzhen, so the wait keys on the city changing
        // instead.
        ServerSession.until(() -> "hangzhou".equals(band.city()));
        assertArrayEquals(new int[] {5, 66, 19, 0, 22, 15}, band.weather());
    }

    @Test
    public void serverErrorShowsNoWeather() throws Exception {
        fix(30.66, 104.06, "成都市", "武侯区");
        String noWeather = main.getString(R.string.no_weather_data);
        // Waits for the toast. After it, the band must hold no weather at all.
        ServerSession.until(() -> ShadowToast.showedToast(noWeather));
        // 成都's area id has no weather on the server (404): message 8
        assertTrue(ShadowToast.showedToast(noWeather));
        assertNull(band.weather());
    }

    @Test
    public void noLocationRetriesIn15Minutes() {
        // No fix is ever simulated here, so after 30 s the band has no weather. Here next = T + 30
        // min − now, with 1800000 ms as the 30 minutes. A next in (14, 15] minutes means
        // weatherMessageRefashTime lies 15 to 16 minutes before now.
        idle(30000);
        assertNull(band.weather());
        long next = MainActivity.weatherMessageRefashTime + 1800000L - System.currentTimeMillis();
        assertTrue(next > 14 * 60000L && next <= 15 * 60000L);
    }
}
