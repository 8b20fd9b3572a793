/*
 * Shows the sleep history screen: a white title bar with back and share buttons above a ViewPager
 * holding one SleepHistoryChart page. The title text and the pager position both come from
 * MainActivity.mMainActivity.mHomeFragment.index. That index is read in onCreateView and again in
 * onResume, so the static instance must be set before this fragment is shown. Back finishes the
 * host activity, and share asks MainActivity to save a screenshot and then share it under one
 * timestamp.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.history.FragmentPagesAdapter;
import com.lenovo.bracelet.history.SleepHistoryChart;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

import java.util.ArrayList;

/**
 * 描述：历史数据Fragment界面
 */
public class SleepHistoryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HistoryFragment";
    private FragmentManager fm;
    private View rootView;
    private TextView left_title;
    private ArrayList<Fragment> pages;
    private SleepHistoryChart sleepHistoryChart;
    public ViewPager history_pages;
    private Activity mActivity;
    String[] titles;

    @Override
    public void onAttach(Activity activity) {
        L.Note(TAG, "onAttach");
        mActivity = getActivity();
        // Titles are loaded at attach time so onCreateView can index them, and the home fragment's
        // index must be within this array or the lookup throws.
        titles = mActivity.getResources().getStringArray(R.array.history);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        L.Note(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // Without the KitKat translucent status bar the spacer view isn't needed, so it is hidden.
        if (!BuildUtils.isKitKatOrHigher)
            findViewById(R.id.status_bar).setVisibility(View.GONE);
        // All three header areas are set to opaque white here, overriding whatever the shared
        // fragment_history layout gives them.
        rootView.findViewById(R.id.title).setBackgroundColor(0xffffffff);
        rootView.findViewById(R.id.status_bar).setBackgroundColor(0xffffffff);
        rootView.findViewById(R.id.title_bar).setBackgroundColor(0xffffffff);
        
        ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
        left_bt.setImageResource(R.drawable.back_blue);
        left_bt.setOnClickListener(this);
        left_title = (TextView) findViewById(R.id.left_title);
        left_title.setText(titles[MainActivity.mMainActivity.mHomeFragment.index]);
        left_title.setTextColor(getResources().getColor(R.color.base_bg_blue));
        left_title.setVisibility(View.VISIBLE);
        ImageView right_bt = (ImageView) findViewById(R.id.right_bt);
        right_bt.setImageResource(R.drawable.share_blue);
        right_bt.setOnClickListener(this);
        right_bt.setVisibility(View.VISIBLE);

        history_pages = (ViewPager) rootView.findViewById(R.id.history_pages);
        pages = new ArrayList<Fragment>();
        // This chart is the only page, so the pager adapter always reports a count of one.
        sleepHistoryChart = new SleepHistoryChart();
        pages.add(sleepHistoryChart);
        // The child manager from the first view creation is kept, so later view rebuilds hand the
        // same manager to the new adapter.
        if (fm == null) {
            fm = getChildFragmentManager();
        }
        history_pages.setAdapter(new FragmentPagesAdapter(fm, pages));
        return rootView;
    }

    /**
     * 描述：寻找控件.
     */
    private View findViewById(int resid) {
        return rootView.findViewById(resid);
    }

    @Override
    public void onResume() {
        // ViewPager clamps the index to the page range, so with a single page any index shows the
        // sleep chart.
        history_pages.setCurrentItem(MainActivity.mMainActivity.mHomeFragment.index);
        setTitleBgColor(MainActivity.mMainActivity.mHomeFragment.index);
        L.Note("xxxx", "onResume index = " + MainActivity.mMainActivity.mHomeFragment.index);
        super.onResume();
    }

    public void setTitleBgColor(int index){
    	
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_bt:
            L.Note(TAG, "history back ");
            mActivity.finish();
            break;
        case R.id.right_bt:
            L.Note(TAG, "history share ");
            long currentTime = System.currentTimeMillis();
            // The same timestamp goes to both calls, so the share step refers to the image saved
            // under that time.
            MainActivity.mMainActivity.getandSaveCurrentImage(currentTime, mActivity);
            MainActivity.mMainActivity.share(currentTime, mActivity);
            break;

        default:
            break;
        }
    }
}
