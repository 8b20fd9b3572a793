package com.lenovo.bracelet.setting.alarm;

/***
 * 全局对象容器
 */
public class ObjectPool {
	/***
	 * 设置闹钟
	 */
	public static AlarmHelper mAlarmHelper;
}
