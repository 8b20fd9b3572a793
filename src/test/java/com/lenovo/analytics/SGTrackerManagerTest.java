/*
 * Checks that SGTrackerManager turns a connection time, a login result and user info into three
 * events on the AnalyticsTracker singleton, in call order, with their values written as strings.
 */
package com.lenovo.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SGTrackerManagerTest {

    @Test
    public void tracksConnectionLoginAndUserEvents() {
        SGTrackerManager.initialize(RuntimeEnvironment.getApplication());
        // The singleton may already hold events from other tests, so every index and count is
        // taken relative to this size.
        int before = AnalyticsTracker.getInstance().getEvents().size();
        SGDevice band = new SGDevice(0, "vibe band", "AA:BB");
        SGTrackerManager.trackConnectionTime(1000, 61000, SGConnectType.BLUETOOTH, band);
        SGTrackerManager.trackLoginInfo(1);
        SGTrackerManager.trackUserInfo(new SGUserInfo(1, 30, 70.5f, 180));

        List<AnalyticsTracker.Event> events = AnalyticsTracker.getInstance().getEvents();
        assertEquals(before + 3, events.size());
        // The end time 61000 is stored as the decimal string "61000" under SGEndTime.
        assertEquals("61000", events.get(before).extras.getExtras().get("SGEndTime"));
        // A login result of 1 is recorded with the action "FAIL".
        assertEquals("FAIL", events.get(before + 1).action);
        // The weight 70.5f is written as "70.5".
        assertEquals("70.5", events.get(before + 2).extras.getExtras().get("Weight"));
    }
}
