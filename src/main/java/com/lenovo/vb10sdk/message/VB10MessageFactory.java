/*
 * Builds the VB10Message frames the phone sends to the band, all through one shared instance. Each
 * time message carries six one-byte local fields, followed by six UTC fields from
 * appendUTCDateTimeMessage. Call, notice and SMS payloads get a two-byte marker, 0xBB followed by
 * 0x11, 0x33 or 0x22. Each payload is then cut into 17-byte pieces, one message per piece, and the
 * list is returned in order so the pieces can be joined again. Weather reuses the body that the
 * weather data serialises, and the key message carries the key's characters as bytes.
 */
package com.lenovo.vb10sdk.message;

import com.zensatix.healthdata.entity.IAlarmData;
import com.zensatix.healthdata.entity.IIncomingCallData;
import com.zensatix.healthdata.entity.INoticeData;
import com.zensatix.healthdata.entity.ISMSData;
import com.zensatix.healthdata.entity.IWeatherData;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.message.IMessageFactory;
import com.lenovo.vb10sdk.utils.LogSDK;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 信息生产类
 */
public class VB10MessageFactory extends IMessageFactory {

    private static final String TAG = "VB10MessageFactory";
    private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Created eagerly when the class loads; instance() always returns this same object.
     */
    private static VB10MessageFactory mInstance = new VB10MessageFactory();

    public static synchronized VB10MessageFactory instance() {
        return mInstance;
    }

    private VB10MessageFactory() {
    }

    /**
     * 按给定时间生成时间设置消息，后面追加当前UTC时间
     *
     * @param content 时间字符串，格式为 yyyyMMddHHmmss
     * @return 时间设置消息
     */
    public IMessage creatDefineMessage(String content) {
        VB10Message mvb10Message = new VB10Message(VB10MessageType.DATE_TIME_SET);
        // content needs at least 12 digits; substring(12) takes the rest as seconds. Text that is
        // not digits throws NumberFormatException, and a shorter string throws
        // StringIndexOutOfBoundsException.
        int y = Integer.valueOf(content.substring(0, 4));
        int month = Integer.valueOf(content.substring(4, 6));
        int d = Integer.valueOf(content.substring(6, 8));
        int h = Integer.valueOf(content.substring(8, 10));
        int minute = Integer.valueOf(content.substring(10, 12));
        int s = Integer.valueOf(content.substring(12));

        ByteBuffer messageBody = mvb10Message.getMessageBody();
        // The year % 100 step keeps only the last two digits.
        messageBody.put((byte) (y % 100));
        // The month is sent as written, already counted from 1, so no 1 is added here as it is in
        // createDateTimeMessage.
        messageBody.put((byte) (month));
        messageBody.put((byte) (d));
        messageBody.put((byte) (h));
        messageBody.put((byte) (minute));
        messageBody.put((byte) (s));
        // The body now holds 12 bytes, the given fields followed by the UTC fields, so the frame
        // is 15 bytes long.
        appendUTCDateTimeMessage(messageBody);
        return mvb10Message;
    }

    @Override
    public IMessage createDateTimeMessage() {
        VB10Message mvb10Message = new VB10Message(VB10MessageType.DATE_TIME_SET);
        // Reads the fields in the default time zone, so the first six bytes are local time.
        GregorianCalendar ca = new GregorianCalendar();
        int y = ca.get(GregorianCalendar.YEAR);
        y = y % 100;
        int month = ca.get(GregorianCalendar.MONTH);
        int d = ca.get(GregorianCalendar.DAY_OF_MONTH);
        int h = ca.get(GregorianCalendar.HOUR_OF_DAY);
        int minute = ca.get(GregorianCalendar.MINUTE);
        int s = ca.get(GregorianCalendar.SECOND);
        ByteBuffer messageBody = mvb10Message.getMessageBody();
        messageBody.put((byte) (y));
        // Calendar.MONTH counts from 0, so January (0) is sent as 1.
        messageBody.put((byte) (month + 1));
        messageBody.put((byte) (d));
        messageBody.put((byte) (h));
        messageBody.put((byte) (minute));
        messageBody.put((byte) (s));
        appendUTCDateTimeMessage(messageBody);
        return mvb10Message;
    }


