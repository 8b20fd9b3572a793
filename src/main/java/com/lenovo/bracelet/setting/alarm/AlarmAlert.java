/*
 * Activity that runs only the base onCreate and sets no content view.
 */
package com.lenovo.bracelet.setting.alarm;

import android.app.Activity;
import android.os.Bundle;

public class AlarmAlert extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
