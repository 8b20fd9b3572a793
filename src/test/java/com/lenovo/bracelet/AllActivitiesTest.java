/*
 * Opens every Activity listed in the app's manifest with Robolectric's full setup. Failures are
 * collected instead of stopping the test at the first one.
 */
package com.lenovo.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lenovo.bracelet.stub.BraceletServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every Activity of the manifest opens (created, started, resumed and shown) without a crash,
 * with the extras its callers always give.
 */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, because activities make calls to the server while they open.
        BraceletServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.lenovo.bracelet", PackageManager.GET_ACTIVITIES).activities;
        // More than 20 entries guards against a manifest read that comes back short, which would
        // let the loop pass without opening anything.
        assertTrue(activities.length > 20);
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            try {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name);
                if (info.name.endsWith(".EditAlarmClockActivity")) {
                    intent.putExtra("label", "Alarm 1"); // AlarmClockActivity names every alarm it opens
                }
                // setup() runs create, start, resume and makes the activity visible. Any
                // Throwable, errors included, is recorded under the activity's name.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing the list's text with "[]" puts every failing activity and its exception into
        // the assertion message.
        assertEquals("[]", failed.toString());
    }
}
