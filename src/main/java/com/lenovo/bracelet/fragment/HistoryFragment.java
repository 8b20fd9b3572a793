/*
 * Shows a two-page history screen, a step chart and a sleep chart, in a ViewPager whose dots and
 * title follow the current page, with back and share buttons in the title bar. Which page opens is
 * read from MainActivity.mMainActivity.mHomeFragment.index on resume and when the fragment is
 * shown again. Private sync methods fetch step detail and then sleep detail over the network. Each
 * turns the per-day comma-separated values into a timestamp-keyed LongSparseArray on a new thread,
 * inserts it into BrandDB, and toggles the static isSyncHistory flag around the insert. Static
 * helpers build random step and sleep data and insert it directly.
 */
package com.lenovo.bracelet.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.history.FragmentPagesAdapter;
import com.lenovo.bracelet.history.SleepHistoryChart;
import com.lenovo.bracelet.history.StepHistoryChart;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.model.HistoryDetail;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 实现历史详情页面，是一个{@link Fragment}
 */
public class HistoryFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "HistoryFragment";
	private View rootView;
	public ViewPager history_pages;
	/**
	 * Page order is fixed by onCreateView: position 0 is the step chart and position 1 is the
	 * sleep chart, matching the titles array and the home index.
	 */
	private ArrayList<Fragment> pages;
	private LinearLayout history_points;
	/**
	 * One dot per page; the dot whose position equals the current page is the only one enabled.
	 */
	private ImageView[] points;
	private FragmentManager fm;
	private Activity mActivity;
	private StepHistoryChart stepHistoryChart;
	private SleepHistoryChart sleepHistoryChart;
	/**
	 * Indexed by page position, so R.array.history needs at least as many entries as there are
	 * pages.
	 */
	String[] titles;
	private View title;
	private TextView left_title;
	/**
	 * Static and shared by both sync threads; it is set true only around the BrandDB insert and
	 * tag update, and reset to false on every other path.
	 */
	public static boolean isSyncHistory = false;

	@Override
	public void onAttach(Activity activity) {
		L.d(TAG, "onAttach");
		mActivity = getActivity();
		// Loaded here, before onCreateView, because onCreateView indexes titles to set the first
		// title.
		titles = mActivity.getResources().getStringArray(R.array.history);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_history, container, false);
		// Below KitKat the status bar spacer is removed from the layout.
		if (!BuildUtils.isKitKatOrHigher) {
			findViewById(R.id.status_bar).setVisibility(View.GONE);
		}
		title = findViewById(R.id.title);
		// 0xffffffff is opaque white in ARGB, applied to the title, status bar and title bar
		// alike.
		rootView.findViewById(R.id.title).setBackgroundColor(0xffffffff);
		rootView.findViewById(R.id.status_bar).setBackgroundColor(0xffffffff);
		rootView.findViewById(R.id.title_bar).setBackgroundColor(0xffffffff);
		
		ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
		left_bt.setImageResource(R.drawable.back_blue);
		left_bt.setOnClickListener(this);
		
		left_title = (TextView) findViewById(R.id.left_title);
		// The home screen's index picks the starting title; it must be a valid index into titles.
		left_title.setText(titles[MainActivity.mMainActivity.mHomeFragment.index]);
		left_title.setTextColor(getResources().getColor(R.color.base_bg_blue));
		left_title.setVisibility(View.VISIBLE);
		
		ImageView right_bt = (ImageView) findViewById(R.id.right_bt);
		right_bt.setImageResource(R.drawable.share_blue);
		right_bt.setOnClickListener(this);
		right_bt.setVisibility(View.VISIBLE);
		
		// bind widget
		history_pages = (ViewPager) rootView.findViewById(R.id.history_pages);
		history_points = (LinearLayout) rootView
				.findViewById(R.id.history_points);

		// init data
		pages = new ArrayList<Fragment>();
		stepHistoryChart = new StepHistoryChart();
		pages.add(stepHistoryChart);
		sleepHistoryChart = new SleepHistoryChart();
		pages.add(sleepHistoryChart);
		// Cached on first creation; the child manager nests the chart pages under this fragment
		// rather than the activity.
		if (fm == null) {
			fm = getChildFragmentManager();
		}
		history_pages.setAdapter(new FragmentPagesAdapter(fm, pages));

		// The dots are built after the adapter and before the listener, so the first page change
		// already finds points filled.
		initPoints(history_points, pages.size());
		setPageChangedListener();
		return rootView;
	}

	/**
	 * Only valid after rootView is inflated in onCreateView; earlier calls would dereference null.
	 */
	private View findViewById(int resid) {
		return rootView.findViewById(resid);
	}

	/**
	 * Has an empty body; it is still called from onResume and from onPageSelected.
	 */
	public void setTitleBgColor(int index) {
	}

	@Override
	public void onResume() {
		L.Note(TAG, "onResume");
		// Jumping to the home screen's page fires onPageSelected when the page differs, which
		// updates the title and dots.
		history_pages.setCurrentItem(MainActivity.mMainActivity.mHomeFragment.index);
		setTitleBgColor(MainActivity.mMainActivity.mHomeFragment.index);
		L.i("xxxx", "onResume index = "+MainActivity.mMainActivity.mHomeFragment.index);
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		L.Note(TAG, "onHiddenChanged");
		if (!hidden) {
			history_pages.setCurrentItem(MainActivity.mMainActivity.mHomeFragment.index);
			// Index 0 redraws the step chart; any other index redraws the sleep chart, each with a
			// null argument.
			if (MainActivity.mMainActivity.mHomeFragment.index == 0) {
				stepHistoryChart.showRecentDetailChart(null);
			}else {
				sleepHistoryChart.showRecentDetailChart(null);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/***
	 * 实现page监听器
	 */
	@Deprecated
	private void setPageChangedListener() {
		history_pages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				L.i("xxxx", "onPageSelected index = "+i);
				setTitleBgColor(i);
				left_title.setText(titles[i]);
				// With two dots and i = 1, dot 0 is disabled and dot 1 enabled.
				for (int j = 0; j < points.length; j++) {
					if (i == j) {
						points[j].setEnabled(true);
					} else {
						points[j].setEnabled(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/***
	 * 动态创建底部导航点
	 * 
	 * @param home_bottoms
	 *            导航栏对象
	 * @param size
	 *            导航点数目
	 */
	private void initPoints(LinearLayout home_bottoms, int size) {
		// 初始化本地points数组（和size大小一致）
		points = new ImageView[size];
		// Each dot wraps its content with 10 px side padding; adjustViewBounds with maxWidth 50
		// keeps the image's aspect ratio while capping its width.
		for (int i = 0; i < points.length; i++) {
			ImageView point = new ImageView(mActivity);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			point.setPadding(10, 0, 10, 0);
			point.setMaxWidth(50);
			point.setAdjustViewBounds(true);
			point.setLayoutParams(lp);
			point.setImageResource(R.drawable.point);
			// 添加到bottoms
			home_bottoms.addView(point);
			// Every dot starts disabled, and only the first is enabled after the loop.
			point.setEnabled(false);
			
			points[i] = point;
		}
		// 默认第一个导航处于选中状态
		points[0].setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bt:
			L.Note(TAG, "history back ");
			  // Back closes the hosting activity rather than popping this fragment.
			  mActivity.finish();
			break;
		case R.id.right_bt:
			L.Note(TAG, "history share ");
			// The same currentTime value is passed to both the capture-and-save call and the share
			// call.
			long currentTime = System.currentTimeMillis();
			MainActivity.mMainActivity.getandSaveCurrentImage(currentTime, mActivity);
			MainActivity.mMainActivity.share(currentTime, mActivity);
			break;
		default:
			break;
		}
	}
	
	private void syncHistoryData(){
		L.i(TAG, "尝试同步历史数据");
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// With no stored day, the range starts 15 days (15*24*3600*1000 ms) before now, formatted
		// as yyyy-MM-dd.
		String lastSyncDay  = UserData.get(UserFiled.lastSyncDay, null);
		if (lastSyncDay == null) {
			lastSyncDay = sdf.format(System.currentTimeMillis() - 15*24*3600*1000L);
		}
		L.i(TAG, "lastSyncDay = " + lastSyncDay);
		// If parsing fails, lastSyncDate stays at now, so the check below sees under a day and
		// skips the request.
		Date lastSyncDate = new Date();
		try {
			lastSyncDate = sdf.parse(lastSyncDay);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// The stored day parses to its local midnight. For example, yesterday's date checked at
		// 10:00 gives 34 h, so a sync runs; today's date always gives under 24 h.
		if (System.currentTimeMillis() - lastSyncDate.getTime() < 24*3600*1000L) {
			L.i(TAG, "今天已经同步过历史数据");
		}else {
			final String lastDay = lastSyncDay;
			final String nowday = sdf.format(System.currentTimeMillis());
			isSyncHistory = false;
			NetRequest.getSportDetail(VBApp.appContext, lastSyncDay, nowday, new HttpAsynTask.HttpResultListener() {

				@Override
				public void onResult(BaseHttpRespone httpBaseRespone) {
					if (httpBaseRespone != null) {
						final String ret = httpBaseRespone.getRetstring();
						if (NetRequest.isAvailable(ret)) {

							L.i("DDDDD", "getSportDetail 返回内容有效 \n" + ret);
							// Parsing and database work run on a fresh thread, off the response
							// callback.
							new Thread() {
								@Override	
								public void run() {
									List<HistoryDetail> data = BraceletUtils.gson.fromJson(ret, new TypeToken<List<HistoryDetail>>(){}.getType());
									if (data != null) {
										L.i("DDDDD", "服务器存有近90天 的 " + data.size()+" 天数据");

										LongSparseArray<Integer> lsa = new LongSparseArray<Integer>();
										for (int i = 0; i < data.size(); i++) {
											HistoryDetail hd = data.get(i);
											Date date = null;
											try {
												date = TimeUtils.sdf_ymd.parse(hd.calendar);
											} catch (ParseException e) {
												L.i(TAG, e.getMessage());
											}
											if (date != null) {
												long dayStart = date.getTime();
												// Each day's detail holds one value per 3-minute
												// slot. For "0, 12, 5", slot 1 gives the key
												// dayStart+180000 with value 12 and slot 2 gives
												// dayStart+360000 with value 5; zero values are
												// skipped. A non-numeric entry throws
												// NumberFormatException out of run.
												String[] split = hd.detail.split(",");
												L.i("DDDDD", "detail = " + split.length);
												for (int j = 0; j < split.length; j++) {
													if (Integer.parseInt(split[j].trim()) != 0) {
														// 每个数据点间隔3分钟
														lsa.append(dayStart + j*180000, Integer.parseInt(split[j].trim()));
													}
												}
											}
										}
										L.i("DDDDD", "before insertStepData");
										isSyncHistory = true;
										BrandDB.getInstance(VBApp.appContext).insertStepData(lsa);
										L.i("DDDDD", "after insertStepData");
										// The newest step day now in the database is stored only
										// when a non-empty tag comes back.
										String maxTag = BrandDB.getInstance(VBApp.appContext).getLastStepDayTag();
										if (!TextUtils.isEmpty(maxTag)) {
											UserData.put(UserFiled.lastSyncStepHistoryDay, maxTag);
										}
										isSyncHistory = false;
										// Sleep sync uses the same date range and starts only
										// after the step data has been inserted, so it never runs
										// when the step response was invalid or parsed to null.
										startSyncSleepData(lastDay, nowday);
									}
								};

							}.start();
						}else {
							L.i("DDDDD", "getSportDetail 返回内容无效 ， 没有需要同步的数据");
							isSyncHistory = false;
						}
						// Any non-null response, valid or not, records today as lastSyncDay; this
						// runs right after the thread starts, without waiting for the insert.
						UserData.put(UserFiled.lastSyncDay, sdf.format(System.currentTimeMillis()));
					}else {
						isSyncHistory = false;
						L.i("DDDDD", "getSportDetail 访问失败！");
					}
				}
			});
		}
	}

	/**
	 * Same parse-and-insert flow as the step sync, but it writes sleep data, stores
	 * lastSyncSleepHistoryDay, and records the day under lastSyncSleepDetail.
	 */
	private void startSyncSleepData(final String dateStart,final String dateEnd) {
		isSyncHistory = false;
		NetRequest.getSleepDetail(VBApp.appContext, dateStart, dateEnd, new HttpAsynTask.HttpResultListener() {

			@Override
			public void onResult(BaseHttpRespone httpBaseRespone) {
				if (httpBaseRespone != null) {
					final String ret = httpBaseRespone.getRetstring();
					if (NetRequest.isAvailable(ret)) {

						L.i("DDDDD", "getSleepDetail 返回内容有效 \n" + ret);
						new Thread() {
							@Override	
							public void run() {
								List<HistoryDetail> data = BraceletUtils.gson.fromJson(ret, new TypeToken<List<HistoryDetail>>(){}.getType());
								if (data != null) {
									L.i("DDDDD", "服务器存有近90天 的 " + data.size()+" 天数据");

									LongSparseArray<Integer> lsa = new LongSparseArray<Integer>();
									for (int i = 0; i < data.size(); i++) {
										HistoryDetail hd = data.get(i);
										Date date = null;
										try {
											date = TimeUtils.sdf_ymd.parse(hd.calendar);
										} catch (ParseException e) {
											L.i(TAG, e.getMessage());
										}
										if (date != null) {
											long dayStart = date.getTime();
											String[] split = hd.detail.split(",");
											L.i("DDDDD", "detail = " + split.length);
											for (int j = 0; j < split.length; j++) {
												if (Integer.parseInt(split[j].trim()) != 0) {
													lsa.append(dayStart + j*180000, Integer.parseInt(split[j].trim()));
												}
											}
										}
									}
									L.i("DDDDD", "before insertSleepData");
									isSyncHistory = true;
									BrandDB.getInstance(VBApp.appContext).insertSleepData(lsa);
									L.i("DDDDD", "after insertSleepData");
									String maxTag = BrandDB.getInstance(VBApp.appContext).getLastSleepDayTag();
									if (!TextUtils.isEmpty(maxTag)) {
										UserData.put(UserFiled.lastSyncSleepHistoryDay, maxTag);
									}
									isSyncHistory = false;
								}
							};

						}.start();
					}else {
						L.i("DDDDD", "getSleepDetail 返回内容无效 ， 没有需要同步的数据");
						isSyncHistory = false;
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					// Updated for any non-null response, whether or not its content was usable.
					UserData.put(UserFiled.lastSyncSleepDetail, sdf.format(System.currentTimeMillis()));
				}else {
					L.i(TAG, "getSleepDetail 访问失败！");
					isSyncHistory = false;
				}
			}
		});
	}

	public static void addStepHistory(Context ctx){
		L.i(TAG, "addStepHistory");
		long start = System.currentTimeMillis();
		Random random = new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();
		// Takes the start of the previous UTC day (whole days since the epoch, minus one) and
		// subtracts TimeTools.rawOffset.
		long today = (System.currentTimeMillis()/(24*3600*1000L)-1)*(24*3600*1000L) - TimeTools.rawOffset;
		// Builds ten days. Day j starts (10-j) days before today plus 18 h, so j = 0 is ten days
		// back and j = 9 is one day back.
		for (int j = 0; j < 10; j++) {
			if (j == 48 || j == 42) {
				continue;
			}
			long time = today - ((10-j))*(24*3600*1000L)+18*3600*1000L;
			for (int i = 0; i < 300; i++) {
				// 300 random counts in 0..299 every 3 minutes span 15 h; the largest offset,
				// 299*180000 = 53,820,000, fits in int.
				data.put(time + i*180*1000, random.nextInt(300));
			}
		}
		// Logs the first and last key-value pairs after sorting by key, so data must be non-empty
		// here.
		L.i(TAG, "data "+TimeUtils.sdf_ymdhmsS.format(data.keyAt(0))+","+String.valueOf(data.valueAt(0))+",,"+TimeUtils.sdf_ymdhmsS.format(data.keyAt(data.size()-1))+","+String.valueOf(data.valueAt(data.size()-1)));

		L.i(TAG, "addStepHistory  ,create data use "+(System.currentTimeMillis()-start)+" ms");
		BrandDB.getInstance(ctx).insertStepData(data);
		L.i(TAG, "addStepHistory  "+data.size()+" lines , use "+(System.currentTimeMillis()-start)+" ms");
		
		
		LongSparseArray<Integer> sleeps =  new LongSparseArray<Integer>();
		L.i(TAG, "addSleepHistory");
		// Skipping four values of j leaves 96 nights. Each starts 2 h before midnight of (98-j)
		// days before today, so j = 99 lands one day after today.
		for (int j = 0; j < 100; j++) {
			if (j == 98 || j == 95 || j == 93 || j == 91) {
				continue;
			}
			long time = today - ((98-j))*(24*3600*1000L)-2*3600*1000L;
			L.i(TAG, "sleep start : "+TimeUtils.sdf_ymdhmsS.format(time));
			// 160 points at 3-minute spacing cover 8 h, each with a random value 0, 1 or 2.
			for (int i = 0; i < 160; i++) {
				sleeps.put(time + i*180*1000, random.nextInt(3));
			}
		}
		BrandDB.getInstance(ctx).insertSleepData(sleeps);
		L.i(TAG, "addSleepHistory "+sleeps.size()+" lines");
	}
	
	public static void addTodayStepHistory(Context ctx){
		L.i(TAG, "addTodayStepHistory");
		long start = System.currentTimeMillis();
		Random random = new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();
		// Unlike addStepHistory, this uses the current UTC day, still shifted by
		// TimeTools.rawOffset.
		long today = (System.currentTimeMillis()/(24*3600*1000L))*(24*3600*1000L) - TimeTools.rawOffset;
		L.i(TAG, ""+TimeUtils.sdf_ymdhmsS.format(today));
		long time = today+18*3600*1000L;
		for (int i = 0; i < 300; i++) {
			// Only slots 11–44, 121–129, 146–159 and 241–259 get data: 34+9+14+19 = 76 points,
			// leaving gaps between the bursts.
			if ((i > 10 && i < 45) || (i > 120 && i < 130) || (i > 145 && i <160) || (i > 240 && i < 260)) {
				data.put(time + i*180*1000, random.nextInt(300));
			}
		}
		L.i(TAG, "addTodayStepHistory  ,create data use "+(System.currentTimeMillis()-start)+" ms");
		BrandDB.getInstance(ctx).insertStepData(data);
		L.i(TAG, "addTodayStepHistory  "+data.size()+" lines , use "+(System.currentTimeMillis()-start)+" ms");
	}
}
