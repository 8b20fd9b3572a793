/*
 * Maps each command, event and reply the band exchanges to its one-byte code. getByte gives the
 * code for sending, and parseByte turns a received code back into a constant. Several codes belong
 * to more than one constant, and parseByte scans values() in declaration order, so it always
 * returns the constant declared first. Moving constants therefore changes how bytes parse. Any
 * code with no match, as well as 0xFF, gives UNKNOWN.
 */
package com.lenovo.vb10sdk.message;

public enum VB10MessageType {

    /*===========读信息回复==========*/
    RESPOND_VERSION_ID((byte) 0x82),
    /**
     * RESPOND_VERSION_ID (0x82) and RESPOND_TOTAL_STEPS (0x8A) come before TEST_VERSION and
     * TEST_STEPS, so parseByte never returns those two test constants.
     */
    RESPOND_BATTERY_LEVER((byte) 0x83),
    RESPOND_ST_VERSION((byte) 0x84),
    RESPOND_SPORT_REMINDER((byte) 0x85),
    RESPOND_AUTO_SLEEP_TIME((byte) 0x86),
    /**
     * Shares 0x33 with ALARM_SET and is declared first, so parseByte maps 0x33 here, even for a
     * frame built as an alarm setting.
     */
    RESPOND_ALARM((byte) 0x33),
    /**
     * Shares 0x35 with USER_INFO, 0x45 with PERSONAL_GOAL and 0x3D with COLOCK_CHOSE. These reply
     * constants come first, so parseByte returns them.
     */
    RESPOND_USER_INFO((byte) 0x35),
    RESPOND_TARGET_SET((byte) 0x45),
    RESPOND_COLOCK_CHOSE((byte) 0x3D),
    /**
     * Shares 0x31 with DATE_TIME_SET, so VB10Message.toString of a time-set frame prints
     * RESPOND_DEVICE_TIME.
     */
    RESPOND_DEVICE_TIME((byte) 0x31),
    RESPOND_TOTAL_STEPS((byte) 0x8A),// 步数
    RESPOND_TOTAL_CALORIE((byte) 0x8B),//卡路里
    RESPOND_TOTAL_SLEEP_TIME((byte) 0x8C),//总睡眠时长
    RESPOND_BT_VERSION((byte) 0x8D),

    /*===========所有的事件==========*/
    NOTICE_INCALL((byte) 0x01),//通知来电信息
    CALL_END((byte) 0x06),
    CALL_LOST((byte) 0x07),
    CALL_MUTE((byte) 0x10),//静音
    CALL_REJECT((byte) 0x11),//挂断

    NOTIC_MSG_INCALL((byte) 0x16),//接听
    CALL_REJECT_MSG((byte) 0x17),//回复信息挂断
    NOTICE_SHORT_MESSAGE((byte) 0x02),//短信通知信息
    NOTICE_WECAT_MESSAGE((byte) 0x03),//微信通知信息

    NOTICE_TWITTER((byte) 0x08),//推特
    NOTICE_WHATSAPP((byte) 0x0A),//WHATSAPP
    NOTICE_FACEBOOK((byte) 0x0B),//FACEBOOK
    NOTICE_WEATHER((byte) 0x05),//天气

    SHORT_MESSAGE_LENG((byte) 0x09),
    IOS_CALL_SET((byte) 0x12),//ios
    NOTICE_CITY((byte) 0x13),//城市名字
    PHONE_BATTERY((byte) 0x15),//同步手机电量

    CAMERA_OPEN((byte) 0x21),//摄像头打开
    CAMERA_CLOSE((byte) 0x22),//摄像头关闭
    CAMERA_SHUTTER((byte) 0x23),//手环控制手机摄像头拍照

    DATE_TIME_SET((byte) 0x31),//时间设置
    ALARM_SET((byte) 0x33),// 闹钟设置

    APP_KEY((byte) 0x34),//APP Key
    USER_INFO((byte) 0x35),//用户信息设置

    SOS((byte) 0x36),
    MOVE_SET((byte) 0x37),
    DFU_COMMAND((byte) 0x39),//升级命令

    MUTE_LOSTPHONE((byte) 0x3A),//停止防丢
    FIND_PHONE((byte) 0x3B),//手机寻找手环
    STOP_FIND_PHONE((byte) 0x3C),//停止寻找手机
    PHONE_FINDING((byte) 0x4C),//手机正在寻找手环
    PHONE_FINDED((byte) 0x4D),//手机已经找到手环

