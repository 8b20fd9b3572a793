/*
 * Wraps Intent and Bundle extras so that each type has a sentinel value meaning "absent": the put
 * methods skip the sentinel and the get methods return it when the key is missing. Because writes
 * drop sentinels, reading back a sentinel gives the same value whether or not anything was stored,
 * so callers test for absence by comparing with these constants.
 */
package com.lenovo.feedback.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

public class KeyValueUtil {

	/**
	 * Null marks a missing string; both string getters return it for an absent key.
	 */
	public static final String DEFAULT_STRING = null;
	public static final int DEFAULT_INT = -1;
	/**
	 * Declared as int but compared with and passed alongside long values, where it widens to -1L.
	 */
	public static final int DEFAULT_LONG = -1;
	
	//Object String-----------------------------------------------------------------------
	public static void putExtra(Intent intent, final String key, final String value){
		// Null and zero-length strings are not stored, so a later read yields DEFAULT_STRING
		// instead.
		if(!TextUtils.isEmpty(value)){
			intent.putExtra(key, value);
		}
	}
	public static void putExtra(final Bundle bundle, final String key, final String value){
		if(!TextUtils.isEmpty(value)){
			bundle.putString(key, value);
		}
	}
	public static String getStringExtra(final Intent intent, final String key){
		String value =  intent.getStringExtra(key);
		if(value==null){
			value = DEFAULT_STRING;
		}
		return value;
	}
	public static String getDefaultString(){
		return DEFAULT_STRING;
	}
	public static String getStringExtra(final Bundle bundle, final String key){
		return bundle.getString(key, DEFAULT_STRING);
	}
	
	//Integer-----------------------------------------------------------------------
	public static void putExtra(Intent intent, final String key, final int value){
		// Example: putExtra(intent, "k", -1) stores nothing, and getIntExtra(intent, "k") still
		// returns -1, so a real -1 cannot be told apart from absence.
		if(value != DEFAULT_INT){
			intent.putExtra(key, value);
		}
	}
	public static void putExtra(Bundle bundle, final String key, final int value){
		if(value != DEFAULT_INT){
			bundle.putInt(key, value);
		}
	}
	public static int getIntExtra(final Intent intent, final String key){
		return intent.getIntExtra(key, DEFAULT_INT);
	}
	public static int getIntExtra(final Bundle bundle, final String key){
		return bundle.getInt(key, DEFAULT_INT);
	}
	
	//Long-----------------------------------------------------------------------
	public static void putExtra(Intent intent, final String key, final long value){
		if(value != DEFAULT_LONG){
			intent.putExtra(key, value);
		}
	}
	public static void putExtra(Bundle bundle, final String key, final long value){
		if(value != DEFAULT_LONG){
			bundle.putLong(key, value);
		}
	}
	public static long getLongExtra(final Intent intent, final String key){
		return intent.getLongExtra(key, DEFAULT_LONG);
	}
	public static long getLongExtra(final Bundle bundle, final String key){
		return bundle.getLong(key, DEFAULT_LONG);
	}
	
	//serializable -----------------------------------------------------------------------
	public static void putExtra(Intent intent, final String key, final Serializable value){
		// Null values are skipped, and the getters below return null for a missing key.
		if(value != null){
			intent.putExtra(key, value);
		}
	}
	public static void putExtra(Bundle bundle, final String key, final Serializable value){
		if(value != null){
			bundle.putSerializable(key, value);
		}
	}
	public static Serializable getSerializableExtra(final Intent intent, final String key){
		return intent.getSerializableExtra(key);
	}
	public static Serializable getSerializableExtra(final Bundle bundle, final String key){
		return bundle.getSerializable(key);
	}
	
	
}
