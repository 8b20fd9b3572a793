/*
 * Opens the About page the two ways the app does it: from MainActivity's drawer and through
 * SettingsActivity's list. In each case the About page is built from the intent that was actually
 * started. open() checks the app icon and version that the app configures. Each test then checks
 * which items show, which depends on whether a band is bound.
 */
package com.lenovo.bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.ble.BandSession;
import com.lenovo.bracelet.fragment.AboutWebActivity;
import com.lenovo.bracelet.fragment.SettingsActivity;
import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.api.AboutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About page as the app opens it: from the drawer (with its own items) and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutFromAppTest {

    @Before
    public void setUp() throws Exception {
        BandSession.start();
        // The firmware callback is a static field, so it is reset here to keep a callback from an
        // earlier test from carrying over.
        AboutManager.firewareCallback = null;
    }

    @After
    public void tearDown() {
        BandSession.stop();
    }

    /**
     * Drains Robolectric's queue of started activities until one of the given class comes up,
     * skipping intents without a component. The class must have been started: once the queue is
     * empty, getNextStartedActivity gives null and the loop throws.
     */
    private static Intent next(Class<? extends Activity> type) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Builds the About activity from the captured intent and checks that it carries the app's icon
     * resource and the "V1.0" version, whichever path opened it.
     */
    private static Activity open(Intent about) {
        Activity page = Robolectric.buildActivity(LenovoAboutActivity.class, about).setup().get();
        ImageView icon = (ImageView) page.findViewById(R.id.ivAppIcon);
        assertEquals(R.drawable.app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("V1.0", ((TextView) page.findViewById(R.id.tvAppVersion)).getText().toString());
        return page;
    }

    @Test
    public void fromTheDrawerWithABandConnected() {
        // With a bound band, the About page shows the firmware version check.
        BandSession.bind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);

        Activity page = open(next(LenovoAboutActivity.class));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tivNewFirmwareVersionCheck).getVisibility());
        page.findViewById(R.id.tivInstructions).performClick();
        // The instructions item opens AboutWebActivity with the help page passed in the "url"
        // extra.
        assertEquals("http://help.example/help/index.html", next(AboutWebActivity.class).getStringExtra("url"));
        page.findViewById(R.id.tivCommunity).performClick();
        // The community item starts an implicit ACTION_VIEW intent with no component, so it is
        // read directly as the next started activity and not through next().
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("club.example", browser.getData().getHost());
    }

    @Test
    public void fromTheSettingsWithoutABand() {
        // Drawer position 4 opens the settings, and settings position 7 opens About.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup().get();
        ((ListView) settings.findViewById(R.id.setting_lv)).performItemClick(null, 7, 7);

        Activity page = open(next(LenovoAboutActivity.class));
        // Without a band, both the firmware check and the instructions item are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tivNewFirmwareVersionCheck).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tivInstructions).getVisibility());
    }
}
