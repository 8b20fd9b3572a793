/*
 * Binds the band in setUp, then has the band send a request to the phone. After idling, it checks
 * AudioManager and DeviceActionReceiver.playing. The update screen's and the receiver's statics
 * outlive earlier tests, so both are cleared before the bind.
 */
package com.lenovo.bracelet.ble;

import static com.lenovo.bracelet.ble.BandSession.callState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.lenovo.bracelet.VBApp;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the band asks of the phone: find it and stop, mute a call. */
@RunWith(RobolectricTestRunner.class)
public class BandToPhoneTest {
    private StandInBand band;
    private Context context;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        BleSwUpdate.mUpdating = false;
        DeviceActionReceiver.playing = false;
        BandSession.bind();
        context = VBApp.appContext;
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    @Test
    public void findPhoneRingsUntilTheBandStops() {
        // Starts below the maximum, so the test can see the volume raised to the stream's max
        // while ringing and put back to 3 after the stop.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        band.findPhone();
        BandSession.idle(500);
        assertTrue(DeviceActionReceiver.playing);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        band.stopFindPhone();
        BandSession.idle(500);
        assertFalse(DeviceActionReceiver.playing);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void muteCallSilencesTheRingerUntilTheCallEnds() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        callState(TelephonyManager.CALL_STATE_RINGING);
        // The call must already be ringing when the band asks to mute it.
        assertTrue(band.muteCall());
        BandSession.idle(500);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // callState already idles 500 ms, so the ringer is back to normal as soon as it returns.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
