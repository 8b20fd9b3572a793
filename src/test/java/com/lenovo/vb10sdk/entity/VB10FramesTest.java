/*
 * Checks the frame VB10AlarmData builds for an alarm-set command once addAlarms has handed it a
 * list. The frame has three header bytes and four bytes per alarm, holds no more than three
 * alarms, and is not built at all when a time is malformed.
 */
package com.lenovo.vb10sdk.entity;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frames the SDK builds for the app's commands: CC, type, 00, then at most 17 body bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VB10FramesTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static VB10AlarmData alarm(String time, int on, int days) {
        return new VB10AlarmData(1, time, (byte) days, (byte) on, 10);
    }

    @Test
    public void alarmSetSendsThreeAlarmsAtMostAndRejectsAMalformedTime() {
        List<VB10AlarmData> four = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            four.add(alarm("0" + i + ":00", 1, 1));
        }
        VB10AlarmData.addAlarms(four);
        VB10AlarmData last = four.get(3);
        // 3 header bytes + 3 alarms × 4 bytes = 15; the fourth alarm is left out.
        assertEquals(3 + 3 * 4, last.getBytes().length);
        // the shared list is consumed: the next call sends an empty set
        assertArrayEquals(bytes(0xCC, 0x33, 0), last.getBytes());

        VB10AlarmData bad = alarm("7:30", 1, 1);
        VB10AlarmData.addAlarms(new ArrayList<>(Arrays.asList(bad)));
        // '7:30' has a one-digit hour, so no frame is built.
        assertNull(bad.getBytes());
    }
}
