/*
 * Turns phone-side events such as calls, SMS, app notices, weather, camera, alarms, goals and
 * battery level into VB10 SDK data objects and sends their bytes through the given
 * VB10HealthManager. Most senders first call isAvailable, which needs connection state 3 and no
 * firmware update in progress. Call, SMS and notice senders also call notDisturb, which reads a
 * function-switch bitmask and a saved quiet-hours window from UserData. Weather and city sends are
 * gated on a different bit of that same bitmask. Debug traces go through noteLog, whose
 * file-writing branch is switched off by a local flag.
 */
package com.lenovo.bracelet.ble;

import android.content.Context;
import android.util.Log;

import com.zensatix.healthdata.entity.ICameraData;
import com.zensatix.healthdata.entity.IIncomingCallData;
import com.zensatix.healthdata.entity.ILostRemindData;
import com.zensatix.healthdata.entity.INoticeData;
import com.zensatix.healthdata.provider.IResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.bean.AlarmClock;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.entity.VB10AlarmData;
import com.lenovo.vb10sdk.entity.VB10CameraData;
import com.lenovo.vb10sdk.entity.VB10CityData;
import com.lenovo.vb10sdk.entity.VB10DialData;
import com.lenovo.vb10sdk.entity.VB10FindPhoneData;
import com.lenovo.vb10sdk.entity.VB10IncomingCallData;
import com.lenovo.vb10sdk.entity.VB10LostRemindData;
import com.lenovo.vb10sdk.entity.VB10NoticeData;
import com.lenovo.vb10sdk.entity.VB10PhoneBatteryData;
import com.lenovo.vb10sdk.entity.VB10SMSData;
import com.lenovo.vb10sdk.entity.VB10SportGoalData;
import com.lenovo.vb10sdk.entity.VB10UserInfo;
import com.lenovo.vb10sdk.entity.VB10VibrateData;
import com.lenovo.vb10sdk.entity.VB10WeatherData;
import com.lenovo.vb10sdk.service.VB10HealthManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageUtils {

    private static final String TAG = "MessageUtils";
    /**
     * Set by sendCallEnd when the band is unavailable, so the hang-up was not delivered. Cleared
     * only after sendCallEnd actually sends the end-of-call command.
     */
    public static boolean hasCallEndMsgNotSend = false;

    /*
     返回true 表示当前是勿扰时间段*/
    private static boolean notDisturb() {
        // Without an application context this returns true, so every caller treats the moment as
        // quiet time and drops its message.
        Context mContext = VBApp.appContext;
        if (mContext == null) {
            return true;
        }

        // The stored switch value must parse as an int, otherwise parseInt throws
        // NumberFormatException up through the calling sender. The same read and default appear in
        // every sender that checks a switch bit.
        int swt_func = Integer.parseInt(UserData.get(mContext, UserFiled.funcSwitch, "16895"));
        // Bit 0x2000 turns quiet hours on. When it is clear, the method returns false at once and
        // no time is checked.
        boolean set_not_disturb = (swt_func & 0x2000) != 0;
        noteMessage("set_not_disturb = " + set_not_disturb);
        boolean needSet = false;
        if (!set_not_disturb) {
            L.Note(TAG, "没有设置勿扰");
            return needSet;
        }

        //判断当前时间是否是勿扰时间
        L.i(TAG, "设置了勿扰，接下来判断时间");
        // Sleep start and end, each defaulting to -1, act only as fallbacks when no dedicated
        // no-disturb start or end has been stored.
        long sleepStart = Long.parseLong(UserData.get(mContext, UserFiled.timeSleepStart, "-1"));
        long sleepStop = Long.parseLong(UserData.get(mContext, UserFiled.timeSleepEnd, "-1"));

        long startTime = Long.parseLong(UserData.get(mContext, UserFiled.timeNoDisturbStart, sleepStart + ""));
        long stopTime = Long.parseLong(UserData.get(mContext, UserFiled.timeNoDisturbEnd, sleepStop + ""));
        L.Note(TAG, "设置的勿扰时间" + TimeUtils.sdf_hm.format(startTime) + " - " + TimeUtils.sdf_hm.format(stopTime));
        // Milliseconds since UTC midnight, which is always below 86,400,000 and so fits in an int.
        // Stored start and stop are compared with it directly, so they must use the same unit.
        int nowisEver = (int) ((System.currentTimeMillis()) % (24 * 60 * 60 * 1000));
        L.Note(TAG, "当前时间" + TimeUtils.sdf_hm.format(nowisEver));
        noteMessage("设置的勿扰时间" + TimeUtils.sdf_hm.format(startTime) + " - " + TimeUtils.sdf_hm.format(stopTime)
                + ", 当前时间" + TimeUtils.sdf_hm.format(nowisEver));
        L.i(TAG, "start = " + startTime + ", stop = " + stopTime + ", now = " + nowisEver);
        // Both bounds are strict, so the exact start or stop instant is not quiet. If start equals
        // stop, neither branch runs and the result is false.
        if (startTime < stopTime) {
            // 10:00 - 13:00
            if (nowisEver > startTime && nowisEver < stopTime) {
                needSet = true;
            }
        } else if (startTime > stopTime) {
            // 22:00 - 7:00
            if (nowisEver > startTime || nowisEver < stopTime) {
                needSet = true;
            }
        }
        return needSet;
    }

    public static boolean isAvailable() {
        boolean isAvailable = false;
        noteMessage(DeviceStatus.getStatusString() + "");
        // 3 表示已连接
        boolean connected = XwConnection.getConnectionState() == 3;
        // An update in progress wins over the connection state. Either failing case only logs its
        // reason and leaves the result false.
        if (BleSwUpdate.mUpdating) {
            L.Note(TAG, "正在升级中");
        } else if (!connected) {
            L.Note(TAG, "当前不是连接状态");
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    // 来电
    public static void sendIncomingCallMsg(VB10HealthManager healthManager, String from) {
        L.Note(TAG, "sendIncomingCallMsg , call from " + from);
        if (!isAvailable()) {
            return;
        }
        if (notDisturb()) {
            L.Note(TAG, "当前是勿扰时间段，忽略来电");
            return;
        }
        noteMessage("sendIncomingCallMsg from " + from);
        String ss = from;
        // Bit 0x400 of the switch mask picks the Phone_ON_Msg call type, otherwise Phone_ON is
        // sent. The caller number is passed through unchanged.
        int swt_func = Integer.parseInt(UserData.get(VBApp.appContext, UserFiled.funcSwitch, "16895"));
        boolean set_reject_msgCall = (swt_func & 0x400) != 0;
        VB10IncomingCallData comingCallData;
        if (set_reject_msgCall) {
            comingCallData = new VB10IncomingCallData(ss, IIncomingCallData.Phone_Type.Phone_ON_Msg);
        } else {
            comingCallData = new VB10IncomingCallData(ss, IIncomingCallData.Phone_Type.Phone_ON);
        }
        healthManager.sendCommand(comingCallData.getBytes());
    }

    /**
     * @param healthManager VB10 SDK 连接实例
     * @param type          震动类型
     */
    public static void sendVibrate(VB10HealthManager healthManager, VB10VibrateData.VibrateType type,
                                   int vibrateTime, int vibrateCount) {
        // Sends straight away with no availability or quiet-hours check, so callers must make sure
        // the band is connected.
        VB10VibrateData vb10VibrateData = new VB10VibrateData(
                type, vibrateTime, vibrateCount
        );
        healthManager.sendCommand(vb10VibrateData.getBytes());
    }

    // 来电终止
    public static void sendCallEnd(VB10HealthManager healthManager) {
        // Only the unavailable case records the pending flag. The quiet-hours return below leaves
        // the flag alone, so that hang-up is simply dropped.
        if (!isAvailable()) {
            hasCallEndMsgNotSend = true;
            return;
        }
        if (notDisturb()) {
            L.Note(TAG, "当前是勿扰时间段，忽略来电挂断");
            return;
        }
        L.Note(TAG, "sendCallEnd ");

        noteMessage("sendCallEnd ");
        // A call end carries no number, only the Phone_OFF type.
        VB10IncomingCallData comingCallData = new VB10IncomingCallData(null, IIncomingCallData.Phone_Type.Phone_OFF);
        healthManager.sendCommand(comingCallData.getBytes());
        hasCallEndMsgNotSend = false;
    }

    // 短信
    public static void sendSMSMessage(VB10HealthManager healthManager, String number, String smsContent) {
        L.Note(TAG, "call sendSMSMessage " + smsContent + " from " + number);
        if (!isAvailable()) {
            return;
        }
        if (notDisturb()) {
            L.Note(TAG, "当前是勿扰时间段，忽略短信消息");
            return;
        }

        // The number and the full message text go to sms.log through noteLog, which writes nothing
        // while its release flag stays true.
        noteLog(number + ": content = " + smsContent, "sms.log");
        L.i(TAG, "sendSMSMessage ,  from " + number + ", content = " + smsContent);

        VB10SMSData smsData = new VB10SMSData();
        smsData.setContent(smsContent);
        smsData.setNumber(number);
        L.i(TAG, "healthManager.sendCommand");

        healthManager.sendCommand(smsData.getBytes());

    }

    // 微信
    public static void sendWinxinMessage(VB10HealthManager healthManager, String title, String content) {
        if (!isAvailable()) {
            return;
        }
        if (notDisturb()) {
            L.i(TAG, "当前是勿扰时间段，忽略Winxin消息");
            return;
        }
        noteMessage("sendWinxinMessage from " + title + " content = " + content);

        // Builds the same WECAT notice as the two-string sendNotice. Here the trace goes to
        // messages.log and not weinxin.log.
        VB10NoticeData noticeData =
                new VB10NoticeData(VBApp.appContext, title, content, INoticeData.Notic_Type.WECAT);

        healthManager.sendCommand(noticeData.getBytes());
    }

    // 天气信息
    public static void sendWeatherMessage(VB10HealthManager healthManager,
                                          int type, int fahrenhei_temp, int Celsius_temp,
                                          int pm25, int tempMax, int tempMin) {
        if (!isAvailable()) {
            return;
        }
        // Bit 0x10 gates weather. Unlike message senders there is no quiet-hours check, so weather
        // is still pushed during quiet time.
        int swt_func = Integer.parseInt(UserData.get(VBApp.appContext, UserFiled.funcSwitch, "16895"));
        boolean set_weather = (swt_func & 0x10) != 0;
        if (!set_weather) {
            L.Note(TAG, "用户关闭天气推送");
            return;
        }

        L.Note(TAG, "发送天气信息: type = " + type + ", fahrenhei_temp = " + fahrenhei_temp
                + ", Celsius_temp = " + Celsius_temp + ", pm25 = " + pm25 + ", tempMax = " + tempMax
                + ", tempMin = " + tempMin);

        noteMessage("发送天气信息: type = " + type + ", fahrenhei_temp = " + fahrenhei_temp
                + ", Celsius_temp = " + Celsius_temp + ", pm25 = " + pm25 + ", tempMax = " + tempMax
                + ", tempMin = " + tempMin);
        VB10WeatherData weatherData = new VB10WeatherData();
        weatherData.setWeatherType(type);
        weatherData.setFahrenheitTemp(fahrenhei_temp);
        weatherData.setCelsiusTemp(Celsius_temp);
        weatherData.setPm25(pm25);
        // tempMax and tempMin become the day's Celsius high and low. The Fahrenheit value is set
        // only as the current temperature.
        weatherData.setCelsiusTHighInDay(tempMax);
        weatherData.setCelsiusTLowInDay(tempMin);
        healthManager.sendCommand(weatherData.getBytes());
    }

    public static void sendCityMessage(VB10HealthManager healthManager, String city) {
        if (!isAvailable()) {
            return;
        }
        // Uses the same 0x10 weather bit as sendWeatherMessage, so turning weather off also stops
        // city updates.
        int swt_func = Integer.parseInt(UserData.get(VBApp.appContext, UserFiled.funcSwitch, "16895"));
        boolean set_weather = (swt_func & 0x10) != 0;
        if (!set_weather) {
            L.Note(TAG, "用户关闭天气推送");
            return;
        }

        L.Note(TAG, "发送城市信息：  " + city);
        noteMessage("发送城市信息：  " + city);
        VB10CityData cityData = new VB10CityData();
        cityData.setCity(city);
        healthManager.sendCommand(cityData.getBytes());
    }

    public static void sendOpenCamera(VB10HealthManager healthManager) {
        if (!isAvailable()) {
            return;
        }

        L.Note(TAG, "sendOpenCamera");
        noteMessage("sendOpenCamera");

        // Camera commands check only availability, not quiet hours or any switch bit.
        VB10CameraData cameraData = new VB10CameraData(ICameraData.CameraType.Camera_On);
        healthManager.sendCommand(cameraData.getBytes());
    }

    public static void sendCloaseCamera(VB10HealthManager healthManager) {
        if (!isAvailable()) {
            return;
        }

        L.Note(TAG, "sendCloaseCamera");
        noteMessage("sendCloaseCamera");

        VB10CameraData cameraData = new VB10CameraData(ICameraData.CameraType.Camera_Off);
        healthManager.sendCommand(cameraData.getBytes());
    }

    public static void sendAlarmClock(VB10HealthManager bandService, List<AlarmClock> alarmClockList) {
        // Every alarm is logged before the availability check, so a null list throws here even
        // when the band is disconnected.
        for (AlarmClock alarmClock : alarmClockList) {
            L.i(TAG, alarmClock.toString());
        }

        if (!isAvailable()) {
            return;
        }
        L.Note(TAG, "sendAlarmClock \n" + BraceletUtils.gson.toJson(alarmClockList, new TypeToken<List<AlarmClock>>() {
        }.getType()));
        noteLog("sendAlarmClock \n" + BraceletUtils.gson.toJson(alarmClockList, new TypeToken<List<AlarmClock>>() {
        }.getType()), "alarm.log");

        List<VB10AlarmData> alarmDatas = new ArrayList<>();
        VB10AlarmData alarmOne = null;

        // Each alarm time is formatted as 24-hour HH:mm, e.g. 07:05, before it goes into
        // VB10AlarmData.
        SimpleDateFormat turned = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (AlarmClock alarm : alarmClockList) {
            int id = alarm.getAcId();
            byte dayoffweek = alarm.getDaysOfWeek();
            // Clock status is narrowed to a byte, and days-of-week is already a byte, so both are
            // logged as bit strings below.
            byte alarmSwitch = (byte) alarm.getClock_status();
            int intervalTime = alarm.getSnooze_interval();
            String time = turned.format(alarm.getTime_clock());
            alarmOne = new VB10AlarmData(id, time, dayoffweek, alarmSwitch, intervalTime);
            L.i(TAG, "id = " + id + ", time = " + time + ", dayoffweek = " + Integer.toBinaryString
                    (dayoffweek) + ", alarmSwitch = " + Integer.toBinaryString(alarmSwitch));
            alarmDatas.add(alarmOne);
        }

        // The static addAlarms gets the whole list first. sendCommand is then called once, with
        // the bytes of the last entry built, and an empty list sends nothing.
        VB10AlarmData.addAlarms(alarmDatas);
        if (alarmOne != null) {
            bandService.sendCommand(alarmOne.getBytes());
        }
    }

    public static void sendNotice(VB10HealthManager healthManager, String title, String content) {
        L.Note(TAG, "sendNotice " + content + "  from " + title);
        if (!isAvailable()) {
            return;
        }
        if (notDisturb()) {
            L.Note(TAG, "当前是勿扰时间段，忽略通知消息");
            return;
        }

        // Always tags the notice as WECAT whatever its source. Use the overload with a type
        // argument for other sources.
        noteLog(content + "  from " + title, "weinxin.log");

        VB10NoticeData noticeData = new VB10NoticeData(VBApp.appContext, title, content, INoticeData.Notic_Type.WECAT);

        healthManager.sendCommand(noticeData.getBytes());
    }

    public static void sendNotice(VB10HealthManager healthManager, String title, String content, INoticeData.Notic_Type wecat) {
        L.Note(TAG, "sendNotice who " + title + "  content " + content + " type:" + wecat);
        // title and content must be non-null. When both are the literal text "null", the notice is
        // only logged as an error and neither availability nor quiet hours is checked.
        if (title.equals("null") & content.equals("null")) {
            Log.e(TAG, "who == null & content == null sendNotice who " + title + "  content " + content + " type:" + wecat);
        } else {
            if (!isAvailable()) {
                return;
            }
            if (notDisturb()) {
                L.Note(TAG, "当前是勿扰时间段，忽略通知消息");
                return;
            }
            noteMessage("sendNotice " + content + "  from " + title);

            VB10NoticeData noticeData = new VB10NoticeData(VBApp.appContext, title, content, wecat);

            healthManager.sendCommand(noticeData.getBytes());
        }
    }

    // 呼叫丢失发送
    public static void sendCallLost(VB10HealthManager healthManager) {
        L.Note(TAG, "来电未接。");
        if (!isAvailable()) {
            return;
        }
        if (notDisturb()) {
            L.Note(TAG, "当前是勿扰时间段，忽略来电未接");
            return;
        }
        noteMessage("sendCallLost");

        // A missed call also carries no number and uses the Phone_Lost type.
        VB10IncomingCallData comingCallData = new VB10IncomingCallData(null, IIncomingCallData.Phone_Type.Phone_Lost);
        healthManager.sendCommand(comingCallData.getBytes());
    }

    public static void sendPersonalInfo(VB10HealthManager healthManager, int height, int weight) {
        if (!isAvailable()) {
            return;
        }
        L.Note(TAG, "发送个人信息");

        noteMessage("发送个人信息 \nheight = " + height + ", weight = " + weight);

        VB10UserInfo userInfo = new VB10UserInfo(height, weight);
        healthManager.sendCommand(userInfo.getBytes());
    }

    public static void sendGoalSetup(VB10HealthManager healthManager, int step) {
        if (!isAvailable()) {
            return;
        }
        L.Note(TAG, "发送个人目标" + step);

        noteMessage("发送个人目标" + "\n" + step);

        // Only the step goal is filled, as the second constructor argument. The other three
        // arguments are zero.
        VB10SportGoalData sportGoalData = new VB10SportGoalData(0, step, 0, 0);
        healthManager.sendCommand(sportGoalData.getBytes());
    }

    public static void sendLostStatus(VB10HealthManager healthManager, ILostRemindData.LostStatusType lostStatusType) {

        L.Note(TAG, "lostStatusType = " + lostStatusType);
        // No availability check, so this is sent even while disconnected or during an update.
        VB10LostRemindData lostRemindData = new VB10LostRemindData(lostStatusType);
        healthManager.sendCommand(lostRemindData.getBytes());
    }

    public static boolean sendClockDial(VB10HealthManager healthManager,
                                        VB10DialData.DialType dialType,
                                        IResponseCallback callback) {
        // Returns false without sending. True only means the command was handed to healthManager
        // along with callback.
        if (!isAvailable()) {
            return false;
        }

        // Only the dial type is given; the second constructor argument is null.
        VB10DialData DialData = new VB10DialData(dialType, null);

        healthManager.sendCommand(DialData.getBytes(),callback);
        return true;
    }

    public static void sendFindedPhone(VB10HealthManager healthManager) {
        // No availability check. The constructor argument 0 is passed as-is.
        VB10FindPhoneData findPhoneData=new VB10FindPhoneData(0);
        healthManager.sendCommand(findPhoneData.getBytes());
    }

    /**
     * Like noteNotification and noteBrocast, this only picks the target file name and forwards to
     * noteLog.
     */
    public static void noteMessage(String msg) {
        noteLog(msg, "messages.log");
    }

    public static void noteNotification(String msg) {
        noteLog(msg, "notifications.log");
    }

    public static void noteBrocast(String msg) {
        noteLog(msg, "brocasts.log");
    }

    public static void noteLog(String msg, String logFile) {
        // With release fixed to true the condition is always false, so nothing is written. When
        // enabled under L.TestMode, each entry gets a timestamp and goes into a per-day folder
        // under vbLogFolder, which is then passed to VBApp.scannerPath.
        boolean release = true;
        if (!release && L.TestMode) {
            File dir = new File(BraceletUtils.vbLogFolder, TimeTools.getDayTag(System.currentTimeMillis()));
            FileUtils.addString2File((new File(dir, logFile)),
                    "\n" + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis())
                            + "\n" + msg + "\n");
            VBApp.scannerPath(dir.getAbsolutePath());
        }
    }


    /*
     * 告知当前手机的电量
	 */
    public static void sendPhonePowerMessage(VB10HealthManager bandService, int power) {
        // The level is logged before the availability check. The battery level is then sent
        // without any quiet-hours or switch check.
        L.Note(TAG, "手机电量 " + power);
        if (!isAvailable()) {
            return;
        }
        VB10PhoneBatteryData phoneBatteryData = new VB10PhoneBatteryData();
        phoneBatteryData.setPower(power);
        bandService.sendCommand(phoneBatteryData.getBytes());
    }
}
