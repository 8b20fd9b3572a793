/*
 * Collects the endpoints, module values, option codes and per-request parameter name lists that
 * requests to the platform are built from. Each endpoint string passes through the statically
 * imported server() when the class initializes, so the stored constant is whatever that call
 * returns. A request combines a module value, an OPTIONS_ code for the action within that module,
 * and the matching PARAMS_ array naming the values it sends. The names used at body level sit
 * separately in BASE_BODY_PARAMS.
 */
package com.lenovo.bracelet.http.base;

import static com.lenovo.vb10sdk.net.BaseUrls.server;

/**
 * Every PARAMS_ array starts with "options" except PARAMS_IMAGE and BASE_BODY_PARAMS, which hold
 * the image parameters and the body-level names instead of a module action's names.
 */
public class BaseUrls {
	
	/**
	 * All five endpoints are computed once during class initialization, not on each use.
	 */
	public final static String DOWN_VERSION_URL = server("http://203.0.113.10:8168");
	
	/**
	 * The numbered modules are reached through this rest endpoint, while the token and image
	 * endpoints below use a different port.
	 */
	public final static String BASIC_URL = server("http://203.0.113.10:8168/fcgi-bin/platform/bin/rest.fcgi");
	
	/**
	 * TokenAsynTask posts its token request here rather than to BASIC_URL.
	 */
	public final static String TOKEN_URL = server("http://203.0.113.10:8169/authentication.fcgi");
	
	/**
	 * Upload and download of user images go to two separate endpoints; PARAMS_IMAGE lists the
	 * names for the upload.
	 */
	public final static String IMAGE_URL = server("http://203.0.113.10:8169/userimageupload.fcgi");
	
	public final static String DOWNIMAGE_URL = server("http://203.0.113.10:8169/userimage.fcgi");
	
	
	/**
	 * These identity strings are compile-time constants, so Java inlines them into every class
	 * that references them, and changing one requires rebuilding those classes too.
	 */
	public final static String appid = "YOUR_APP_ID";
	
	public final static String userid = "user@mail.example";
	
	public final static String thirdUserid = "1005647";
	
	/**
	 * 上传图片参数
	 */
	public final static String[] PARAMS_IMAGE = {"access_token","User_image"};
	
	/**
	 * 基础body部分参数
	 */
	public final static String[] BASE_BODY_PARAMS = {"nsp_svc","nsp_params",
			"access_token","nsp_ts","nsp_ver",
			"finger_print"};
	
	/**
	 * 注册参数
	 */
	public final static String[] PARAMS_REGISTER = {"options","appid","userid",
			"username", "password"};
	
	/**
	 * 帐号登录参数
	 */
	public final static String[] PARAMS_LOGIN = {"options","appid","userid",
			"password", "mobilimei", "mobilos", "latitude", "longitude"};
	/**
	 * 第三方登录参数
	 */
	public final static String[] PARAMS_THIRD_LOGIN = {"options","appid","userid"};
	
	/**
	 * 重置密码参数
	 */
	public final static String[] PARAMS_RESET_PASSWORD = {"options","appid","userid"};
	/**
	 * 提交用户个人信息参数
	 */
	public final static String[] PARAMS_SUBMIT_USERINFO = {"options",
		"gender", "setting" };
	/**
	 * 提交用户目标信息
	 */
	public final static String[] PARAMS_SUBMIT_USERTARGET = {"options",
		"setting" };
	/**
	 * 提交用户设置
	 */
	public final static String[] PARAMS_SUBMIT_SETTING = 
	{"options", "setting" };
	/**
	 * 绑定设备参数
	 */
	public final static String[] PARAMS_BIND_DEVICE = {"options",
		"devmac" };
	/**
	 * 解除设备参数
	 */
	public final static String[] PARAMS_DISBIND_DEVICE = {"options"};
	
	/**
	 * 获取用户信息参数
	 */
	public final static String[] PARAMS_GET_USERINFO = {"options"};
	/**
	 * 获取用户目标信息
	 */
	public final static String[] PARAMS_GET_USERTARGET = {"options"};
	/**
	 * 获取用户设置
	 */
	public final static String[] PARAMS_GET_SETTING = 
	{"options" };
	/**
	 * 查看绑定设备参数
	 */
	public final static String[] PARAMS_CHECK_BIND_STATUS = {"options",
		"devmac" };
	/**
	 * 直接解绑参数
	 */
	public final static String[] PARAMS_DIRECT_UNBIND = {"options","devmac",};
	
	/**
	 * 提交运动统计信息参数
	 */
	public final static String[] PARAMS_SUBMIT_SPORT_STATISTICS = {"options","total",
		"calories", "distance", "reached", "datetime" };
	/**
	 * 获取运动统计信息参数
	 */
	public final static String[] PARAMS_GET_SPORT_STATISTICS = {"options","datebegin",
		"dateend", "page"};
	/**
	 * 提交运动详细信息参数
	 */
	public final static String[] PARAMS_SUBMIT_SPORT_DETAIL =  {"options","detail",
		"datetime"};
	/**
	 * 获取运动详细信息参数
	 */
	public final static String[] PARAMS_GET_SPORT_DETAIL =  {"options","datebegin",
		"dateend", "page"};
	
