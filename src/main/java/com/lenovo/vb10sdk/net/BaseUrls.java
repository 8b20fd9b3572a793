/*
 * Central place for server endpoints, the fixed identifiers sent with requests, module and option
 * codes, and the ordered parameter-name arrays that request values are paired with. Endpoint
 * constants pass through server(), which can redirect them to another server through a system
 * property. All fields are static finals, so each endpoint is computed once, when the class is
 * first loaded.
 */
package com.lenovo.vb10sdk.net;

public class BaseUrls {

	/**
	 * Setting "bracelet.server" (a system property, e.g. http://127.0.0.1:18168): when set, the
	 * server addresses of the SDK and the app go to that scheme, host and port instead of the given
	 * ones; unset keeps the given addresses.
	 */
	public static String server(String url) {
		// The property is read at every call, but the endpoint constants call this only during
		// class initialization. It must therefore be set before BaseUrls is first touched, and
		// changing it later leaves them unchanged.
		String base = System.getProperty("bracelet.server");
		return base == null ? url : url.replaceFirst("^http://[^/]+", base);
	}


	/** 
	 * 1 : 获取access_token url
	 */
	
	//访问令牌 URL
	public  static final String TOKEN_URL = server("http://203.0.113.10:8169/authentication.fcgi");
	
	//上传头像
	public static final String IMAGE_URL = server("http://203.0.113.10:8169/userimageupload.fcgi");
	
	//获取头像
	public static final String DOWNIMAGE_URL = server("http://203.0.113.10:8169/userimage.fcgi");
	
	//获取最新版本
	public static final String DOWN_VERSION_URL = server("http://203.0.113.10:8168");
	
	
	/** 2 基础URL */
	public static final String BASIC_URL = server("http://203.0.113.10:8168/fcgi-bin/platform/bin/rest.fcgi");

	/** 11: 应用标识 */
	public static final String appid = "YOUR_APP_ID";

	/** 12: 终端唯一标识 */
	public static final String userid = "123456789456";
	
	public static final String thirdUserid = "1005647";
	
	//MODULE&&OPTIONS
	public static final String MODULE_ACCOUNT = "authentication";
	/**
	 * Module codes are digit strings; MODULE_ACCOUNT and MODULE_TOKEN hold the same text.
	 */
	public static final String MODULE_SETTING = "1";
	public static final String MODULE_SLEEP = "2";
	public static final String MODULE_SPORT = "3";
	public static final String MODULE_UPDATE = "4";
	public static final String MODULE_LOG = "5";
	
	public static final String MODULE_TOKEN = "authentication";
	
	/**
	 * Option codes restart at "1" in each group below, so constants from different groups can be
	 * equal strings, and a comparison by value alone cannot tell which group a code came from.
	 */
	public static final String OPTIONS_REGISTER = "1";
	public static final String OPTIONS_LOGIN = "2";
	public static final String OPTIONS_THIRD_LOGIN = "3";
	public static final String OPTIONS_RESET_PASSWORD = "4";

	public static final String OPTIONS_SUBMIT_USERINFO = "1";
	public static final String OPTIONS_SUBMIT_USERTARGET = "2";
	public static final String OPTIONS_SUBMIT_SETTING = "3";
	public static final String OPTIONS_BIND_DEVICE = "4";
	public static final String OPTIONS_DISBIND_DEVICE = "5";
	public static final String OPTIONS_GET_USERINFO = "6";
	public static final String OPTIONS_GET_USERTARGET = "7";
	public static final String OPTIONS_GET_SETTING = "8";
	public static final String OPTIONS_CHECK_BIND_STATUS = "9";
	public static final String OPTIONS_DIRECT_DISBIND = "10";

	public static final String OPTIONS_CHECK_ANDROID_NEW_VERSION = "1";
	public static final String OPTIONS_CHECK_IOS_NEW_VERSION = "2";
	public static final String OPTIONS_CHECK_BT_NEW_VERSION = "3";
	public static final String OPTIONS_CHECK_DEVICE_NEW_VERSION = "4";
	
