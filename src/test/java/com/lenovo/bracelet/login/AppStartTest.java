/*
 * Follows the first launch as Android runs it. The application object must be VBApp, and
 * LoginActivity shows the consent dialog. Accepting it reveals Skip, which signs in the default
 * user. The app then starts SetMyProfileActivity with flag 0, and saving there starts
 * MainActivity. Each started Intent is read from the shadow application and used to build the next
 * activity, so the Intents' extras carry over. With no band bound, MainActivity goes on to start
 * BleActivity.
 */
package com.lenovo.bracelet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleActivity;
import com.lenovo.bracelet.setting.SetMyProfileActivity;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start as Android runs it: VBApp, then LoginActivity with the first-run consent; Skip takes
 * the default user through the first-login profile to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        BraceletServer.start();
    }

    private static Intent next() {
        // Two seconds of main-looper time let delayed starts run. If nothing was started, the
        // returned Intent is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void consentSkipProfileMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VBApp);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Accepting consent has to come first. Skip becomes visible only after the looper runs the
        // dialog's handler.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.skip).getVisibility());

        login.findViewById(R.id.skip).performClick();
        // Skip sets the static lenovoid to the default user before it starts the profile screen.
        assertEquals(UserFiled.sp_default_user, BraceletUtils.lenovoid);
        Intent profile = next();
        assertEquals(SetMyProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Flag 0 marks the first-login profile, and the login screen finishes itself once it moves
        // on.
        assertEquals(0, profile.getIntExtra("flag", -1));
        assertTrue(login.isFinishing());

        // Built from the started Intent, so the profile screen sees flag 0.
        SetMyProfileActivity setProfile = Robolectric.buildActivity(SetMyProfileActivity.class, profile).setup().get();
        setProfile.findViewById(R.id.save).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer has seven items, and the official-account and About tests click positions 5
        // and 6 of it.
        assertEquals(7, drawer.getAdapter().getCount());
        // the home page: today's steps and last night's sleep
        assertNotNull(((TextView) activity.findViewById(R.id.step_count)).getText());
        assertNotNull(((TextView) activity.findViewById(R.id.time_count)).getText());
        // no band bound yet: BleActivity asks for one
        assertEquals(BleActivity.class.getName(), next().getComponent().getClassName());
    }
}
