package com.lenovo.vb10sdk.entity;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.vb10sdk.message.VB10Message;
import com.lenovo.vb10sdk.message.VB10MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.BufferOverflowException;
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
    public void alarmSetCarriesSlotHourMinuteAndDaysPerAlarm() {
        VB10AlarmData last = alarm("22:05", 0, 0x60);
        VB10AlarmData.addAlarms(new ArrayList<>(Arrays.asList(alarm("07:30", 1, 0x1F), last)));
        // a switched-off alarm goes out in slot 0
        assertArrayEquals(bytes(0xCC, 0x33, 0, 1, 7, 30, 0x1F, 0, 22, 5, 0x60), last.getBytes());
        // the shared list is consumed: the next call sends an empty set
        assertArrayEquals(bytes(0xCC, 0x33, 0), last.getBytes());
    }

    @Test
    public void alarmSetSendsThreeAlarmsAtMostAndRejectsAMalformedTime() {
        List<VB10AlarmData> four = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            four.add(alarm("0" + i + ":00", 1, 1));
        }
        VB10AlarmData.addAlarms(four);
        assertEquals(3 + 3 * 4, four.get(3).getBytes().length);

        VB10AlarmData bad = alarm("7:30", 1, 1);
        VB10AlarmData.addAlarms(new ArrayList<>(Arrays.asList(bad)));
        assertNull(bad.getBytes());
    }

    @Test
    public void userInfoSendsHeightAndWeightAsSingleBytes() {
        assertArrayEquals(bytes(0xCC, 0x35, 0, 0xB4, 70), new VB10UserInfo(180, 70).getBytes());
    }

    @Test
    public void smsIsSplitIntoTwentyByteFrames() {
        VB10SMSData sms = new VB10SMSData();
        sms.setNumber("10086");
        sms.setContent("Hello");
        byte[] out = sms.getBytes();

        // payload: BB 22, length 36 + 5, the number in a 36-byte field, the text: 45 bytes in 17 + 17 + 11
        assertEquals(20 + 20 + 14, out.length);
        byte[] payload = new byte[45];
        for (int frame = 0, p = 0; frame < 3; frame++) {
            int start = frame * 20;
            assertArrayEquals(bytes(0xCC, 0x02, 0), Arrays.copyOfRange(out, start, start + 3));
            int n = Math.min(17, 45 - p);
            System.arraycopy(out, start + 3, payload, p, n);
            p += n;
        }
        assertArrayEquals(bytes(0xBB, 0x22, 0, 41), Arrays.copyOfRange(payload, 0, 4));
        assertEquals("10086", new String(payload, 4, 5));
        assertEquals(0, payload[9]);
        assertEquals("Hello", new String(payload, 40, 5));
    }

    @Test
    public void smsTextLongerThanNineLinesIsCutWithDots() {
        VB10SMSData sms = new VB10SMSData();
        sms.setNumber("1");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            text.append('a');
        }
        sms.setContent(text.toString());
        byte[] out = sms.getBytes();
        int length = ((out[5] & 0xFF) << 8) | (out[6] & 0xFF);
        int textLength = length - 36;
        assertTrue(textLength < 150);
        // the text ends in the last frame, after its 3 head bytes
        assertEquals("..", new String(out, out.length - 2, 2));
    }

    @Test(expected = BufferOverflowException.class)
    public void aFrameBodyHoldsSeventeenBytesAtMost() {
        new VB10Message(VB10MessageType.NOTICE_CITY).addBytes(new byte[18]);
    }
}
