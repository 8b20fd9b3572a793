/*
 * Dumps every entry of the named SharedPreferences file into one debug group, one row per key with
 * its value's toString, read once at construction.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Map;
import java.util.Set;

public class PreferenceGroupItem extends DebugGroupItem {
	SharedPreferences mSharedPreferences;

	public PreferenceGroupItem(Context context, String preferences_name) {
		super("Preference-" + preferences_name, "Preference 配置信息");

		// A name with no existing file gives an empty map from getAll and so no rows.
		mSharedPreferences = context.getSharedPreferences(preferences_name,
				Context.MODE_PRIVATE);

		Map<String, ?> all = mSharedPreferences.getAll();
		Set<String> keys = all.keySet();
		for (String k : keys) {
			Object value = all.get(k);
			this.addNormalChildItem(k, value.toString() + "");
		}
	}
}