    /**
     * Writes the six UTC fields in the same order and one-byte widths as the local ones. A null
     * body skips the puts, but the log line is still written.
     */
    private void appendUTCDateTimeMessage(ByteBuffer mMessageBody) {
        //追加UTC时间
        Calendar mStartCal = Calendar.getInstance();
        // Etc/GMT+0 has a zero offset, so every field read below is UTC.
        mStartCal.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        LogSDK.d(TAG, "y: " + mStartCal.get(Calendar.YEAR)
                + ", month: " + (mStartCal.get(Calendar.MONTH) + 1)
                + ", d: " + mStartCal.get(Calendar.DAY_OF_MONTH)
                + ", h: " + mStartCal.get(Calendar.HOUR_OF_DAY)
                + ", minute: " + mStartCal.get(Calendar.MINUTE)
                + ", s: " + mStartCal.get(Calendar.SECOND) + ", 240");
        int y = mStartCal.get(Calendar.YEAR);
        y = y % 100;
        int month = mStartCal.get(Calendar.MONTH);
        int d = mStartCal.get(Calendar.DAY_OF_MONTH);
        int h = mStartCal.get(Calendar.HOUR_OF_DAY);
        int minute = mStartCal.get(Calendar.MINUTE);
        int s = mStartCal.get(Calendar.SECOND);
        if (mMessageBody != null) {
            mMessageBody.put((byte) (y));
            mMessageBody.put((byte) (month + 1));
            mMessageBody.put((byte) (d));
            mMessageBody.put((byte) (h));
            mMessageBody.put((byte) (minute));
            mMessageBody.put((byte) (s));
        }
    }

    @Override
    public List<IMessage> createAlarmsSetMessage(List<IAlarmData> alarmDataList) {
        return null;
    }

    @Override
    public IMessage createAPPKeyMessage() {
        VB10Message mMessage = new VB10Message(VB10MessageType.APP_KEY);
        ByteBuffer mMessageBody = mMessage.getMessageBody();
        // Each character is narrowed to its low 8 bits. The key must have no more than 17
        // characters, or the put into the body throws.
        byte[] mDataBuffer = new byte[APP_KEY.length()];
        for (int i = 0; i < APP_KEY.length(); i++) {
            mDataBuffer[i] = (byte) (APP_KEY.charAt(i) & 0xff);
        }
        mMessageBody.put(mDataBuffer);
        return mMessage;
    }


    @Override
    public IMessage createCameraCloseMessage() {
        return null;
    }

    @Override
    public IMessage createCameraOpenMessage() {
        return null;
    }

    @Override
    public IMessage createCallStartMessage() {
        return null;
    }

    @Override
    public IMessage createCallEndMessage() {
        return null;
    }

    @Override
    public IMessage createStopFindPhoneMessage() {
        return null;
    }

