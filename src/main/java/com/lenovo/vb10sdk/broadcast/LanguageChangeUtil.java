/*
 * Maps the default locale's language to a numeric code for the device. It returns 0 when the
 * language matches the one saved in shared preferences by the previous call. Each call saves the
 * current language, so a non-zero code is reported only once per change.
 */
package com.lenovo.vb10sdk.broadcast;

import android.content.Context;

import com.lenovo.vb10sdk.utils.LogSDK;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;

import java.util.Locale;

public class LanguageChangeUtil {
	private boolean isChange = false;
	private final static String TAG = "LanguageChangeUtil";

	private void setLanguageChange(){
		
	}
	
	//返回当前语言 0:未变化，  1:中国，  2：英语，  3：俄罗斯，  4：土耳其，  5：印度尼西亚
	public static int getCurrentLanguage(Context context){
		int flag = 2;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String locationLanguage = SharePreferencesUtils.getString(context,SharePreferencesUtils.LANGUAGE);
		if(language != null && locationLanguage != null)
		{
			LogSDK.e(TAG, "locationLanguage ="+locationLanguage + "--language--"+language);
		}
		if(language != null)
		{
			// The new value is saved before the comparison, but locationLanguage already holds the
			// earlier value. So stored "en" with current "ru" returns 3 now and 0 on the next
			// call.
			SharePreferencesUtils.putString(context,SharePreferencesUtils.LANGUAGE, language);
			if((locationLanguage != null) && locationLanguage.equals(language))
			{
				LogSDK.e(TAG, "语言检索一致");
				flag = 0;
			}else{
				// Matching is by substring and the first branch that matches wins. Any language
				// not listed, such as "de", gives 2.
				if((language.contains("zh"))||(language.contains("ZH")))
				{
					LogSDK.e(TAG, "中文");
					flag = 1;
				}else if((language.contains("ru"))||(language.contains("RU")))
				{
					LogSDK.e(TAG, "俄罗斯");
					flag = 3;
				}else if((language.contains("tr")||language.contains("TR")))
				{
					LogSDK.e(TAG, "土耳其");
					flag = 4;
				}else if((language.contains("in")||language.contains("ID")))
				{
					LogSDK.e(TAG, "印度尼西亚");
					flag = 5;
				}else{
					LogSDK.e(TAG, "英文");
					flag = 2;
				}
			}
		}else{
			LogSDK.e(TAG, "默认使用英文");
		}
		return flag;
	}
	
	/**
	 * Only writes to the log: the default country and language, then the country of each available
	 * locale.
	 */
	public static void showAllLanguage()
	{
		LogSDK.e(TAG, "----"+Locale.getDefault().getCountry());
		LogSDK.e(TAG, "----"+Locale.getDefault().getLanguage());
		Locale[] kindsLocales =  Locale.getAvailableLocales();
		if(kindsLocales != null)
		{
			for(int i=0 ; i<kindsLocales.length ; i++){
				LogSDK.e(TAG, "-----------------------"+kindsLocales[i].getCountry());
			}
		}
	}
}
