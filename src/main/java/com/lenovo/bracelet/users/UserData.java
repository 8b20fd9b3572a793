/*
 * Stores per-user profile, goal, device setting and alarm data as strings in Android
 * SharedPreferences, and picks the preferences file from BraceletUtils.lenovoid on every access
 * through getUserDataSp. The get and put helpers go through that lookup, so a change of lenovoid
 * sends all later reads and writes to the new user's file. The note methods split server models
 * into separate keys named by UserFiled and commit them, while the read side rebuilds models and
 * fills in defaults. The static sp field is shared by getSp, updateSp and getUserDataSp, and
 * whichever ran last decides what getSp returns.
 */
package com.lenovo.bracelet.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.bean.AlarmClock;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserData {

    private static final String TAG = "UserData";
    /**
     * Last preferences handle opened; getUserDataSp replaces it on every call, so it usually
     * points at the current user's file rather than a name given to getSp.
     */
    private static SharedPreferences sp;

    /**
     * Returns the cached handle whenever one exists and ignores spName and context; spName is
     * opened only while sp is still unset.
     */
    public static SharedPreferences getSp(String spName, Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * Reopens sp on spName unconditionally, so getSp returns that file until getUserDataSp runs
     * again.
     */
    public static void updateSp(String spName, Context context) {
        sp = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE);
    }

    /**
     * A null context falls back to the application context. The file name is the current lenovoid;
     * when none is set, the default-user name is written back into BraceletUtils.lenovoid, so
     * later calls keep using that file until the id is replaced.
     */
    public static SharedPreferences getUserDataSp(Context context) {
        if (context != null)
            L.i(TAG, context.getClass().getSimpleName() + " getUserDataSp " + BraceletUtils.lenovoid);
        else
            context = VBApp.appContext;
        if (BraceletUtils.lenovoid == null) {
            BraceletUtils.lenovoid = UserFiled.sp_default_user;
        }
        sp = context.getSharedPreferences(BraceletUtils.lenovoid,
                Context.MODE_PRIVATE);

        L.i(TAG, BraceletUtils.lenovoid + ", userName " + sp.toString());
        return sp;
    }

    /**
     * Uses the application context, so it writes to the same per-user file as the context
     * overload.
     */
    public static void put(String key, String value) {
        put(VBApp.appContext,key,value);

    }
    public static void put(Context context,String key, String value) {
        L.i(TAG, context.getClass().getSimpleName() + " put  " + "key = " + key
                + ", value = " + value);
        // commit writes synchronously, so the value is stored before the method returns.
        getUserDataSp(context).edit().putString(key, value).commit();
    }

    public static String get(String key, String defautValue) {
        return get(VBApp.appContext,key,defautValue);
    }
    public static String get(Context context,String key, String defautValue) {
        L.i(TAG, context.getClass().getSimpleName() + " get " + "key = " + key
                + ", defValue = " + defautValue);
        return getUserDataSp(context).getString(key, defautValue);

    }

    /**
     * Returns null while the application context is unset. Units default from the device language:
     * Chinese gives 0 (cm, kg), any other language gives 1 (foot-inch, pound). A stored unit or
     * height part that is not an integer makes parseInt throw.
     */
    public static UserInfo getUsetInfo() {
        UserInfo userInfo = null;
        if(null!=VBApp.appContext) {
            String language = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
            int lengthUnit = Integer.parseInt(get(UserFiled.length_unit, (language.equals("zh") ? "0" : "1")));
            int weightUnit = Integer.parseInt(get(UserFiled.weight_unit, language.equals("zh") ? "0" : "1"));
            String height = "";
            if (lengthUnit == 0) {
                height = get(UserFiled.height, "175");
            } else {
                int foot = Integer.parseInt(get(UserFiled.en_height_foot, "5"));
                int inch = Integer.parseInt(get(UserFiled.en_height_inch, "9"));
                // Imperial height is rebuilt as foot-dash-inch, so the defaults give 5-9, the form
                // noteUserInfo splits when storing.
                height = foot + "-" + inch;
            }

            String weight = "";
            if (weightUnit == 0) {
                weight = get(UserFiled.weight, "65");
            } else {
                weight = get(UserFiled.en_weight_pound, "154");
            }
            int gender = Integer.parseInt(get(UserFiled.gender, "0"));
            String birthday = get(UserFiled.birthday, "");
            String nikeName = get(UserFiled.nickname, "");
            // Unit codes are handed back as strings, the form noteUserInfo parses.
            userInfo = new UserInfo(height, weight, gender, birthday, nikeName, lengthUnit + "", weightUnit + "", null);
        }
        return userInfo;
    }

    /**
     * Collects every field in one editor and commits once at the end. A missing or non-numeric
     * heightFormat counts as 0, metric.
     */
    public static void noteUserInfo(Context context, UserInfo userInfo,String deviceId) {
        SharedPreferences.Editor edit = getUserDataSp(context).edit();
        int heightFormat = 0;
        try {
            heightFormat = Integer.parseInt(userInfo.heightFormat);
        } catch (NumberFormatException ex) {

        }
        if (heightFormat == 0) {
            //公制 cm

            if (userInfo.height.contains("-")) {
                // Metric height keeps only the part before a dash, so 175-0 is stored as 175.
                edit.putString(UserFiled.height, userInfo.height.split("-")[0]);
            } else {
                edit.putString(UserFiled.height, userInfo.height);
            }
        } else {
            //英制 foot-inch
            edit.putString(UserFiled.en_height_foot, userInfo.height.split("-")[0]);
            // Imperial height must be foot-inch such as 5-9, which stores 5 and 9.
            edit.putString(UserFiled.en_height_inch, userInfo.height.split("-")[1]);
        }
        // Stored as the parsed unit, so it matches the branch taken above.
        edit.putString(UserFiled.length_unit, heightFormat + "");

        // weight
        if(null==userInfo.weightFormat){
            // A null weight format is set to metric on the caller's object before parsing.
            userInfo.weightFormat = "0";
        }
        int weightFormat = 0;
        try {
            weightFormat = Integer.parseInt(userInfo.weightFormat);
        } catch (NumberFormatException ex) {

        }
        // Stored as the parsed unit, as the length unit is.
        edit.putString(UserFiled.weight_unit, weightFormat + "");
        if (weightFormat == 0) {
            //公制 kg
            if (userInfo.weight.contains("-")) {
                edit.putString(UserFiled.weight, userInfo.weight.split("-")[0]);
            } else {
                edit.putString(UserFiled.weight, userInfo.weight);
            }
        } else {
            //英制 pound
            if (userInfo.weight.contains("-")) {
                // Pounds also keep only the part before a dash, so 154-0 is stored as 154.
                edit.putString(UserFiled.en_weight_pound, userInfo.weight.split("-")[0]);
            } else {
                edit.putString(UserFiled.en_weight_pound, userInfo.weight);
            }
        }

        //生日
        edit.putString(UserFiled.birthday, userInfo.birthday);
        //nickname
        edit.putString(UserFiled.nickname, userInfo.nickName);

        //gender
        edit.putString(UserFiled.gender, userInfo.gender + "");

        edit.commit();
    }

    public static void noteGoalInfo(Context context, GoalInfo goalInfo) {
        SharedPreferences.Editor edit = getUserDataSp(context).edit();
        // Targets under 500 are replaced by 8000, on the caller's object too: 300 becomes 8000
        // while 500 is kept.
        if (goalInfo.stepTarget < 500) {
            goalInfo.stepTarget = 8000;
        }
        edit.putString(UserFiled.goalStep, goalInfo.stepTarget + "");
        edit.commit();
    }

    public static void noteSettingInfo(Context context, SettingInfo settingInfo) {
        if (settingInfo == null) {
            L.e(TAG, "noteSettingInfo err . SettingInfo is null.");
        } else {
            long fazeStartTime = 0;
            long fazeEndTime = 0;
            // If the start time fails to parse, the end is not tried and both stay 0; a failing
            // end leaves only the end at 0. Both are stored as millisecond strings.
            try {
                fazeStartTime = TimeUtils.sdf_hm.parse(settingInfo.fazeStartTime).getTime();
                fazeEndTime = TimeUtils.sdf_hm.parse(settingInfo.fazeEndTime).getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor edit = getUserDataSp(context).edit();
            edit.putString(UserFiled.dailid, settingInfo.clockDaile + "");
            edit.putString(UserFiled.timeNoDisturbStart, fazeStartTime + "");
            edit.putString(UserFiled.timeNoDisturbEnd, fazeEndTime + "");
            edit.putString(UserFiled.funcSwitch, settingInfo.swithchs + "");
            edit.commit();
            // Alarms are committed by noteAlarms in a separate edit after the settings.
            noteAlarms(context, settingInfo.alarms);
        }
    }

    public static void noteAlarms(Context context, List<AlarmInfo> alarms) {
        SharedPreferences.Editor edit = getUserDataSp(context).edit();
        Gson gson = BraceletUtils.gson;
        Type listType = new TypeToken<List<AlarmInfo>>() {
        }.getType();
        // A null list serializes to the JSON literal null, which getAlarmsFromSP reads back as
        // null.
        String json = gson.toJson(alarms, listType);
        edit.putString(UserFiled.alarms, json);
        edit.commit();
    }

    /**
     * Returns null when no alarms are stored, when the JSON is malformed, or when it decodes to
     * null.
     */
    public static List<AlarmInfo> getAlarmsFromSP(Context context) {
        String alarms = UserData.get(context, UserFiled.alarms, null);
        if (alarms != null) {
            Gson gson = BraceletUtils.gson;
            Type listType = new TypeToken<List<AlarmInfo>>() {
            }.getType();
            List<AlarmInfo> alarmsDs = null;
            try {
                alarmsDs = gson.fromJson(alarms, listType);
                if (alarmsDs != null) return alarmsDs;
            } catch (JsonSyntaxException e) {
                L.e(TAG, "" + e.getMessage());
                return null;
            }

        }
        return null;
    }

    public static List<AlarmClock> transAlarmsFromSP(Context context) {
        List<AlarmInfo> alarmsDs = getAlarmsFromSP(context);
        //13:00
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        // With nothing stored, three alarms are made at the current time, labelled with the alarm
        // string plus 1, 2 and 3, and saved so later calls read them back instead of creating new
        // ones.
        if (alarmsDs == null) {// 第一次同步手环，无闹钟；
            //add default alarm
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            alarmsDs = new ArrayList<>();
            String alarm = context.getResources().getString(R.string.vb_alarm);
            alarmsDs.add(new AlarmInfo(0, alarm.concat("1"), simpleDateFormat.format(new Date(
                    System.currentTimeMillis())), AlarmInfo.getDaysOfWeek(0), 5));
            alarmsDs.add(new AlarmInfo(0, alarm.concat("2"), simpleDateFormat.format(new Date(
                    System.currentTimeMillis())), AlarmInfo.getDaysOfWeek(0), 5));
            alarmsDs.add(new AlarmInfo(0, alarm.concat("3"), simpleDateFormat.format(new Date(
                    System.currentTimeMillis())), AlarmInfo.getDaysOfWeek(0), 5));
            noteAlarms(context, alarmsDs);
        }

        List<AlarmClock> alarmClocks = new ArrayList<>();
        int i = 0;
        for (AlarmInfo alarmInfo : alarmsDs) {
            AlarmClock alarmClock = new AlarmClock();
            // Each clock's id is its position in the stored list, starting at 0.
            alarmClock.setAcId(i);
            alarmClock.setClock_status(alarmInfo.getStatus());
            alarmClock.setLabel(alarmInfo.getAlarmName());
            alarmClock.setSnooze_interval(alarmInfo.getInterval());
            Date date = new Date();
            try {
                // Parsing only hours and minutes places the time on the epoch day in local time,
                // so 13:00 keeps just its time of day; on failure the clock keeps the current date
                // and time.
                date = simpleDateFormat.parse(alarmInfo.getAlarmTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            alarmClock.setTime_clock(date.getTime());
            alarmClock.setWeek(AlarmInfo.getMyDaysOfWeek(alarmInfo.getRepeat()));
            if (i < alarmClocks.size()) {
                alarmClocks.set(i, alarmClock);
            } else {
                alarmClocks.add(alarmClock);
            }
            i++;
        }
        return alarmClocks;
    }

    /**
     * Writes into the named file rather than the user file, and keys absent from the map stay as
     * they were; a null file name only logs.
     */
    public static void noteSPValues(Context context, Map<String, String> map, String sp_file_name) {
        if (sp_file_name == null) {
            L.i(TAG, "err . spFileName is null ");
            return;
        }

        L.i(TAG, context.getClass().getSimpleName() + " put map  to sp file "
                + sp_file_name);
        SharedPreferences sp = context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            editor.putString(key, map.get(key));
        }
        editor.commit();

    }

    /**
     * Removes every key in the named file and commits.
     */
    public static void clearSP(Context context, String sp_file_name) {
        SharedPreferences sp = context.getSharedPreferences(sp_file_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static SharedPreferences getUsersSp(Context context) {
        return context.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);
    }


    /**
     * The day key is a yyyymmdd integer, and put replaces any goal already set for that day. When
     * nothing is stored, getGoalArray returns today mapped to 8000, so the first save also stores
     * that default entry unless the new day is today.
     */
    public static void addNewGoalValue(int yyyymmdd, int value){
        SparseIntArray goals = getGoalArray();
        if(null == goals){
            goals  =new SparseIntArray();
        }

        goals.put(yyyymmdd, value);
        put(UserFiled.userGoalList, BraceletUtils.gson.toJson(goals,SparseIntArray.class));

        // Re-reads the stored text only to log it.
        goals = getGoalArray();
        L.i(TAG,"" + goals.toString());
    }
    public static SparseIntArray getGoalArray(){
        String strGoals = get(UserFiled.userGoalList, null);
        SparseIntArray goals = null;
        // Missing or empty text gives the default; anything else is decoded by Gson into the
        // array.
        if(!TextUtils.isEmpty(strGoals)){
            goals = BraceletUtils.gson.fromJson(strGoals, SparseIntArray.class);
        }
        //默认目标值
        if(null == goals){
            goals = new SparseIntArray();
            // The default holds one entry, today's day tag mapped to 8000, and is not saved here.
            goals.append(TimeTools.getIntDayTag(System.currentTimeMillis()),8000);
        }
        return goals;
    }

}
