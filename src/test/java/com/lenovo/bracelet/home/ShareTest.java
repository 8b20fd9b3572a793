/*
 * Exercises sharing from the home page. The title bar's share button renders the current page to a
 * PNG under BraceletUtils.PIC_DIR and shows ShareDialog. The test clicks a target and checks the
 * Intent or toast that follows. Packages are registered with the shadow PackageManager to make an
 * app appear installed. The class also covers the drawer's official-account item, which needs a
 * token. Native graphics mode makes the rendered picture real, so its file is non-empty.
 */
package com.lenovo.bracelet.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.utils.BraceletUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Sharing the home page: the title bar's share button saves the step (or sleep) page as a PNG and
 * opens ShareDialog; each of its targets takes that picture. And the drawer's WeChat official
 * account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private Application app;
    private ShadowApplication shadowApp;
    /**
     * A fresh MainActivity per test. Its home fragment's index selects the step page (0) or the
     * sleep page (1) that gets rendered.
     */
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        BraceletServer.start();
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs a second of queued main-looper work. clearNextStartedActivities then drops the
        // activities started during setup, so started() and getNextStartedActivity see only what
        // sharing starts.
        idle();
        shadowApp.clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare PackageInfo, which is enough for the app to treat the package as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The share button, then a target of the dialog; returns the saved picture. */
    private File share(int target) {
        main.findViewById(R.id.right_bt).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The file name comes from the dialog's picName. The picture is checked before a target is
        // clicked, so the file exists as soon as the dialog shows.
        File picture = new File(BraceletUtils.PIC_DIR, dialog.picName + ".png");
        assertTrue(picture.length() > 0);
        dialog.findViewById(target).performClick();
        // Lets the target's handler run, including any toast or activity start.
        idle();
        return picture;
    }

    /** The next Activity started from a background thread of the app. */
    private Intent started() throws Exception {
        Intent[] intent = {null};
        // These shares start their activity off the main thread, so the queue is polled until
        // something appears. The one-element array lets the lambda store the Intent it found.
        ServerSession.until(() -> (intent[0] = shadowApp.getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void wechatFriendsAndMoments() throws Exception {
        install("com.tencent.mm");
        File picture = share(R.id.share_friends);
        Intent friends = started();
        assertEquals("com.tencent.mm", friends.getComponent().getPackageName());
        assertEquals(picture.getPath(), friends.getStringExtra("_wxobject_image_path"));
        // Scene 0 goes to friends. The same image path as the saved picture and a thumbnail byte
        // array must also be present.
        assertEquals(0, friends.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(friends.getByteArrayExtra("_wxobject_thumbdata"));

        share(R.id.share_circle);
        // The moments target sends the same request with scene 1.
        assertEquals(1, started().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void wechatNotInstalled() {
        share(R.id.share_friends);
        // Without the package installed, no activity is started and a toast is shown instead.
        assertEquals(main.getString(R.string.wechat_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboWebShareReportsToMainActivity() {
        share(R.id.share_weibo);
        // no Weibo app: the SDK's web share, signed in first, and its answer to onResponse
        assertEquals("ErrorCode.ERR_OK", ShadowToast.getTextOfLatestToast());
        // The web share stores an access token, which AccessTokenKeeper reads back.
        assertNotNull(AccessTokenKeeper.readAccessToken(app).getToken());
    }

    @Test
    public void weiboAppGetsThePicture() {
        install("com.sina.weibo");
        File picture = share(R.id.share_weibo);
        Intent send = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.sina.weibo", send.getPackage());
        // With the app installed, it is started directly with ACTION_SEND, and EXTRA_STREAM
        // carries the saved file's Uri.
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreOpensTheChooserWithTheSleepPage() {
        // The sleep page is selected before sharing, so the saved picture is that page.
        main.mHomeFragment.index = 1;
        File picture = share(R.id.share_more);
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND Intent in EXTRA_INTENT, and that Intent carries the
        // picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wechatOfficialAccount() throws Exception {
        install("com.tencent.mm");
        BraceletUtils.token = "signed-in";
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer position 5 is the official-account item.
        drawer.performItemClick(null, 5, 5);
        Intent jump = started();
        assertEquals("com.tencent.mm", jump.getComponent().getPackageName());
        assertEquals(1, jump.getIntExtra("_wxapi_jump_to_biz_profile_req_profile_type", -1));
        // The extra message ends with "#" and the user id.
        assertTrue(jump.getStringExtra("_wxapi_jump_to_biz_profile_req_ext_msg").endsWith("#" + BraceletUtils.userid));
    }

    @Test
    public void wechatOfficialAccountNeedsSignIn() {
        install("com.tencent.mm");
        BraceletUtils.token = null;
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        // With no token, a sign-in toast is shown and nothing is started.
        assertEquals(main.getString(R.string.please_login_account), ShadowToast.getTextOfLatestToast());
    }
}
