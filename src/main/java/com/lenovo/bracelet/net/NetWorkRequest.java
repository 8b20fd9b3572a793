/*
 * Static helpers that write string values into, or wipe, a named private SharedPreferences file
 * for a given Context. Each call opens its own editor and ends with a synchronous commit, so the
 * change is saved when the method returns. The methods share no state and can be called in any
 * order.
 */
package com.lenovo.bracelet.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

import java.util.Map;

public class NetWorkRequest {

	private static final String TAG = "NetWorkRequest";

	/**
	 * 保存某个值在指定的文件中
	 * 
	 * @param ctx
	 * @param key
	 * @param value
	 * @param spFileName
	 */
	public static void noteSharedPreferencesValue(Context ctx, String key,
			String value, String spFileName) {
		L.x(ctx.getClass().getSimpleName() + " put kv  " + key
				+ ":" + value + " to sp file " + spFileName);
		SharedPreferences sp = ctx.getSharedPreferences(spFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * 保存某些值在指定的文檔中
	 * 
	 * @param ctx
	 * @param map
	 * @param spFileName
	 */
	public static void noteSharedPreferencesValues(Context ctx,
			Map<String, String> map, String spFileName) {
		if (spFileName != null) {
			L.x(" spFileName = " + spFileName);
			L.x(BraceletUtils.lenovoid);
			L.x(ctx.getClass().getSimpleName() + " put map "
					+ " to sp file " + spFileName);
			SharedPreferences sp = ctx.getSharedPreferences(spFileName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// All keys go through one editor and one commit, so the whole map is saved together; a
			// null value removes that key, as putString does with null.
			for (String key : map.keySet()) {
				edit.putString(key, map.get(key));
			}
			edit.commit();
		} else {
			L.e(TAG, "err. spFileName is null.");
		}
	}

	/**
	 * 清除指定文件的值
	 * 
	 * @param ctx
	 * @param spFileName
	 */
	public static void clearSharedPreferences(Context ctx, String spFileName) {
		SharedPreferences sp = ctx.getSharedPreferences(spFileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Removes every key in the file, not only keys written by these helpers.
		edit.clear();
		edit.commit();
	}

}
