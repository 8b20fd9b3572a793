/*
 * Runs the home screen: a swipe-to-refresh layout wraps a two-page pager of step and sleep pages,
 * and a banner above it reports whether a band is bound and connected. Lifecycle callbacks call
 * judgeBand, which allows a pull only when XwConnection reports state 3 and otherwise makes the
 * pull distance unreachable. A pull calls onRefresh and then callRefresh, which registers
 * mSyncDataListener and starts a sync. The listener's onSaveData stores step and sleep records in
 * BrandDB, pushes totals to the pages and uploads today's step total when there is a network.
 * onSyncResult clears the static isRefreshing flag. onAttach must set mActivity, and onCreateView
 * must build the views, before onResume or judgeBand run.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleActivity;
import com.lenovo.bracelet.ble.BleReceiver;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.data.Step;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.home.SleepFragment;
import com.lenovo.bracelet.home.StepFragment;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.NetUtils;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Copied from BraceletUtils.DEBUG when the instance is built; it only gates the constructor's
     * log line.
     */
    private boolean DEBUG = BraceletUtils.DEBUG;
    public TextView mConnectStateView;
    private ViewPager mViewPager;

    public Activity mActivity;
    public StepFragment mStepFragment;
    public SleepFragment mSleepFragment;
    private ArrayList<Fragment> mFragments;
    private MyFragmentPagerAdapter mAdapter;
    private IWXAPI mIWXAPI;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "HomeFragment";

    static boolean isFirstSync = true;

    /**
     * Position of the selected pager page (0 step, 1 sleep), written by onPageSelected and read to
     * restore the page and to pick the banner color.
     */
    public int index = 0;
    SwipeRefreshLayout refreshLayout;

    /**
     * Static, so the value is shared by every instance and outlives a recreated fragment;
     * callRefresh sets it, and it is cleared by onSyncResult or whenever the connection state is
     * not 3.
     */
    public static boolean isRefreshing=false;
    public HomeFragment() {
        super();
        if(DEBUG){
            L.d("bracelet", "HomeFragment()");
        }
    }

    @Override
    public void onDestroy() {
        L.Note(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        L.Note(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        L.Note(TAG, "onResume isRefreshing = "+isRefreshing);
        // Outside state 3 the trigger distance becomes Integer.MAX_VALUE, so no drag can reach it
        // and onRefresh never fires; the spinner and flag are reset so that a sync left pending
        // does not keep spinning.
        if (XwConnection.getConnectionState() != 3) {
            refreshLayout.setDistanceToTriggerSync(Integer.MAX_VALUE);
            L.i(TAG, "DistanceToTriggerSync = " + Integer.MAX_VALUE);
            refreshLayout.setRefreshing(false);
            isRefreshing=false;
        }else{
            // In state 3 the spinner is restored from the static flag, so a sync still running
            // when the screen was left shows again.
            refreshLayout.setRefreshing(isRefreshing);
            AppUtils.init(mActivity);
            // 64 dp converted to pixels with the density from AppUtils.init, truncated by the
            // cast; for example, density 2.625 gives 168 px and density 3.0 gives 192 px.
            refreshLayout.setDistanceToTriggerSync((int) (AppUtils.density * 64));
            L.i(TAG, "DistanceToTriggerSync = " + (int) (AppUtils.density * 64));
        }

        if (mStepFragment != null) {
            SharedPreferences userDataSp = UserData.getUserDataSp(mActivity);
            // The goal is stored as a string and defaults to "8000"; parseInt throws
            // NumberFormatException if the stored text is not an integer.
            String goalString = userDataSp.getString(UserFiled.goalStep, "8000");
            mStepFragment.mGoalStepCount = Integer.parseInt(goalString);
            if (null != mStepFragment.mGoalStep) {
                // The "[GOAL]" placeholder in the goal_value resource is replaced by the number;
                // with a goal of 10000, "[GOAL]" becomes "10000".
                String goalStep = mStepFragment.mGoalStepCount + "";
                mStepFragment.mGoalStep.setText(getActivity().getResources()
                        .getString(R.string.goal_value).replace("[GOAL]", goalStep));
            }
        }

        L.i(TAG, "页面可见，准备同步数据 BleService.getInstance() = null ?  " + (BleService.getInstance() == null));
        // A sync starts automatically on each resume, but only when the service instance exists
        // and the state is 3.
        if (BleService.getInstance() != null&&XwConnection.getConnectionState() == 3) {
            BleReceiver.syncData();
        }
        if(XwConnection.getConnectionState() == 3){
            mConnectStateView.setVisibility(View.GONE);
        }
        judgeBand();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.Note(TAG, "onHiddenChanged index = " + index + ", hidden = " + hidden);
        // Restores the page saved in index whenever the fragment is shown or hidden, then
        // refreshes the banner.
        mViewPager.setCurrentItem(index);
        judgeBand();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        L.Note(TAG, "onAttach");
        // Kept for onCreateView, judgeBand and the BrandDB calls in onSaveData, which all run
        // after attach.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.Note(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.home_page);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);

        // The status bar spacer is shown and painted white only on KitKat or higher; on older
        // releases it is hidden.
        if (!BuildUtils.isKitKatOrHigher) {
            v.findViewById(R.id.status_bar).setVisibility(View.GONE);
        } else {
            View statusBar = v.findViewById(R.id.status_bar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        }
        v.findViewById(R.id.title_bar).setBackgroundColor(
                getResources().getColor(R.color.white));

        TextView centerTV = (TextView) v.findViewById(R.id.left_title);
        centerTV.setTextColor(Color.WHITE);
        centerTV.setVisibility(View.VISIBLE);
        centerTV.setText(getResources().getText(R.string.app_name));
        centerTV.setTextColor(getResources().getColor(R.color.base_bg_blue));

        ImageView menuBtn = (ImageView) v.findViewById(R.id.left_bt);
        menuBtn.setImageResource(R.drawable.icon_more01);
        menuBtn.setOnClickListener(this);

        ImageView locateBtn = (ImageView) v.findViewById(R.id.right_bt);
        locateBtn.setVisibility(View.VISIBLE);
        locateBtn.setImageResource(R.drawable.icon_share02);

        locateBtn.setOnClickListener(this);

        initView(v);
        return v;
    }

    private void initView(View v) {
        // The SDK API object is created and the app registered each time the view is built.
        mIWXAPI = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
        mIWXAPI.registerApp(APP_ID);

        initViewPager(v);
        mConnectStateView = (TextView) v.findViewById(R.id.connect_state);
        // The initial background is semi-transparent white (alpha 0x80); judgeBand replaces it
        // once it sets banner text.
        mConnectStateView.setBackgroundColor(Color.parseColor("#80ffffff"));
        mConnectStateView.setOnClickListener(this);
    }

    /**
     * Syncs the pull-to-refresh settings and the banner text and color with the current connection
     * state, device MAC and device status code.
     */
    public void judgeBand() {

        // getActivity is needed for resources below, so a detached fragment returns at once.
        if (getActivity() == null) return;
        // While BleSwUpdate.mUpdating is set, the refresh state and the banner are left exactly as
        // they are.
        if(BleSwUpdate.mUpdating){
            return;
        }
        L.Note(TAG, " ~ judgeBand" + " - XwConnection.getConnectionState() = " + XwConnection.getConnectionState() + ", " + DeviceStatus.getStatusString());


        if (XwConnection.getConnectionState() != 3) {
            refreshLayout.setDistanceToTriggerSync(Integer.MAX_VALUE);
            L.i(TAG, "DistanceToTriggerSync = " + Integer.MAX_VALUE);
            refreshLayout.setRefreshing(false);
            isRefreshing=false;
        } else {
            AppUtils.init(mActivity);
            refreshLayout.setDistanceToTriggerSync((int) (AppUtils.density * 64));
            // Unlike onResume, this branch only turns the spinner on when a sync is pending and
            // never turns it off.
            if(isRefreshing){
                refreshLayout.setRefreshing(true);
            }

            L.i(TAG, "DistanceToTriggerSync = " + (int) (AppUtils.density * 64));
        }


        if (XwConnection.getConnectionState() == 3) {
            mConnectStateView.setVisibility(View.GONE);
        } else {

            // Only the language code "zh" selects the Chinese texts; every other locale gets the
            // English ones.
            String language = getActivity().getResources().getConfiguration().locale.getLanguage();


            SpannableString connectSpanString = null;
            mConnectStateView.setVisibility(View.VISIBLE);
            L.d("bracelet", "init mConnectStateView");
            // An empty or null MAC means no band is bound, whatever the status code says.
            if (TextUtils.isEmpty(DeviceStatus.deviceMac)) {
                L.d("bracelet", "deviceMac == null");
                if (language.equals("zh")) {
                    connectSpanString = new SpannableString("未绑定智能手环");

                    connectSpanString.setSpan(new ForegroundColorSpan(Color.BLUE), 1, 3,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // The span covers indices 4 to 7 of the English text, which colors the word
                    // "bind" blue.
                    connectSpanString = new SpannableString("Not bind VibeBand.");
                    connectSpanString.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 8,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {

                // For a bound band, status codes 2010, 2002 and 2003 select the ble_scanning,
                // connecting and connected string resources.
                if (DeviceStatus.devicestatus == 2010) {

                    mConnectStateView.setVisibility(View.VISIBLE);

                    connectSpanString = new SpannableString(getResources().getString(R.string.ble_scanning));

                } else if (DeviceStatus.devicestatus == 2002) {

                    mConnectStateView.setVisibility(View.VISIBLE);
                    connectSpanString = new SpannableString(getResources().getString(R.string.connecting));
                } else if (DeviceStatus.devicestatus == 2003) {

                    mConnectStateView.setVisibility(View.VISIBLE);
                    connectSpanString = new SpannableString(getResources().getString(R.string.connected));

                } else if (XwConnection.getConnectionState() != 3) {
                    mConnectStateView.setVisibility(View.VISIBLE);
                    L.d("bracelet", "devicestatus != Connect_Success");
                    if (language.equals("zh")) {
                        connectSpanString = new SpannableString("未连接智能手环");
                        connectSpanString.setSpan(new ForegroundColorSpan(Color.BLUE), 1, 3,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        connectSpanString = new SpannableString("Not Connected VibeBand.");
                        // Indices 4 to 12 cover the word "Connected".
                        connectSpanString.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 13,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // If no branch built a string, the banner keeps its earlier text and color.
            if (null != connectSpanString) {
                mConnectStateView.setText(connectSpanString);

                // Orange on the step page (index 0) and blue on the sleep page; onPageSelected
                // applies the same rule when the user swipes.
                if (index == 0) {
                    mConnectStateView.setBackgroundColor(Color.parseColor("#ff794e"));
                } else {
                    mConnectStateView.setBackgroundColor(Color.parseColor("#56bef5"));
                }
            }
        }
    }

    /**
     * The order of the adds fixes the positions: step is 0 and sleep is 1, which index, the color
     * rule and onHiddenChanged all depend on.
     */
    private void initViewPager(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.view_pager);
        mFragments = new ArrayList<Fragment>();
        mStepFragment = new StepFragment();
        mSleepFragment = new SleepFragment();

        mFragments.add(mStepFragment);
        mFragments.add(mSleepFragment);

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setCurrentItem(0);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        // Disable pull-to-refresh while the pager is being swiped horizontally
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                // A move disables the refresh layout during a horizontal swipe; UP or CANCEL turns
                // it back on, so an aborted gesture does not leave pull-to-refresh off.
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                }
                // Returning false leaves the touch unconsumed, so the pager still scrolls; the
                // listener only toggles the refresh layout.
                return false;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int index) {
            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                L.Note(TAG, "mViewPager.setOnPageChange --> index = " + index);

                for (int i = 0; i < 2; i++) {
                    // The banner is recolored only while it is visible on screen.
                    if (mConnectStateView.isShown()) {
                        if (index == 0) {
                            mConnectStateView.setBackgroundColor(Color.parseColor("#ff794e"));
                        } else {
                            mConnectStateView.setBackgroundColor(Color.parseColor("#56bef5"));
                        }
                    }
                }
                HomeFragment.this.index = index;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_state: {
                L.Note(TAG, "onClick connect");
                // A stored MAC that passes validation is reconnected directly, once BleService
                // runs. Otherwise the stored MAC is cleared in both memory and preferences before
                // the bind screen opens, so an invalid address is never retried.
                if (!TextUtils.isEmpty(DeviceStatus.deviceMac) && BleService.validateMAC(DeviceStatus.deviceMac)) {
                    // If the service is not running, the click does nothing for a valid MAC.
                    if (BleService.getInstance() != null) {
                        BleService.getInstance().connect(DeviceStatus.deviceMac);
                    }
                } else {
                    DeviceStatus.deviceMac = null;
                    UserData.put(mActivity, UserFiled.bandMac, null);
                    // The static MainActivity.mMainActivity starts the bind screen, not mActivity.
                    Intent intent = new Intent(MainActivity.mMainActivity, BleActivity.class);
                    MainActivity.mMainActivity.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Serves the page fragments from the list built in initViewPager, so getItem returns those
     * same instances.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


    @Override
    public void onRefresh() {
        L.Note(TAG, "onRefresh");
        callRefresh();
    }

    /**
     * A second pull while a sync is pending only keeps the spinner up. Otherwise it sends message
     * 12 to the main handler, registers the listener before startSyncData so this sync's callbacks
     * reach it, sets the flag and records the trigger time in BraceletUtils.lastTrigRefreshTime.
     */
    public void callRefresh() {
            if (isRefreshing) {
                L.Note("SyncData", "等待上次刷新完毕");
                refreshLayout.setRefreshing(true);
            } else {
                L.Note("SyncData", "发起一次同步数据请求");
                MainActivity.mMainActivity.mHandler.sendEmptyMessage(12);
                BleService.getVBManager().setOnSyncDataListener(mSyncDataListener);
                BleService.getVBManager().startSyncData();
                isRefreshing=true;
                BraceletUtils.lastTrigRefreshTime=System.currentTimeMillis();
                DeviceInfo deviceInfo = BleService.getVBManager().getDeviceInfo();
                if(deviceInfo != null){
                    L.Note("SyncData", deviceInfo.toString());
                }
            }
    }

    /**
     * Receives the callbacks of the sync started in callRefresh: progress is only logged, data is
     * stored and shown, and the result ends the refresh.
     */
    OnSyncDataListener mSyncDataListener = new OnSyncDataListener() {
        @Override
        public void onSyncResult(int syncCode) {
            // Any result code ends the refresh; the code itself is only logged.
            isRefreshing=false;
            refreshLayout.setRefreshing(false);
            L.Note("SyncData", "onSyncResult:" + syncCode);
            AppUtils.noteLog("onSyncResult:" +  syncCode, "SyncData");
        }

        @Override
        public void onSyncProgress(int progress) {
            L.Note("SyncData", "onSyncProgress:" + progress);
            AppUtils.noteLog("onSyncProgress:" + progress, "SyncData");
        }

        @Override
        public void onSaveData(int totalSteps, List<SportData> sportData, List<SleepData> sleepData) {
            //1.当BLE设备中有数据需要同步时, 会回调这个接口

            StringBuilder sb = new StringBuilder();

            // One formatter stamps the log header and also formats each record's time below.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            String date = simpleDateFormat.format(System.currentTimeMillis());
            sb.append(date +
                    "\n手动同步 onSaveData callback: " + DeviceStatus.deviceMac + ", totalSteps = " + totalSteps);

            int netType = NetUtils.getNetType(VBApp.appContext);
            // Network type 0 is treated as no network: the upload is skipped, but local storage
            // and display still happen.
            if (NetUtils.getNetType(VBApp.appContext) == 0) {
                L.Note("HomeFragment", "手动刷新, 需要上传总步数 , 但没有网络, 取消此次任务");

            } else {
                L.Note("HomeFragment", "手动刷新, 需要上传, 总步数: " + totalSteps + " , 网络类型 : " + NetUtils.getNetTypeString(netType));
                // Uploads today's total under the day tag from TimeTools, with both float
                // arguments set to 0.
                NetRequest.uploadSportData(VBApp.appContext, TimeTools.getDayTag(System.currentTimeMillis()), totalSteps, 0f, 0f, new HttpAsynTask.HttpResultListener() {
                    @Override
                    public void onResult(BaseHttpRespone httpBaseRespone) {
                        // Only a non-null response with retcode "10000" (case ignored) counts as
                        // success; the outcome is only logged.
                        if (httpBaseRespone != null && "10000".equalsIgnoreCase(httpBaseRespone.getRetcode()))
                            L.Note("HomeFragment", "上传总步数成功 !");
                        else {
                            L.Note("HomeFragment", "上传总步数失败 !");
                        }
                    }
                });
            }

            L.Note("SyncData", "Total onTotalDataReceived " + DeviceStatus.deviceMac);
            // The static current-step value is updated even when no step page instance exists.
            StepFragment.mCurrentStep = totalSteps;
            L.Note("SyncData", "Total onTotalDataReceived:step size：" + totalSteps);

            if (StepFragment.instance != null) {
                StepFragment.instance.setStepValue(totalSteps);
            }
            L.Note("SyncData", "setStepValue(totalSteps) " + totalSteps);
            if (sportData != null) {
                L.Note("SyncData", "onSaveData SportData.size:" + sportData.size());
                // Keyed by record time; put replaces a duplicate time, so the last record with
                // that time wins.
                LongSparseArray<Integer> stepData = new LongSparseArray();
                for (SportData data : sportData) {
                    stepData.put(data.getTime(), data.getSteps());
                    sb.append("\nSteps:" + data.getSteps() + ", Time:" + simpleDateFormat.format(data.getTime())
                            + ", Distance:" + data.getDistance() + ", KCal:" + data.getKCal());
                    L.Note("SyncData", "\nSteps:" + data.getSteps() + ", Time:" + simpleDateFormat.format(data.getTime())
                            + ", Distance:" + data.getDistance() + ", KCal:" + data.getKCal());
                }

                // After the insert, today's aggregate row is read back, so the page shows the
                // stored totals rather than only this batch.
                BrandDB.getInstance(mActivity).insertStepData(stepData);

                String curDay = TimeTools.getDayTag(System.currentTimeMillis());
                Step dayData = BrandDB.getInstance(mActivity).querySportDayDataByTag(curDay);


                if (null != dayData) {
                    if (StepFragment.instance != null) {
                        // Passes distance and calorie as a two-element array, and the day's
                        // totalNum multiplied by 3 as a long.
                        StepFragment.instance.setCalAndDis(new float[]{dayData.distance, dayData.calorie}, dayData.totalNum * 3L);
                    }
                } else {
                    if (StepFragment.instance != null) {
                        // With no row stored for today, both values and the count are shown as
                        // zero.
                        StepFragment.instance.setCalAndDis(new float[]{0, 0}, 0);
                    }
                }
            }

            // Sleep data is handled only when the list is non-empty, while an empty sport list
            // still runs the insert and the refresh of the totals.
            if (sleepData != null && sleepData.size() > 0) {
                L.Note("SyncData", "onSaveData SleepData.size:" + sleepData.size());
                // get(0) and the last element are reachable because size was checked to be above
                // zero.
                L.Note("SyncData", "one of SleepData getTime0===" + sleepData.get(0).getTime() + " getTime1==== " + sleepData.get(sleepData.size() - 1).getTime());
                LongSparseArray<Integer> sleepDatas = new LongSparseArray();
                for (SleepData data : sleepData) {
                    sb.append("\nsleepData:" + data.getSleepData() + " time:" + data.getTime() + " hm " + simpleDateFormat.format(data.getTime()) + " DataType:" + data.getSleepDataType());
                    L.Note("SyncData", "\nsleepData:" + data.getSleepData() + " time:" + data.getTime() + " hm " + simpleDateFormat.format(data.getTime()) + " DataType:" + data.getSleepDataType());
                    // LongSparseArray.append is fast for increasing keys and falls back to put
                    // otherwise, so a duplicate time overwrites the earlier value.
                    sleepDatas.append(data.getTime(), data.getSleepData());
                }
                BrandDB.getInstance(mActivity).insertSleepData(sleepDatas);
                if (SleepFragment.instance != null) {
                    // The sleep page reloads its own data, presumably from the database just
                    // written.
                    SleepFragment.instance.initData();
                }
            }
            // The accumulated text goes both to the log and to AppUtils.noteLog.
            L.Note(TAG, "" + sb.toString());
            AppUtils.noteLog(sb.toString(), "SyncData");
        }
    };


    /**
     * Each call to stopRefresh or startRefresh overwrites these fields with a new Runnable.
     */
    Runnable stopRefresh;
    Runnable startRefresh;

    /**
     * Posts the change to a Handler on the calling thread's Looper, so the spinner updates on a
     * later loop pass; Handler() throws if that thread has no Looper. It does not clear
     * isRefreshing.
     */
    public void stopRefresh() {

        stopRefresh = new Runnable() {
            @Override
            public void run() {
                // refreshLayout can be null if this runs before onCreateView.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    L.Note("SyncData", "refreshLayout.setRefreshing(false);");
                }
            }
        };
        new Handler().post(stopRefresh);
    }

    /**
     * Shows the spinner the same deferred way, without starting a sync or setting isRefreshing.
     */
    public void startRefresh() {

        startRefresh = new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                    L.Note("SyncData", "refreshLayout.setRefreshing(true);");
                }
            }
        };
        new Handler().post(startRefresh);
    }

}
