/*
 * Bit flags for optional features, packed into one int; each flag has its own bit, bits 0 to 14
 * apart from bit 11. BASEVALUE sets bits 0 to 14 (32767). DEFAULT_VALUE is 16384 + 511 = 16895:
 * the eight push flags, find-phone and cloud backup on; only-contact, auto-reply, anti-lost and
 * do-not-disturb off.
 */
package com.lenovo.bracelet.users;

public interface FuncSwitch {
	static final int BASEVALUE = 0b0111111111111111;
	static final int PUSH_MMS_VALUE = 0b0000000000000001;		//短信
	static final int PUSH_PHONE_VALUE = 0b0000000000000010;		//电话
	static final int PUSH_WEIXIN_VALUE = 0b0000000000000100;	//微信
	static final int PUSH_BATTERY_VALUE = 0b0000000000001000;	//低电
	static final int PUSH_WEATHER_VALUE = 0b0000000000010000;   //天气
	static final int PUSH_WHATSAPP_VALUE = 0b0000000000100000;  //whatsapp
	static final int PUSH_FACEBOOK_VALUE = 0b0000000001000000;  //facebook
	static final int PUSH_TWITTER_VALUE = 0b0000000010000000;   //twitter
	static final int FIND_PHONE_VALUE = 0b0000000100000000;		//找手机
	/**
	 * This literal has 18 digits, but its value is 512, bit 9, between FIND_PHONE_VALUE and
	 * AUTO_REPLY.
	 */
	static final int ONLY_CONTACT = 0b000000001000000000;		//仅联系人
	static final int AUTO_REPLY = 0b0000010000000000;			//自动回复
	static final int NOT_DISTURB = 0b0010000000000000; 			//免打扰
	static final int CLOUD_BACKUP = 0b0100000000000000; 		//云备份
	static final int ANTI_LOST_VALUE = 0b0001000000000000;    	//防丢
	static final int DEFAULT_VALUE = 0b0100000111111111;    	//默认值
}