    COLOCK_CHOSE((byte) 0x3D),//表盘设置
    PHONE_LOST((byte) 0x3E),//通知防丢器防丢
    PERSONAL_GOAL((byte) 0x45),//个人目标设置
    PHONE_ACTIVE_DISCONNECT((byte) 0x46),//NRF主动断开连接

    GET_VERSION_ID((byte) 0x62),//获取硬件版本号
    GET_BATTERY_LEVER((byte) 0x63),//电量
    GET_ST_VERSION((byte) 0x64),//st版本
    GET_SPROT_REMINDER((byte) 0x65),//运动提醒
    GET_AUTO_SLEEP_TIME((byte) 0x66),//自动睡眠时间
    GET_ALARM((byte) 0x67),//获取闹钟
    GET_USERINFO((byte) 0x68),//获取用户信息
    GET_BRACELET_TIME((byte) 0x69),//获取手环时间
    GET_TOTAL_STEPS((byte) 0x6A),//累计运动步数
    GET_TOTAL_CALORIE((byte) 0x6B),//累计运动卡路里
    GET_BT_VERSION((byte) 0x6C),//获取蓝牙版本

    MUSIC_VOL_ADD((byte) 0x71),//增加音量
    MUSIC_VOL_DES((byte) 0x72),//减小音量
    MUSIC_NEXT((byte) 0x73),//下一首
    MUSIC_PRE((byte) 0x74),//上一首
    MUSIC_PLAY_PAUSE((byte) 0x75),//播放暂停
    GET_TOTAL_SLEEP_TIME((byte) 0x81),// 获取总睡眠时长

    SYNC_DATA_REQUEST((byte) 0xA2),//读取时间段数据
    SPORT_SINGLE_DATA((byte) 0xA1),//单个的运动值
    /**
     * Has the same 0xA1 as SPORT_SINGLE_DATA just above it, so parseByte never yields
     * SYNC_DATA_CONFIRM.
     */
    SYNC_DATA_CONFIRM((byte) 0xA1),//同步数据确定
    UPDATE_DATA_REQUEST_TODAY((byte) 0xA3),//告诉APP同步今天的时间段
    SPORT_DATA((byte) 0xA4),// 所有锻炼的数据
    SYNC_END((byte) 0xA5),//锻炼数据同步结束
    SLEEP_DATA((byte) 0xA6),//睡眠
    SEND_TOTOAL_SLEEP((byte) 0xA8),//同步所有的睡眠时长

    SENSOR_ORI_DATA_GET((byte) 0xB1),//获取原始G－sensor数据
    RESPOND_SENSOR_ORI_DATA((byte) 0xB2),//GET返回原始G－sensor数据
    MOTO_ENABLE((byte) 0xB3),//电机开启
    MOTO_DISBALE((byte) 0xB4),//关闭电机

    RESPOND_OTA_ACK((byte) 0xB5),//ACK消息
    RESPOND_OTA_READY_START((byte) 0xB6),//准备ota升级
    SEND_RESOURCE_DATA((byte) 0xB7),//资源文件
    SEND_CODE_DATA((byte) 0xB8),//程序数据

    SEND_ST_BOOTLOADER((byte) 0xBF),//OTA
    OTA_START((byte) 0xB9),
    OTA_END((byte) 0xBA),
    OTA_RESET((byte) 0xBB),
    RESPOND_OTA_RESET((byte) 0xBC),//回复重新开启
    TSET_WRITE_VCOM((byte) 0x14),//测试模式

    TSET_READ_VCOM((byte) 0xF3),//测试模式
    /**
     * 0x63 already belongs to GET_BATTERY_LEVER, which parseByte returns instead.
     */
    TEST_POWER((byte) 0x63),
    TEST_STEPS((byte) 0x8A),
    TEST_VERSION((byte) 0x82),
    RESPOND_IS_APP((byte) 0xBD),//是否启动的状态
    RESPOND_IS_BOOTLOADER((byte) 0xBE),//ts版本是否启动状态

    WECAT_VERSRION((byte) 0xD0),//说明手环是在线升级版本
    /*---------震动提醒---------*/
    VIBRATE_CALL((byte) 0x97),//震动来电
    VIBRATE_MESSAGE((byte) 0x98),//震动短信
    VIBRATE_WECAT((byte) 0x99),//震动微信
    VIBRATE_ALARM((byte) 0x9A),//震动闹钟


    UNKNOWN((byte) 0xFF);

    private byte value;

    VB10MessageType(byte value) {
        this.value = value;
    }

    public byte getByte() {
        return value;
    }

    /**
     * A linear scan over every constant on each call, returning the first byte match.
     */
    public static VB10MessageType parseByte(byte value) {
        for (VB10MessageType type : VB10MessageType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }


}
