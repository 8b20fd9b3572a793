/*
 * Activity that only shows a BandDialFragment inside the container view of its layout.
 */
package com.lenovo.bracelet.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.L;

public class BandDialActivity extends FragmentActivity{
	private static final String TAG="BandDialActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.Note(TAG, "onCreate");
		setContentView(R.layout.assist_option_activity);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a duplicate.
		if (savedInstanceState != null) return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftTransaction = fm.beginTransaction();
		BandDialFragment fragment = new BandDialFragment();
		ftTransaction.add(R.id.container, fragment);
		ftTransaction.commit();
	}
}
