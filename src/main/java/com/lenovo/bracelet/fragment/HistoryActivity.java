/*
 * Opens a history screen showing either step history or sleep history. The choice comes from the
 * home fragment's index, read through the static MainActivity.mMainActivity, which must already be
 * set. When BuildUtils.isKitKatOrHigher is true, the window is given no-limits layout and a
 * translucent status bar. The fragment is only added when savedInstanceState is null, because on
 * recreation the fragment manager restores the one already in the container.
 */
package com.lenovo.bracelet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

/**
 * history
 */
public class HistoryActivity extends FragmentActivity {

    private static final String TAG = "HistoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.Note(TAG, "onCreate");

        if (BuildUtils.isKitKatOrHigher) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.assist_option_activity);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftTransaction = fm.beginTransaction();
        Fragment frag = null;
        // Index 0 selects step history; any other value selects sleep history.
        if (MainActivity.mMainActivity.mHomeFragment.index == 0) {
            frag = new StepHistoryFragment();
        } else {
            frag = new SleepHistoryFragment();
        }
        if (savedInstanceState == null) {
            ftTransaction.add(R.id.container, frag);
            ftTransaction.commit();
        }
    }
}