	/**
	 * 提交睡眠统计信息参数
	 */
	public final static String[] PARAMS_SUBMIT_SLEEP_STATISTICS = {"options","datetime",
		"totaltime", "awaketime","lightsleep","deepsleep","reached","quality"};
	/**
	 * 获取睡眠统计信息参数
	 */
	public final static String[] PARAMS_GET_SLEEP_STATISTICS = {"options","datebegin",
		"dateend", "page"};
	/**
	 * 提交睡眠详细信息参数
	 */
	public final static String[] PARAMS_SUBMIT_SLEEP_DETAIL =  {"options","datetime","detail"};
	/**
	 * 获取睡眠详细信息参数
	 */
	public final static String[] PARAMS_GET_SLEEP_DETAIL =  {"options","datebegin",
		"dateend", "page"};
	/**
	 * 检查Android版本更新参数
	 */
	public final static String[] PARAMS_CHECK_ANDROID_NEW_VERSION =  {"options"};
	
	/**
	 * 检查IOS版本更新参数
	 */
	public final static String[] PARAMS_CHECK_IOS_NEW_VERSION =  {"options"};
	
	/**
	 * 提交升级结果参数
	 */
	public final static String[] PARAMS_SUBMIT_UPDATE_RESULT =  {"options",
		"deviceid", "devmac","upgradetype","sourceversion","targetversion","appversion","phonetype","result",
		"resultinfo","phoneconfig"};
	
	/**
	 * 检查新版本更新参数
	 */
	public final static String[] PARAMS_CHECK_NEW_VERSION =  {"options"
		, "devmac","version"};
	
	/**
	 * 模块类型
	 */
	public final static String   MODULE_ACCOUNT = "authentication";
	
	/**
	 * Shares its value with MODULE_ACCOUNT, so the module value alone cannot tell account requests
	 * from token requests.
	 */
	public final static String   MODULE_TOKEN = "authentication";
	
	/**
	 * Module values are strings, and the option codes below restart at "1" within each module, so
	 * an OPTIONS_ value means nothing without its module.
	 */
	public final static String   MODULE_SETTING = "1";
	
	public final static String   MODULE_SLEEP = "2";
	
	/**
	 * Sport and sleep options share the same layout: "1" and "3" submit statistics and detail,
	 * while "2" and "4" fetch them.
	 */
	public final static String   MODULE_SPORT = "3";
	
	/**
	 * Update-module options run from "1" to "4" for the Android, iOS, Bluetooth and device checks,
	 * so the same digits mean something different here than in the sleep or sport module.
	 */
	public final static String   MODULE_UPDATE = "4";
	
	/**
	 * 提交用户信息(setting module)
	 */
	public final static String OPTIONS_SUBMIT_USERINFO = "1";
	/**
	 * 提交用户目标信息(setting module)
	 */
	public final static String OPTIONS_SUBMIT_USERTARGET = "2";
	/**
	 * 提交用户设置
	 */
	public final static String OPTIONS_SUBMIT_SETTING = "3";
	/**
	 * 绑定设备(setting module)
	 */
	public final static String OPTIONS_BIND_DEVICE = "4";
	/**
	 * 解除绑定(setting module)
	 */
	public final static String OPTIONS_DISBIND_DEVICE = "5";
	
	/**
	 * 获取用户信息(setting module)
	 */
	public final static String OPTIONS_GET_USERINFO = "6";
	/**
	 * 获取用户目标信息(setting module)
	 */
	public final static String OPTIONS_GET_USERTARGET = "7";
	/**
	 * 获取用户设置(setting module)
	 */
	public final static String OPTIONS_GET_SETTING = "8";
	
	/**
	 * 查看绑定设备(setting module)
	 */
	public final static String OPTIONS_CHECK_BIND_STATUS = "9";
	
	/**
	 * 直接解绑(setting module)
	 */
	public final static String OPTIONS_DIRECT_DISBIND = "10";
	/**
	 * 检查Android版本更新(update module)
	 */
	public final static String OPTIONS_CHECK_ANDROID_NEW_VERSION = "1";
	
	/**
	 * 检查IOS版本更新(update module)
	 */
	public final static String OPTIONS_CHECK_IOS_NEW_VERSION = "2";
	
	/**
	 * 查看蓝牙版本更新(update module)
	 */
	public final static String OPTIONS_CHECK_BT_NEW_VERSION = "3";
	
	/**
	 * 查看设备版本更新(update module)
	 */
	public final static String OPTIONS_CHECK_DEVICE_NEW_VERSION = "4";
	
	/**
	 * 提交统计信息(sleep module)
	 */
	public final static String OPTIONS_SUBMIT_SLEEP_STATISTICS = "1";
	
	/**
	 * 获取统计信息(sleep module)
	 */
	public final static String OPTIONS_GET_SLEEP_STATISTICS = "2";
	/**
	 * 提交详细信息(sleep module)
	 */
	public final static String OPTIONS_SUBMIT_SLEEP_DETAIL = "3";
	/**
	 * 获取详细信息(sleep module)
	 */
	public final static String OPTIONS_GET_SLEEP_DETAIL = "4";
	
	
	/**
	 * 提交统计信息(sport module)
	 */
	public final static String OPTIONS_SUBMIT_SPORT_STATISTICS = "1";
	
	/**
	 * 获取统计信息(sport module)
	 */
	public final static String OPTIONS_GET_SPORT_STATISTICS = "2";
	/**
	 * 提交详细信息(sport module)
	 */
	
	public final static String OPTIONS_SUBMIT_SPORT_DETAIL = "3";
	/**
	 * 获取详细信息(sport module)
	 */
	public final static String OPTIONS_GET_SPORT_DETAIL = "4";
	
	/**
	 * The order is fixed from index 0 to 3; inserting an entry shifts the index of every later
	 * one.
	 */
	public final static String []PARAMS_VERSION = { "android", "ios", "ble", "st" };
	

}