    @Override
    public List<IMessage> createIncomingCallMessage(IIncomingCallData iIncomingCallData) {
        // A null argument gives null. Otherwise the bodies of the returned messages, joined in
        // order, equal 0xBB, 0x11 and then the call bytes.
        List<IMessage> result = null;
        if (iIncomingCallData == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            byte[] tempByte = iIncomingCallData.getBytes();
            // The buffer is sized exactly, so array() is the whole marked stream with no trailing
            // zeros. An empty payload still gives 2 bytes, which makes one message.
            ByteBuffer bb = ByteBuffer.allocate(2 + tempByte.length);
            byte bb1 = (byte) 0xBB;
            byte bb2 = (byte) 0x11;
            bb.put(bb1);
            bb.put(bb2);
            bb.put(tempByte);
            byte[] srcByte = bb.array();
            int packetCount;
            // packetCount is the length divided by 17, rounded up: 40 payload bytes plus 2 markers
            // make 42, which gives 3.
            if (srcByte.length % 17 == 0) {
                packetCount = srcByte.length / 17;
            } else {
                packetCount = srcByte.length / 17 + 1;
            }
            for (int i = 0; i < packetCount; i++) {
                VB10Message mMessage = new VB10Message(VB10MessageType.NOTICE_INCALL);
                if (i == packetCount - 1) {
                    bb.mark();
                    // This reads straight from the backing array at offset i*17. The last chunk's
                    // length is what remains, 42 - 34 = 8 in the example above.
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, srcByte.length - i * 17);
                    mMessage.addBytes(tb);
                } else {
                    bb.mark();
                    // Each piece before the last is a full 17 bytes starting at i*17, which fills
                    // a message body exactly.
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, 17);
                    mMessage.addBytes(tb);
                }
                result.add(mMessage);
            }
        }
        return result;
    }

    @Override
    public IMessage createWeatherMessage(IWeatherData weatherData) {
        VB10Message vb10Message = new VB10Message(VB10MessageType.NOTICE_WEATHER);
        // weatherData must not be null. For a VB10WeatherData, getBytes returns a whole 9-byte
        // frame, and the 6 bytes after its 3 head bytes become this message's body.
        byte[] frame = weatherData.getBytes();
        // wrap sets position 3 and limit frame.length, so addBytes copies only the bytes after the
        // head.
        vb10Message.addBytes(ByteBuffer.wrap(frame, 3, frame.length - 3));
        return vb10Message;
    }


    @Override
    public List<IMessage> createNoticeMessage(INoticeData iNoticeData) {
        List<IMessage> result = null;
        if (iNoticeData == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            byte[] tempByte = iNoticeData.getBytes();
            // The chunking matches createIncomingCallMessage but uses marker 0x33. Every chunk is
            // also typed NOTICE_INCALL, so only that second byte tells a notice apart from a call.
            ByteBuffer bb = ByteBuffer.allocate(2 + tempByte.length);
            byte bb1 = (byte) 0xBB;
            byte bb2 = (byte) 0x33;//51
            bb.put(bb1);
            bb.put(bb2);
            bb.put(tempByte);
            byte[] srcByte = bb.array();
            int packetCount;
            if (srcByte.length % 17 == 0) {
                packetCount = srcByte.length / 17;
            } else {
                packetCount = srcByte.length / 17 + 1;
            }
            for (int i = 0; i < packetCount; i++) {

                VB10Message mMessage = new VB10Message(VB10MessageType.NOTICE_INCALL);
                if (i == packetCount - 1) {
                    bb.mark();
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, srcByte.length - i * 17);
                    mMessage.addBytes(tb);
                } else {
                    bb.mark();
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, 17);
                    mMessage.addBytes(tb);
                }
                result.add(mMessage);
            }
        }
        return result;

    }

    @Override
    public List<IMessage> createSmsMessage(ISMSData smsData) {
        List<IMessage> result = null;
        if (smsData == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            byte[] tempByte = smsData.getBytes();
            ByteBuffer bb = ByteBuffer.allocate(2 + tempByte.length);
            byte bb1 = (byte) 0xBB;
            byte bb2 = (byte) 0x22;
            bb.put(bb1);
            bb.put(bb2);
            //短信数据
            bb.put(tempByte);
            // Example: a 15-byte SMS plus the 2 marker bytes is 17 bytes, which takes the
            // exact-multiple branch and gives one message.
            byte[] srcByte = bb.array();
            int packetCount;
            if (srcByte.length % 17 == 0) {
                packetCount = srcByte.length / 17;
            } else {
                packetCount = srcByte.length / 17 + 1;
            }
            //17个字节为一组数据
            for (int i = 0; i < packetCount; i++) {
                // Each SMS chunk is its own NOTICE_SHORT_MESSAGE frame.
                VB10Message mMessage = new VB10Message(VB10MessageType.NOTICE_SHORT_MESSAGE);
                if (i == packetCount - 1) {
                    bb.mark();
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, srcByte.length - i * 17);
                    mMessage.addBytes(tb);
                } else {
                    bb.mark();
                    ByteBuffer tb = ByteBuffer.wrap(srcByte, i * 17, 17);
                    mMessage.addBytes(tb);
                }
                result.add(mMessage);
            }
        }
        return result;
    }


    @SuppressWarnings("unused")
    private void getUTCDateTimeMessage(ByteBuffer mMessageBody) {
        //追加UTC时间，年份占两个字节
        Calendar mStartCal = Calendar.getInstance();
        mStartCal.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        LogSDK.d(TAG, "y: " + mStartCal.get(Calendar.YEAR)
                + ", month: " + (mStartCal.get(Calendar.MONTH) + 1)
                + ", d: " + mStartCal.get(Calendar.DAY_OF_MONTH)
                + ", h: " + mStartCal.get(Calendar.HOUR_OF_DAY)
                + ", minute: " + mStartCal.get(Calendar.MINUTE)
                + ", s: " + mStartCal.get(Calendar.SECOND) + ", 240");
        int y = mStartCal.get(Calendar.YEAR);
        int month = mStartCal.get(Calendar.MONTH);
        int d = mStartCal.get(Calendar.DAY_OF_MONTH);
        int h = mStartCal.get(Calendar.HOUR_OF_DAY);
        int minute = mStartCal.get(Calendar.MINUTE);
        int s = mStartCal.get(Calendar.SECOND);
        if (mMessageBody != null) {
            // Here the year takes two bytes in ByteBuffer's default big-endian order: y / 256
            // first, then y % 256. This writes 7 bytes instead of 6.
            mMessageBody.putShort((short) (y));
            mMessageBody.put((byte) (month + 1));
            mMessageBody.put((byte) (d));
            mMessageBody.put((byte) (h));
            mMessageBody.put((byte) (minute));
            mMessageBody.put((byte) (s));
        }
    }

}
