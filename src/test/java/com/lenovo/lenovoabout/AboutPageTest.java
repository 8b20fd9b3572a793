package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.stub.UpdateServer;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The About page: what it shows, its check-update item, and the hidden checker and debug dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutPageTest {
    /**
     * The folder is new for each test, so releases published in one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpdateSession.start(app, data.getRoot());
    }

    @After
    public void tearDown() {
        SUSSetting.finishAllAffair();
    }

    @Test
    public void showsTheAppAndCopiesAContactOnLongClick() {
        // The email is committed before the activity is built, because the page reads its config
        // while it is set up.
        new AboutConfig(app).edit().email("care@bracelet.example").commit();

        LenovoAboutActivity about = Robolectric.buildActivity(LenovoAboutActivity.class).setup().get();

        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), about.tvAppName.getText().toString());
        // The test build is expected to report version name 1.0, shown with a leading V.
        assertEquals("V1.0", about.tvAppVersion.getText().toString());
        assertNotNull(about.ivAppIcon.getDrawable());
        assertTrue(about.tvCopyrightEN.getText().toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals(View.VISIBLE, about.tivContact.getVisibility());
        // No group is configured, so its row is hidden while the contact row stays visible.
        assertEquals(View.GONE, about.tivQQGroup.getVisibility());

        about.tivEmail.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("care@bracelet.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checkUpdateItemChecksOnOpenAndOpensTheNewVersion() throws Exception {
        // Publishes version code 50, name 1.1, for this package, so the page's check finds a newer
        // release.
        UpdateServer.publish(app.getPackageName(), 50, "1.1", "", "all", "bracelet-1.1.apk", new byte[] {1, 2, 3});

        LenovoAboutActivity about = Robolectric.buildActivity(LenovoAboutActivity.class).setup().get();
        // The check runs in the background, so the test waits until its result is saved in the
        // update preferences.
        ServerSession.until(() -> new UpdatePrefHelper(app).getLastUpdateInfo() != null);
        // Advances the main looper 3 seconds so any delayed refresh of the item's summary has run
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The summary is the localized new-version label joined to the version name with a colon,
        // for example label:1.1.
        assertEquals(app.getString(R.string.SUS_NEW_VERSION) + ":1.1", about.tivCheckUpdate.getSummary().getText().toString());

        about.tivCheckUpdate.performClick();
        assertEquals(LenovoUpdateInfoActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveTapsOnTheIconShowTheCheckerAndTheDebugDialog() {
        LenovoAboutActivity about = Robolectric.buildActivity(LenovoAboutActivity.class).setup().get();

        // Five clicks in a row are the trigger; fewer should not show the dialogs counted below.
        for (int i = 0; i < 5; i++) {
            about.ivAppIcon.performClick();
        }

        // Two dialogs are expected, the checker and then the debug dialog, which is the latest
        // one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog debug = (AlertDialog) ShadowDialog.getLatestDialog();
        // The debug dialog's custom frame holds the list as its first child.
        ExpandableListView items = (ExpandableListView) ((ViewGroup) debug.findViewById(android.R.id.custom)).getChildAt(0);
        assertTrue(items.getExpandableListAdapter().getGroupCount() >= 5);
    }
}
