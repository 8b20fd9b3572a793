/*
 * Wraps one private preferences file that all packages share: per-package values use keys prefixed
 * with the package name, while the two don't-prompt flags are global. Every setter uses commit,
 * which writes synchronously, so a value is saved before the setter returns.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.query.UpdateQueryResult;

/**
 * Update preferences: the last update found for a package (kept as the SDK's query result, which
 * a download needs), the time of its last check, a version the user asked not to be reminded of,
 * and the "don't prompt again" choices.
 */
public class UpdatePrefHelper {
	public static final String SHARED_PREFERENCES_NAME = "about_update";
	static final String PREF_LAST_UPDATE_INFO = "_last_update_info";
	static final String PREF_LAST_CHECK_TIME = "_last_check_time";
	static final String PREF_IGNORED_VERSION = "_ignored_version";
	static final String PREF_BACKGROUND_DATA_DONT_PROMPT = "background_data_dont_prompt";
	static final String PREF_CMCC_DONT_PROMPT = "dont_prompt_";

	SharedPreferences mSharedPreferences;
	String mPackageName;
	Gson mGson = new Gson();

	public UpdatePrefHelper(Context context) {
		this(context, context.getPackageName());
	}

	public UpdatePrefHelper(Context context, String package_name) {
		// All instances open the same file, so a helper for a sub app and one for this app share
		// it and differ only by key prefix.
		mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		mPackageName = package_name;
	}

	/**
	 * @return the last update found, or null when the last check found none.
	 */
	public UpdateInfo getLastUpdateInfo() {
		// Example key: for package "a.b" the stored update sits under "a.b_last_update_info".
		String json = mSharedPreferences.getString(mPackageName + PREF_LAST_UPDATE_INFO, null);
		if (json == null) {
			return null;
		}
		// The JSON is read back as UpdateQueryResult, the type it was written as, and wrapped in a
		// new UpdateInfo.
		return new UpdateInfo(mGson.fromJson(json, UpdateQueryResult.class));
	}

	/**
	 * info.query_result must be the SDK's UpdateQueryResult.
	 */
	public void setLastUpdateInfo(UpdateInfo info) {
		// The cast throws ClassCastException for any other query_result type, and then nothing is
		// written.
		mSharedPreferences.edit().putString(mPackageName + PREF_LAST_UPDATE_INFO,
				mGson.toJson((UpdateQueryResult) info.query_result)).commit();
	}

	public void clearLastUpdateInfo() {
		mSharedPreferences.edit().remove(mPackageName + PREF_LAST_UPDATE_INFO).commit();
	}

	public long getLastCheckTime() {
		// 0 means the package was never checked, so the interval test in SusUpdateInspector passes
		// at once.
		return mSharedPreferences.getLong(mPackageName + PREF_LAST_CHECK_TIME, 0);
	}

	public void setLastCheckTime(long time) {
		mSharedPreferences.edit().putLong(mPackageName + PREF_LAST_CHECK_TIME, time).commit();
	}

	public boolean isIgnoredVersion(int version_code) {
		// Only one version per package is remembered, and setting a new one replaces the old. With
		// nothing stored, 0 is compared, so only version code 0 matches.
		return mSharedPreferences.getInt(mPackageName + PREF_IGNORED_VERSION, 0) == version_code;
	}

	public void setIgnoredVersion(int version_code) {
		mSharedPreferences.edit().putInt(mPackageName + PREF_IGNORED_VERSION, version_code).commit();
	}

	public boolean isBackGroundDataDontPromt() {
		// No package prefix: this choice applies to every package.
		return mSharedPreferences.getBoolean(PREF_BACKGROUND_DATA_DONT_PROMPT, false);
	}

	public void setBackGroundDataDontPromt() {
		mSharedPreferences.edit().putBoolean(PREF_BACKGROUND_DATA_DONT_PROMPT, true).commit();
	}

	public boolean isCmccDontPromt(String promt_type) {
		// Each prompt type has its own key, "dont_prompt_" followed by the type.
		return mSharedPreferences.getBoolean(PREF_CMCC_DONT_PROMPT + promt_type, false);
	}

	public void setCmccDontPromt(String promt_type) {
		mSharedPreferences.edit().putBoolean(PREF_CMCC_DONT_PROMPT + promt_type, true).commit();
	}
}
