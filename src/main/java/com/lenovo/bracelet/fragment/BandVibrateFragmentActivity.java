/*
 * Hosts the vibration screens. It creates the shared entity list first, then places a
 * BandVibrateFragment in band_vibrate_fl. Both fragments cast their host to this class and read or
 * write bandVivrateStateArr, so the list must exist before their views are built.
 */
package com.lenovo.bracelet.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lenovo.bracelet.R;

import java.util.ArrayList;
import java.util.List;

public class BandVibrateFragmentActivity extends FragmentActivity {

	private BandVibrateFragment bvf;

	private FragmentManager fm;
	public List<BandVibrateEntity> bandVivrateStateArr;
	String str;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.band_vibrate_fragment_activity);
		bandVivrateStateArr = new ArrayList<BandVibrateEntity>();
		fm = getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		bvf = new BandVibrateFragment();
		bt.replace(R.id.band_vibrate_fl, bvf);
		bt.commit();
	}

}
