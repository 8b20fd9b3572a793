/*
 * Stores and reads single string values in a private SharedPreferences file named by the caller,
 * so a getter given the same key and file name returns what a save wrote.
 * saveStepValue/getStepValue and saveValue/getValue run the same steps, while savePersonInfo
 * writes to the fixed file "person_info".
 */
package com.lenovo.bracelet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveValue {
	public static void saveStepValue(Context context, String goal,
			String goalValue, String SHARED_NAME) {
		SharedPreferences reader = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = reader.edit();
		editor.putString(goal, goalValue);
		// commit writes synchronously, so a getter called right after sees the new value.
		editor.commit();
	}

	public static String getStepValue(Context context, String goal,
			String SHARED_NAME) {
		SharedPreferences reader = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		// A key that was never saved returns the empty string, not null.
		String goalValue = reader.getString(goal, "");
		return goalValue;
	}

	public static void saveValue(Context context, String goal,
			String goalValue, String SHARED_NAME) {
		SharedPreferences reader = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = reader.edit();
		editor.putString(goal, goalValue);
		editor.commit();
	}

	public static String getValue(Context context, String goal,
			String SHARED_NAME) {
		SharedPreferences reader = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		String goalValue = reader.getString(goal, "");
		return goalValue;
	}
	
	
	
	public static void savePersonInfo(Context context, String height,
			String heightValue, String weight, String weightValue,
			String stepLength, String stepLengthValue) {
		SharedPreferences reader = context.getSharedPreferences(
				"person_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = reader.edit();
		editor.putString(height, heightValue);
		editor.putString(weight, weightValue);
		editor.putString(stepLength, stepLengthValue);
		// All three pairs go in one commit, so they are stored together.
		editor.commit();
	}
}
