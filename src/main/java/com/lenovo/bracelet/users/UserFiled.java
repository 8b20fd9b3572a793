/*
 * Holds the preference key names used by UserData, plus the names of several preferences files and
 * one default value. All members are public static String fields that are not final, so any code
 * can reassign one and change which entry later reads and writes use. Several stored key texts
 * differ from their field names, so saved data must be looked up by the string value.
 */
package com.lenovo.bracelet.users;

public class UserFiled {
    /**
     * Holds only the key text; UserData takes the preferences file name from
     * BraceletUtils.lenovoid instead.
     */
    public static String lenovoid = "lenovoid";

    public static String username = "username";

    //用户基本信息
    public static String gender = "gender";
    public static String birthday = "birthday";
    public static String bandMac = "bandMac";
    public static String deviceId="deviceId";
    public static String goalStep = "goalStep";
    /**
     * A value, not a key; UserData falls back to the same 8000 goal as a number.
     */
    public static String goalStepDefaultValue = "8000";
    //睡眠时间开始
    public static String timeSleepStart = "timeSleepStart";
    //睡眠时间结束
    public static String timeSleepEnd = "timeSleepEnd";
    //免打扰开始/结束时间
    public static String timeNoDisturbStart = "timeNoDisturbStart";
    /**
     * noteSettingInfo stores both bounds as millisecond strings, 0 when a time fails to parse.
     */
    public static String timeNoDisturbEnd = "timeNoDisturbEnd";
    //功能开关
    public static String funcSwitch = "funcSwitch";
    //最后一次更新时间戳
    public static String lastUpdateTime = "timeLatestBackup";


    //头像图片名
    public static String head_photo = "head_photo";
    //length_unit 0,厘米  1 英尺-英寸
    public static String length_unit = "length_unit";
    //weight_unit 0,公斤  1 磅
    public static String weight_unit = "weight_unit";
    //用户信息
    //当前用户信息
    public static String sp_current = "current";
    //其它用户信息
    public static String sp_others = "others";
    //默认用户信息
    public static String sp_default_user = "DefaultUser";
    //用户列表信息
    public static String sp_users = "users";
    //是否第一次登陆
    public static String isFirstLogin = "isFirstLogin";

    public static String nickname = "nickname";

    /**
     * Centimetres, used when length_unit is 0; the foot and inch keys below hold the height when
     * it is 1.
     */
    public static String height = "height";
    public static String en_height_foot = "en_height_foot";
    public static String en_height_inch = "en_height_inch";

    /**
     * Kilograms when weight_unit is 0; en_weight_pound holds the weight when it is 1.
     */
    public static String weight = "weight";
    public static String en_weight_pound = "en_weight_pound";
    //步幅
    public static String stepLentth = "stepLentth";

    public static String lastStepid = "lastStepid";

    public static String setBind = "setBind";

    /**
     * The stored key text, lowBattery, differs from the field name.
     */
    public static String battery_low = "lowBattery";

    /**
     * Stored as goalSleep, in camel case unlike the field.
     */
    public static String goal_sleep = "goalSleep";

    //alarms /json[AlarmInfo]
    public static String alarms = "alarms";

    public static String timeHtwt = "timeHtwt";

    //pet  name
    public static String pet_name = "pet_name";

    //是否推送个人信息
    public static String pushPersonalInfo = "pushPersonalInfo";

    //登录后返回的token
    public static String token = "token";

    //登录后返回的userId
    public static String userid = "userid";


    //手环闹钟铃声
    public static String dailid = "clockDaile";
    /**
     * Written by noteSettingInfo from the setting's clockDaile value under the dailid field just
     * above.
     */
    public static String lastSyncDay = "lastSyncDay";
    /**
    上次同步睡眠详情 */
    public static String lastSyncSleepDetail="lastSyncSleepDetail";
    /**
     * 是否需要上传个人信息
     */
    public static String needUploadUserInfo="needUploadUserInfo";
    /**
     * 是否需要上传手环设置信息
     */
    public static String needUploadSettingInfo="needUploadSettingInfo";
    /**
     * 是否需要上传用户目标信息
     */
    public static String needUploadGoalInfo="needUploadGoalInfo";
    //是否同意云平台服务条款
    public static String isAgree = "is_agree";

    //用户切换
    public static String userchange = "userChange";
    /**
     * Stored with a capital L, as userchange is stored as userChange.
     */
    public static String userlogout = "userLogout";

    public static String updateFwVersion = "updateFwVersion";
    public static String updateFwUrl = "updateFwUrl";
    public static String updateFwNote = "updateFwNote";

    /**
     * The Bt update keys parallel the Fw keys above, each with version, link and note entries.
     */
    public static String updateBtVersion = "updateBtVersion";
    public static String updateBtUrl = "updateBtUrl";
    public static String updateBtNote = "updateBtNote";

    //需要闹钟 上传服务器
    public static String alarm0 = "alarm0";
    /**
     * Together with alarm0 and alarm2 these name three separate keys, apart from the JSON list
     * kept under alarms.
     */
    public static String alarm1 = "alarm1";
    public static String alarm2 = "alarm2";

    //人像头像摄像方向
    public static String cameraOrientation = "camera_orientation";

    //上次自动检查手环升级 dialog 显示时间
    public static String lastShowUpdateDialogDayTag = "lastShowUpdateDialogDayTag";
    public static String updateBtMd5 = "updateBtMd5";
    /**
     * Pairs with updateBtMd5 for the two update kinds.
     */
    public static String updateFwMd5 = "updateFwMd5";

    //每天，多天目标值表
    public static String userGoalList = "userGoalList";

    /**
     * Key text matches the field name.
     */
    public static String hasNewRelease = "hasNewRelease";

    //上次同步 步数历史数据日期
    public static String lastSyncStepHistoryDay = "lastSyncStepHistoryDay";
    public static String lastSyncSleepHistoryDay = "lastSyncSleepHistoryDay";
    /**
     * The start-day keys pair with the last-synced-day keys above, one for steps and one for
     * sleep.
     */
    public static String syncStepHistoryStartDay = "syncStepHistoryStartDay";
    public static String syncSleepHistoryStartDay = "syncSleepHistoryStartDay";

}