	public static final String OPTIONS_SUBMIT_SPORT_STATISTICS = "1";
	public static final String OPTIONS_GET_SPORT_STATISTICS  = "2";
	public static final String OPTIONS_SUBMIT_SPORT_DETAIL  = "3";
	public static final String OPTIONS_GET_SPORT_DETAIL  = "4";
	
	public static final String OPTIONS_SUBMIT_SLEEP_STATISTICS = "1";
	public static final String OPTIONS_GET_SLEEP_STATISTICS  = "2";
	public static final String OPTIONS_SUBMIT_SLEEP_DETAIL  = "3";
	public static final String OPTIONS_GET_SLEEP_DETAIL  = "4";
	
	
	/** http 请求参数 */
	public static final String[] PARAMS_IMAGE = { "access_token", "User_image"};
	
	/**
	 * Order matters: it must match BaseHttpBody.getBaseParamsValue, which returns values position
	 * by position against these names.
	 */
	public static final String[] BASE_BODY_PARAMS = { "nsp_svc", "nsp_params","access_token", "nsp_ts", "nsp_ver","finger_print"};

	/**
	 * Each PARAMS_ array lists parameter names in a fixed order, and most begin with "options";
	 * PARAMS_IMAGE and PARAMS_VERSION are the exceptions.
	 */
	public static final String[] PARAMS_REGISTER = {"options","appid", "userid", "username", "password"};

	public static final String[] PARAMS_LOGIN = {"options","appid", "userid", "password", "mobilimei", "mobilos","latitude", "longitude"};

	public static final String[] PARAMS_THIRD_LOGIN = { "options","appid", "userid" };
	
	public static final String []PARAMS_RESET_PASSWORD = {"options", "appid", "userid"};
	
	public static final String []PARAMS_SUBMIT_USERINFO = {"options", "gender", "setting"};
	
	public static final String []PARAMS_SUBMIT_USERTARGET = {"options", "setting"};
	
	public static final String []PARAMS_SUBMIT_SETTING = {"options", "setting"};
	
	public static final String []PARAMS_BIND_DEVICE = {"options", "devmac"};
	
	public static final String []PARAMS_DISBIND_DEVICE = {"options"};
	
	public static final String []PARAMS_GET_USERINFO = {"options"};
	
	public static final String []PARAMS_GET_USERTARGET = {"options"};
	
	public static final String []PARAMS_GET_SETTING = {"options"};
	
	public static final String []PARAMS_CHECK_BIND_STATUS = {"options", "devmac"};
	
	public static final String []PARAMS_DIRECT_UNBIND = {"options", "devmac"};
	
	public static final String[] PARAMS_SUBMIT_SPORT_STATISTICS = {"options", "total", "calories", "distance", "reached", "datetime"};
	
	public static final String[] PARAMS_GET_SPORT_STATISTICS = {"options", "datebegin", "dateend", "page"};
	
	public static final String[] PARAMS_SUBMIT_SPORT_DETAIL = {"options", "detail", "datetime"};
	
	public static final String[] PARAMS_GET_SPORT_DETAIL = {"options", "datebegin", "dateend", "page"};
	
	public static final String[] PARAMS_SUBMIT_SLEEP_STATISTICS = {"options", "datetime", "totaltime", "awaketime", "lightsleep", "deepsleep", "reached", "quality"};
	
	public static final String[] PARAMS_GET_SLEEP_STATISTICS = {"options", "datebegin", "dateend", "page"};
	
	public static final String[] PARAMS_SUBMIT_SLEEP_DETAIL = {"options", "datetime", "detail"};
	
	public static final String[] PARAMS_GET_SLEEP_DETAIL = {"options", "datebegin", "dateend", "page"};
	
	public static final String[] PARAMS_CHECK_ANDROID_NEW_VERSION = {"options"};
	
	public static final String[] PARAMS_CHECK_IOS_NEW_VERSION = {"options"};
	
	public static final String[] PARAMS_SUBMIT_UPDATE_RESULT = {"options", "deviceid", "devmac", "upgradetype", "sourceversion", "targetversion", "appversion", "phonetype", "result", "resultinfo", "phoneconfig"};
	
	public static final String[] PARAMS_CHECK_NEW_VERSION = {"options", "devmac", "version"};
	
	public static final String []PARAMS_VERSION = {"android", "ios", "ble", "st"};
}
