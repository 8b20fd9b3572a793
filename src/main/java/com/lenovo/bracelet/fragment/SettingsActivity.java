/*
 * Hosts SettingFragment in a full-screen activity. On KitKat and later the window draws under a
 * translucent status bar, and the fragment is added to the container only on first creation.
 */
package com.lenovo.bracelet.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.BuildUtils;

public class SettingsActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断是否是4.4以上的安卓,对状态栏进行设置
		if (BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.assist_option_activity);
		// On recreation the FragmentManager restores the existing fragment, so adding another here
		// would stack a duplicate.
		if (savedInstanceState != null) return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftTransaction = fm.beginTransaction();
		SettingFragment frag = new SettingFragment();
		ftTransaction.add(R.id.container, frag);
		ftTransaction.commit();
	}
}
