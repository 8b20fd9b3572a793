/*
 * Reads system properties through SystemProperties and compares them with fixed strings to
 * classify the device's region, operator, CTA flag and background-data setting.
 */
package com.lenovo.lenovoabout.update.base;

import android.os.SystemProperties;

public class SystemVersion {
	public static final String KEY_REGION = "ro.lenovo.region";
	public static final String KEY_OPERATOR = "ro.lenovo.operator";
	public static final String KEY_CTA = "ro.lenovo.cta";
	public static final String KEY_BACKGROUND_DATA = "persist.backgrounddata.enable";
	
	public static final String REGION_ROW = "row";
	public static final String REGION_DEFAULT = "prc";
	
	public static final String OPERATOR_CMCC = "cmcc";
	public static final String OPERATOR_DEFAULT = "open";
	
	public static final String BOOL_TRUE = "true";
	public static final String BOOL_FALSE = "false";
	
	public static boolean isRow(){
		// A missing property yields the default, so isRow is false unless the property is exactly
		// "row".
		return REGION_ROW.equals(SystemProperties.get(KEY_REGION, REGION_DEFAULT));
	}
	
	public static boolean isCmcc(){
		return OPERATOR_CMCC.equals(SystemProperties.get(KEY_OPERATOR, OPERATOR_DEFAULT));
	}
	
	public static boolean isCta(){
		return BOOL_TRUE.equals(SystemProperties.get(KEY_CTA, BOOL_FALSE));
	}
	
	/**
	 * Only an unset property or the exact value "true" counts as enabled; any other value, even
	 * "TRUE", returns false.
	 */
	public static boolean isBackgroundDataEnabled(){
		//default is true
		return BOOL_TRUE.equals(SystemProperties.get(KEY_BACKGROUND_DATA, BOOL_TRUE));
	}
}
