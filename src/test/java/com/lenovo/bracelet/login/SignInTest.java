/*
 * Signs in through AccountPageActivity against BraceletServer. The app turns the user id into a
 * token and syncs height, goal, settings and avatar. Those values were first put on the server by
 * knownAtServer, as if from another phone. The test then signs out back to LoginActivity. A second
 * test stops the server before the token request so LoginActivity offers a retry, and the retry
 * leads to the first-login profile. LoginActivity picks up the sign-in on pause and resume. The
 * next(Class) helper polls for each activity start, because these starts happen after network
 * calls.
 */
package com.lenovo.bracelet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.net.UpImageAsynTask;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.setting.SetMyProfileActivity;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.lsf.lenovoid.AccountPageActivity;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Sign-in against the stand-in server: the account page signs the user in, the app trades the
 * user id for a token and syncs the user's info, goal, settings and avatar from the server, then
 * goes on to the main screen; signing out on the account page brings back LoginActivity. A token
 * that fails (the server is down) offers a retry, which goes on to the first-login profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void server() throws Exception {
        BraceletServer.start();
    }

    @After
    public void signedOut() {
        // Resets the static sign-in state. Otherwise the next test would start signed in or marked
        // as logged out.
        VBApp.logout = false;
        BraceletUtils.token = null;
        BraceletUtils.lenovoid = null;
    }

    private static Intent next(Class<?> activity) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = {null};
        ServerSession.until(() -> {
            // Takes started Intents off the queue one by one until one names the wanted class.
            // Intents for other activities are dropped.
            for (Intent i = app.getNextStartedActivity(); i != null && found[0] == null; i = app.getNextStartedActivity()) {
                found[0] = activity.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        // The class name is the failure message if polling gives up without a match.
        assertNotNull(activity.getName(), found[0]);
        return found[0];
    }

    /** What the user has at the server already, sent from another phone. */
    private static void knownAtServer(String userid) throws Exception {
        // Signing in sets BraceletUtils.token, which the uploads below and UpImageAsynTask use.
        ServerSession.signIn(userid);
        ServerSession.answer(l -> NetRequest.uploadUserInfo(VBApp.appContext, "1",
                new UserInfo("181", "77", 1, "", "Ann", "0", "0", null), l));
        ServerSession.answer(l -> NetRequest.uploadGoalInfo(VBApp.appContext, new GoalInfo(12345), l));
        ServerSession.answer(l -> NetRequest.uploadSettingInfo(VBApp.appContext,
                new SettingInfo(4095, new ArrayList<AlarmInfo>(), "22:00", "07:00", true, 3, null), l));
        File png = File.createTempFile("avatar", ".png");
        // An 8 × 8 RGB PNG written to a temp file becomes the avatar upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String[] sent = {null};
        new UpImageAsynTask(VBApp.appContext, r -> sent[0] = r).execute(BraceletUtils.token, png.getPath());
        // Waits for the upload's callback before the token is cleared.
        ServerSession.until(() -> sent[0] != null);
        // Clears the token so the app under test has to get its own after sign-in.
        BraceletUtils.token = null;
    }

    @Test
    public void signInSyncsFromServerThenSignOut() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        login.get().findViewById(R.id.login).performClick();

        // The login button starts AccountPageActivity, and the page is built from that Intent.
        AccountPageActivity page = Robolectric.buildActivity(AccountPageActivity.class, next(AccountPageActivity.class)).setup().get();
        ((EditText) page.findViewById(android.R.id.input)).setText("ann");
        page.findViewById(android.R.id.button1).performClick();
        // Finds the user id the account page signed in. LoginActivity.RID is used for both the ST
        // data and the id lookup.
        knownAtServer(LenovoIDApi.getUserId(VBApp.appContext, LenovoIDApi.getStData(VBApp.appContext, LoginActivity.RID), LoginActivity.RID));

        // Pausing and resuming LoginActivity makes it notice the sign-in and start the token
        // exchange and sync.
        login.pause().resume();
        next(MainActivity.class);
        assertEquals("ann", BraceletUtils.lenovoid);
        assertEquals("181", UserData.get(UserFiled.height, null));
        assertEquals("12345", UserData.get(UserFiled.goalStep, null));
        // Height, goal and function switch come back as strings from the values uploaded in
        // knownAtServer.
        assertEquals("4095", UserData.get(UserFiled.funcSwitch, null));
        assertEquals("false", UserData.get(UserFiled.isFirstLogin, null));
        // The avatar is saved as the lenovoid followed by "_faceImage.jpg" in the external files
        // directory. It is downloaded after the main screen starts, so it is polled for.
        File avatar = new File(VBApp.appContext.getExternalFilesDir(null), "ann_faceImage.jpg");
        ServerSession.until(avatar::exists);
        assertTrue(avatar.exists());

        // Built with no Intent. Its button signs out, which brings back LoginActivity.
        page = Robolectric.buildActivity(AccountPageActivity.class).setup().get();
        page.findViewById(android.R.id.button1).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void tokenFailsWhileServerIsDownThenRetry() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        login.get().findViewById(R.id.login).performClick();
        AccountPageActivity page = Robolectric.buildActivity(AccountPageActivity.class, next(AccountPageActivity.class)).setup().get();
        ((EditText) page.findViewById(android.R.id.input)).setText("fay");
        page.findViewById(android.R.id.button1).performClick();

        // The server is down when resume asks for the token, so the request fails and the login
        // button turns into a retry.
        BraceletServer.stop();
        Button retry = (Button) login.get().findViewById(R.id.login);
        try {
            login.pause().resume();
            ServerSession.until(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(login.get().getString(R.string.retry), retry.getText().toString());
        } finally {
            BraceletServer.start();
        }
        retry.performClick();
        // The retry goes to the first-login profile, flag 0.
        assertEquals(0, next(SetMyProfileActivity.class).getIntExtra("flag", -1));
    }
}
