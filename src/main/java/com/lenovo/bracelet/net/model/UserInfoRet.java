/*
 * Three string fields, devmac, personalSetting and gender, with no behavior.
 */
package com.lenovo.bracelet.net.model;

/**
 * UserInfo性别家庭情况中内层model
 */
public class UserInfoRet {
	public String devmac;
	public String personalSetting;
	public String gender;
}
