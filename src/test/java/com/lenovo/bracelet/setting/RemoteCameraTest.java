/*
 * Exercises the remote-camera screen against the band object that BandSession.start returns.
 * Before each test the band session is started and bound, and after it the session is stopped.
 * Opening RemoteTakePictureActivity must switch the band into camera mode. A shutter press from
 * the band must then leave exactly one picture under DCIM/Camera, and pausing the screen must
 * switch camera mode off again.
 */
package com.lenovo.bracelet.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.vb10sdk.stub.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Remote camera: the band in camera mode while the screen is shown, its shutter takes the picture. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCameraTest {
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        band = BandSession.start();
        // mUpdating is static, so it is reset before bind rather than relying on whatever value an
        // earlier test left in it.
        BleSwUpdate.mUpdating = false;
        BandSession.bind();
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    @Test
    public void bandShutterTakesThePicture() {
        ActivityController<RemoteTakePictureActivity> camera = Robolectric.buildActivity(RemoteTakePictureActivity.class).setup();
        // Lets the session run for 500 ms so the camera-mode command can reach the band before the
        // band is asked about it.
        BandSession.idle(500);
        assertTrue(band.isCameraOn());
        assertTrue(band.shutter());
        BandSession.idle(500);
        // One file is expected because the shutter press above is the only one. If the folder was
        // never created, listFiles returns null and this fails with an exception rather than an
        // assertion.
        File[] pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, pictures.length);
        camera.pause();
        BandSession.idle(500);
        assertFalse(band.isCameraOn());
    }
}
