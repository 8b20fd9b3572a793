/*
 * Launches the app as Android would and saves what its screen shows. Native graphics mode makes
 * the drawing produce real pixels. The local servers and the band radio are brought up first. The
 * services the Application started are then run by hand, and LoginActivity is built and idled. Its
 * window, with any showing dialog dimmed and centered on top, is drawn into a bitmap and written
 * to target/StartApp.png.
 */
package com.lenovo.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.login.LoginActivity;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.stub.WeatherServer;
import com.lenovo.lps.sus.stub.UpdateServer;
import com.lenovo.vb10sdk.stub.BandRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start host, not a test of its own (run it by name: mvn -B test -Dtest=StartApp): Robolectric
 * creates the manifest's Application and the launcher Activity as Android does, and the screen
 * (the Activity's window with any dialog on top) is saved to target/StartApp.png. The app's
 * server calls go to the local stand-in server, the update checks to the update server stand-in,
 * the weather requests to the weather stand-in; the stand-in band is in range.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BraceletServer.start();
        WeatherServer.start();
        UpdateServer.start(RuntimeEnvironment.getApplication());
        // Installed before anything opens, so the BLE service finds the band in range.
        BandRadio.install();
        // Android runs the services the Application starts; Robolectric only records them.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (BleService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(BleService.class, started).create().startCommand(0, 1);
            }
        }
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the main-thread work that the activity posted, so the screen is drawn in its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is non-zero because setup() has already
        // laid out the window.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Alpha 0x99 gives a black shade about 60% opaque over the activity, as behind a
            // dialog.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            // Centers the dialog. For example, a 1080 wide screen and a 900 wide dialog shift it
            // by (1080 - 900) / 2 = 90 pixels.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target", "StartApp.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
