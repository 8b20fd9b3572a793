/*
 * Shows a user's sleep history in four views: a three-minute detail chart for one day, and bar
 * charts of daily, weekly and monthly totals. Each tab click rebuilds the matching chart from
 * BrandDB queries, swaps it into chartLayout and passes the newest bar's SleepChartData to
 * setData. setData fills the deep, light and awake duration labels through getTimeStr. Touching a
 * chart selects a bar and refreshes those labels, and the day and week charts put older data in
 * front when their slide listener asks for more. On resume, if a token exists and no sync start
 * day is stored, syncSleepHistoryData downloads 99 days of detail from the server into the
 * database.
 */
package com.lenovo.bracelet.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.history.chart.SleepDayChartView;
import com.lenovo.bracelet.history.chart.SleepMonthChartView;
import com.lenovo.bracelet.history.chart.SleepTimeChartView;
import com.lenovo.bracelet.history.chart.SleepWeekChartView;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.SleepChartData;
import com.lenovo.bracelet.history.model.TimeBlockData;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.model.HistoryDetail;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.bracelet.utils.Tools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SleepHistoryChart extends Fragment implements View.OnClickListener {

	private final static String TAG = "SleepHistoryChart";

	/**
	 * State codes for one three-minute sample; syncSleepHistoryData and buildTimeChart compare
	 * stored values against SLEEP_DEEP to drop deep samples.
	 */
	private final static int SLEEP_DEEP = 0;
	private final static int SLEEP_LIGHT = 1;
	private final static int SLEEP_AWAKE = 2;

	private Activity mActivity;

	private LinearLayout chartLayout;
	private TextView today, day, week, month;
	/**
	 * Holds the four tab views in the order today, day, week, month so setInterval can clear all
	 * selections before marking one.
	 */
	private List<TextView> intervals;

	private TextView paddling_day;
	private TextView block_hint;
	private TextView step_time; // 深睡
	private TextView step_calorie; // 浅睡
	private TextView step_distance; // 清醒

	SleepTimeChartView todayChart;
	SleepDayChartView dayChart;
	SleepWeekChartView weekChart;
	SleepMonthChartView monthChart;

	/**
	 * The three lists below hold the values behind the month, day and week bars, so touch and
	 * slide listeners can map a bar index back to its data; each is rebuilt whenever its tab is
	 * clicked.
	 */
	List<SleepChartData> yMonthValues;
	List<SleepChartData> yValues;
	List<SleepChartData> yWeekValues;

	int baseColor = Color.parseColor("#ff191919");
	
	int itemDeepColor = Color.parseColor("#2CADF1");
	int itemLightColor = Color.parseColor("#6CC4F2");
	int itemAwakeColor = Color.parseColor("#8CD8FF");

	DecimalFormat df = new DecimalFormat("0.00");
	private Dialog dialog;
	/**
	 * Shared scratch map for getTimeStr, cleared on every call; its insertion order puts the hour
	 * part before the minute part.
	 */
	private LinkedHashMap<String, String> changTextViewSpan = new LinkedHashMap<String, String>();

	String timeUnit = "分钟";

	@Override
	public void onAttach(Activity activity) {
		L.Note(TAG, "onAttach");
		// Kept for database access, chart views and the dialog; onAttach runs before onCreateView,
		// so it is set by the time the first chart is built.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		L.Note(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		L.Note(TAG, "onDestroy");
		super.onDestroy();
	}

	// 深睡为0 , 浅睡为1, 清醒为2
	int s01 = 9;
	/**
	 * These hold the same bounds, 9 and 49, that getStateByValue writes as literals.
	 */
	int s12 = 49;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is shared with a step chart, so the step_* labels, icons and titles below are
		// retitled for the three sleep states.
		View rootView = inflater.inflate(R.layout.history_step_chart, container,
				false);

		chartLayout = (LinearLayout) rootView.findViewById(R.id.ll_chart);

		paddling_day = (TextView) rootView.findViewById(R.id.paddling_day);
		block_hint = (TextView) rootView.findViewById(R.id.block_hint);

		step_time = (TextView) rootView.findViewById(R.id.step_time);
		step_time.setText(R.string.sleep_deep);
		step_calorie = (TextView) rootView.findViewById(R.id.step_calorie);
		step_calorie.setText(R.string.sleep_light);
		step_distance = (TextView) rootView.findViewById(R.id.step_distance);
		step_distance.setText(R.string.sleep_awake);

		((ImageView) rootView.findViewById(R.id.step_time_img))
				.setImageResource(R.drawable.history_sleep_deep);
		((ImageView) rootView.findViewById(R.id.step_calorie_img))
				.setImageResource(R.drawable.history_sleep_light);
		((ImageView) rootView.findViewById(R.id.step_distance_img))
				.setImageResource(R.drawable.history_sleep_awake);

		((TextView) rootView.findViewById(R.id.sport_time_title))
				.setText(R.string.sleep_deep);
		((TextView) rootView.findViewById(R.id.calorie_title))
				.setText(R.string.sleep_light);
		((TextView) rootView.findViewById(R.id.distance_content))
				.setText(R.string.sleep_awake);

		rootView.findViewById(R.id.sleep_deep_ll).setVisibility(View.GONE);
		rootView.findViewById(R.id.sleep_light_ll).setVisibility(View.GONE);
		rootView.findViewById(R.id.sleep_awake_ll).setVisibility(View.GONE);

		// The order of adds below fixes the order setInterval walks; only selection state depends
		// on it.
		intervals = new ArrayList<TextView>();

		today = (TextView) rootView.findViewById(R.id.today);
		day = (TextView) rootView.findViewById(R.id.day);
		week = (TextView) rootView.findViewById(R.id.week);
		month = (TextView) rootView.findViewById(R.id.month);

		intervals.add(today);
		intervals.add(day);
		intervals.add(week);
		intervals.add(month);

		for (TextView itv : intervals) {
			itv.setOnClickListener(this);
		}

		// Must follow the findViewById calls, because showRecentDetailChart writes to chartLayout,
		// paddling_day and block_hint.
		showRecentDetailChart(null);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		L.Note(TAG, "onResume");
		// syncSleepHistoryData stores syncSleepHistoryStartDay after any non-null server response,
		// so later resumes skip the download; a null response leaves it unset and the next resume
		// tries again.
		if (BraceletUtils.token != null) {

			String syncSleepHistoryStartDay = UserData.get(
					UserFiled.syncSleepHistoryStartDay, null);
			L.i(TAG, "记录的同步时间为 " + syncSleepHistoryStartDay);

			if (syncSleepHistoryStartDay == null) {
				syncSleepHistoryData();
			}
		}
	}

	private void setInterval(TextView select) {
		for (TextView view : intervals) {
			view.setSelected(false);
		}
		// Hides the date label that the detail chart shows for days other than yesterday.
		paddling_day.setVisibility(View.GONE);
		select.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Hidden on every tab click; only showRecentDetailChart turns it back on, when showHint is
		// set.
		block_hint.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.today:
			L.Note(TAG, "onClick today");
			showRecentDetailChart(null);
			break;
		case R.id.day:
			L.Note(TAG, "onClick day");
			showDayChart();
			break;
		case R.id.week:
			L.Note(TAG, "onClick week");
			showWeekChart();
			break;
		case R.id.month:
			L.Note(TAG, "onClick month");
			showMonthChart();
			break;

		default:
			break;
		}
	}

	/**
	 * 构建某一天的分时睡眠图，dayTag 为空时显示前一天
	 */
	public void showRecentDetailChart(String dayTag) {
		setInterval(today);
		
		if (dayTag == null) {
			// With no tag, the shown day is the one 86400000 ms (24 hours) before now.
			dayTag = TimeTools.getDayTag(System.currentTimeMillis() - 86400000L);
		}
		
		// Recreates todayChart and may reset showHint, so it has to run before the view is added
		// and before showHint is read below.
		buildTimeChart(dayTag);

		chartLayout.removeAllViews();
		chartLayout.addView(todayChart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		SleepChartData dayValue = BrandDB.getInstance(mActivity).querySleepDayValueByTag(dayTag);
		// A day with no summary row gives null, which setData shows as zero for all three states.
		setData(dayValue);
		
		// Any day other than yesterday gets its tag printed and no tab selected, since the default
		// today view is not what is on screen.
		if (dayTag != null && !dayTag.equalsIgnoreCase(TimeTools.getDayTag(System.currentTimeMillis() - 86400000L))) {
			paddling_day.setText(dayTag);
			paddling_day.setVisibility(View.VISIBLE);
			
			for (TextView itv : intervals) {
				itv.setSelected(false);
			}
			
		}else {
			paddling_day.setVisibility(View.GONE);
		}

		// showHint keeps whatever buildTimeChart last stored; that method assigns it only when the
		// day has samples.
		if (showHint) {
			block_hint.setVisibility(View.VISIBLE);
		}

	}

	private void showMonthChart() {
		setInterval(month);

		buildMonthChart();

		chartLayout.removeAllViews();
		chartLayout.addView(monthChart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// defSelected in buildMonthChart is the last bar, so the labels start on the current
		// month.
		setData(yMonthValues.get(yMonthValues.size() - 1));
	}

	private void showWeekChart() {
		setInterval(week);

		buildWeekChart();

		chartLayout.removeAllViews();
		chartLayout.addView(weekChart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (yWeekValues != null) {
			setData(yWeekValues.get(yWeekValues.size() - 1));
		}

	}

	private void showDayChart() {
		setInterval(day);

		buildDayChart();

		chartLayout.removeAllViews();
		chartLayout.addView(dayChart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (yValues != null && yValues.size() > 0) {
			setData(yValues.get(yValues.size() - 1));
		}

	}

	/**
	 * Maps a raw value to a state: 9 gives SLEEP_DEEP, 10 through 49 give SLEEP_LIGHT, 50 gives
	 * SLEEP_AWAKE.
	 */
	private int getStateByValue(int value) {
		if (value <= 9) {
			return SLEEP_DEEP;
		} else if (value > 9 && value <= 49) {
			return SLEEP_LIGHT;
		} else {
			return SLEEP_AWAKE;
		}
	}

	// 分时数据有缺失时显示提示
	boolean showHint = false;

	private void buildTimeChart(String tag) {
		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = 0.466f;
		mRenderer.xLabelsFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

		mRenderer.labelsColor = baseColor;
		mRenderer.itemDeepColor = itemDeepColor;
		mRenderer.itemLightColor = itemLightColor;
		mRenderer.itemAwakeColor = itemAwakeColor;
		
		mRenderer.yLabelMargin = 0f;

		// Samples come keyed by timestamp; LongSparseArray keeps keys in ascending order, so index
		// 0 is the first sample and the last index the latest.
		LongSparseArray<Integer> timeDatas = BrandDB.getInstance(mActivity).querySleepHistoryByTag(tag);

		List<TimeBlockData> data = null;

		L.i(TAG, "查询" + tag);
		if (timeDatas != null && timeDatas.size() > 0) {
			L.i(TAG, tag + "共有" + timeDatas.size() + "条睡眠数据");

			long tStart = timeDatas.keyAt(0);
			long tEnd = timeDatas.keyAt(timeDatas.size() - 1);

			L.i(TAG, "起于 " + TimeUtils.sdf_ymdhmsS.format(tStart) + ", 止于"
					+ TimeUtils.sdf_ymdhmsS.format(tEnd));

			// Samples are three minutes apart, so the expected count is the span divided by 180000
			// ms plus one: from 00:00 to 01:00 that is 20 + 1 = 21. Fewer stored samples means
			// gaps, and the hint is shown.
			int maybe = (int) ((tEnd - tStart) / (3 * 60 * 1000)) + 1;
			L.i("showHint", "应当有" + maybe + "条数据");

			showHint = false;
			if (maybe > timeDatas.size()) {
				showHint = true;
				L.i("showHint", "showHint = " + showHint);
			}

			data = new ArrayList<TimeBlockData>();
			int bCount = 0;

			for (int i = 0; i < timeDatas.size(); i++) {
				// Deep samples produce no block; every other sample becomes a block covering the
				// three minutes that end at its timestamp, numbered consecutively by bCount.
				if (timeDatas.valueAt(i) != SLEEP_DEEP) {
					TimeBlockData timeBlockData = new TimeBlockData(
							bCount++, timeDatas.keyAt(i) - 3 * 60 * 1000,
							timeDatas.keyAt(i), timeDatas.valueAt(i));
					L.i(TAG, timeBlockData.toString());
					data.add(timeBlockData);
				}
			}
		}

		// data stays null when the day has no samples, and the chart is built with that null.
		todayChart = new SleepTimeChartView(mActivity, mRenderer, data);
		
		final String currentDay = tag == null ? TimeTools.getDayTag(System.currentTimeMillis()) : tag;
		
		// A swipe is a horizontal move of more than 180 px between down and up; downX is a field
		// so it survives between the two events. Returning true consumes every touch on this
		// chart.
		todayChart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					L.Note(TAG, "downX = " + downX);
					break;

				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					L.Note(TAG, "upX = " + upX);
					L.Note(TAG, "滑动距离 : " + (event.getX() - downX));

					if (Math.abs(event.getX() - downX) > 180f) {
						if (event.getX() - downX > 180f) { // 向右滑
							// 切换到上一天
							L.Note(TAG, "切换分时图到前一天 ");

							// Each switch rebuilds todayChart with a new listener, so currentDay
							// always refers to the day on screen.
							showRecentDetailChart(TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(currentDay) - 86400000L));

						} else { // 向左滑
							// Moves forward only while today's tag compares greater than the shown
							// tag, so swiping left stops at today.
							if (TimeTools.getDayTag(System.currentTimeMillis()).compareToIgnoreCase(currentDay) > 0) {
								L.Note(TAG, "切换分时图到后一天 ");
								// 切换到下一天
								showRecentDetailChart(TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(currentDay) + 86400000L));
							}else {
								L.Note(TAG, "已经是最后一天,不再切换 ");
							}
							
						}
						
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	private void buildMonthChart() {

		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = 0.466f;
		mRenderer.xLabelsNum = 4;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

		mRenderer.labelsColor = baseColor;
		mRenderer.itemDeepColor = itemDeepColor;
		mRenderer.itemLightColor = itemLightColor;
		mRenderer.itemAwakeColor = itemAwakeColor;
		mRenderer.sleepPeriod = 10;
		
		mRenderer.yLabelMargin = 0f;
		mRenderer.leftPadding = 10f;

		mRenderer.axisColor = baseColor;
		mRenderer.barSpace = 0.466f;

		yMonthValues = new ArrayList<SleepChartData>();

		// Local midnight of today (raw offset, no daylight saving).
		long todayTimeMillis = ((System.currentTimeMillis() + TimeTools.rawOffset) / 86400000) * 86400000 - TimeTools.rawOffset;
		// The deprecated Date getters give a zero-based month and the year minus 1900; the Date
		// constructors below accept months outside 0..11 and roll them into the neighbouring year.
		Date today = new Date(todayTimeMillis);
		
		int month = today.getMonth();
		int year = today.getYear();

		String minTag;
		Date minDay;

		Random random = new Random();
		int barCount = (int) (mRenderer.sleepPeriod * 20 * 0.4);

		minTag = BrandDB.getInstance(mActivity.getApplicationContext()).getSleepMinTag();

		// First day of the month three months back, such as February 1 when the current month is
		// May; the query below starts here.
		long mStart = new Date(year, month - 3, 1).getTime();
		minDay = new Date(TimeTools.getTimeMillisByDayTag(minTag));

		// Months between the earliest stored month and the current one, e.g. earliest in January
		// and now May gives 4.
		int mSize = (year - minDay.getYear()) * 12 + (month - minDay.getMonth());

		L.i(TAG, "计算数据库存储了几个月数据 " + mSize + " , 最早 " + minTag + ", "
				+ minDay.getMonth());

		// After the cap of 4 and the raise to xLabelsNum (4) below, dataSize is 4 in every case,
		// so bars always cover the current month and the three before it.
		int dataSize = mSize < 4 ? mSize : 4;
		minDay = new Date(year, month - dataSize, 1);

		if (dataSize < mRenderer.xLabelsNum) {
			dataSize = mRenderer.xLabelsNum;
			
			minDay = new Date(year, month - mRenderer.xLabelsNum, 1);
			
			L.i(TAG, "数据不足，凑够一屏 " + sdfYMDHMS.format(minDay));
		}

		// SparseArray keys are ascending ints; the code below compares them as strings against the
		// first six characters of each bar's day tag to decide which month they belong to.
		SparseArray<SleepChartData> dayPart = BrandDB.getInstance(
				mActivity.getApplicationContext()).querySleepDayPart(mStart,
				todayTimeMillis);

		// Walks the sorted keys once, with count carrying the position from month to month. A
		// month whose first checked key does not match gets a zero bar and leaves count unchanged.
		if (dayPart != null && dayPart.size() > 1) {
			
			int deep = 0;
			int light = 0;
			int awake = 0;
			int count = 0;

			long t;

			for (int i = 0; i < dataSize; i++) {
				// For i from 0 to 3 this is the first day of month - 3 through the current month,
				// matching the range queried from mStart.
				t = new Date(minDay.getYear(), minDay.getMonth() + i + 1, 1)
						.getTime();


				String dayTag = TimeTools.getDayTag(t);

				L.i(
						TAG,
						i + " , " + dayTag + ", count " + count + ", "
								+ dayPart.keyAt(count));

				for (int j = count; j < dayPart.size(); j++) {

					if (String.valueOf(dayPart.keyAt(j)).startsWith(
							dayTag.substring(0, 6))
							&& j < dayPart.size() - 1) {
						SleepChartData valueAt = dayPart.valueAt(j);
						
						deep += valueAt.getDeepValue();
						light += valueAt.getLightValue();
						awake += valueAt.getAwakeValue();
					} else {
						if (j == dayPart.size() - 1 && String.valueOf(dayPart.keyAt(j)).startsWith(
								dayTag.substring(0, 6))) {
							SleepChartData valueAt = dayPart.valueAt(j);
							
							deep += valueAt.getDeepValue();
							light += valueAt.getLightValue();
							awake += valueAt.getAwakeValue();
						}

						SleepChartData data = new SleepChartData(t, deep, light, awake);
						yMonthValues.add(data);

						L.i(TAG, "data = " + data);

						deep = light = awake = 0;
						// The scan for the next month resumes at the element that ended this
						// group. That element is not part of this month's totals unless it is the
						// last one and falls in this month.
						count = j;
						break;
					}
				}

				L.i(TAG, yMonthValues.get(i).toString());
			}

		} else {
			for (int i = 0; i < dataSize; i++) {
				long t = new Date(minDay.getYear(), minDay.getMonth() + i + 1, 1)
						.getTime();

				// With at most one day part, only the bar of that day's month carries its values. All
				// other bars are zero.
				if (dayPart != null && String.valueOf(dayPart.keyAt(0)).startsWith(
						TimeTools.getDayTag(t).substring(0, 6))) {
					SleepChartData valueAt = dayPart.valueAt(0);
					yMonthValues.add(new SleepChartData(t, valueAt.getDeepValue(), valueAt.getLightValue(), valueAt.getAwakeValue()));
				} else {
					yMonthValues
							.add(new SleepChartData(t, 0,0,0));
				}

				L.i(TAG, yMonthValues.get(i).toString());

			}

		}

		// Selects the newest bar, the same one showMonthChart passes to setData.
		mRenderer.defSelected = yMonthValues.size() - 1;

		monthChart = new SleepMonthChartView(mActivity, mRenderer,
				yMonthValues, null);
		monthChart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				L.i(TAG, "monthChart  onTouch ");
				L.i(TAG, "monthChart  ACTION_UP ");

				int index = ((SleepMonthChartView) v).getSelectedItem(
						event.getX(), event.getY());

				L.i(TAG, "monthChart  getSelectedItem ");

				if (index != -1) {
					setData(yMonthValues.get(index));
				}
				// Returning false lets the chart view's own touch handling still run after the
				// selection is read.
				return false;
			}
		});
	}

	float downX = 0;

	SimpleDateFormat sdfYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private void buildWeekChart() {
		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = 0.466f;
		mRenderer.xLabelsNum = 5;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

		mRenderer.labelsColor = baseColor;
		mRenderer.itemDeepColor = itemDeepColor;
		mRenderer.itemLightColor = itemLightColor;
		mRenderer.itemAwakeColor = itemAwakeColor;
		mRenderer.sleepPeriod = 10;
		mRenderer.yLabelMargin = 0f;
		mRenderer.leftPadding = 10f;

		mRenderer.axisColor = baseColor;
		mRenderer.barSpace = 0.466f;

		String minTag;

		minTag = BrandDB.getInstance(mActivity.getApplicationContext())
				.getSleepMinWeekTag();

		// Unlike the day and month charts, this truncates to midnight UTC, with no raw offset
		// applied.
		long todayTimeMillis = (System.currentTimeMillis() / 86400000) * 86400000;
		Date today = new Date(todayTimeMillis);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// Calendar.SUNDAY is 1, so dayOfWeek runs from 0 on Sunday to 6 on Saturday.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		// 本周末的时间
		long wEnd = todayTimeMillis - dayOfWeek * 86400000L + 604800000L
				- TimeTools.rawOffset;

		// 十周前的周初时间
		long wStart = wEnd - 6048000000l + 86400000l;
		
		L.i(TAG, "wEnd = " + TimeUtils.sdf_ymdhmsS.format(wEnd) + ", wStart = " + TimeUtils.sdf_ymdhmsS.format(wStart));

		Map<Integer, SleepChartData> weekPart = BrandDB.getInstance(
				mActivity.getApplicationContext()).querySleepWeekPart(wStart,
				wEnd);

		// Counts whole 604800000 ms (one week) buckets since the epoch between the earliest stored
		// week and wEnd.
		int dbSize = (int) (wEnd / 604800000 - TimeTools.getTimeMillisByDayTag(minTag)
				/ 604800000);
		// The clamps keep between 5 (xLabelsNum) and 10 weeks of bars.
		int dataSize = dbSize < 10 ? dbSize : 10;
		
		if (dataSize < mRenderer.xLabelsNum) {
			dataSize = mRenderer.xLabelsNum;
		}

		L.i(TAG, minTag + ", dbSize = " + dbSize + ", dataSize = " + dataSize);

		yWeekValues = new ArrayList<SleepChartData>();

		for (int i = 0; i < dataSize; i++) {
			// For the last bar (i = dataSize - 1) this is wEnd minus one week plus one day, the
			// Monday of the current week; each earlier bar is one more week back.
			long t = wEnd - 604800000L * (dataSize - i) + 86400000;
			
			L.i(TAG, ""+ sdfYMDHMS.format(t));
			
			// Weeks are matched by the number TimeTools.getWeekByTime returns, and weeks missing
			// from the query get a zero bar.
			int header = TimeTools.getWeekByTime(t);

			if (weekPart != null && weekPart.containsKey(header)) {
				yWeekValues.add(weekPart.get(header));
			} else {
				yWeekValues.add(new SleepChartData(t, 0,0,0));
			}

			L.i(TAG, yWeekValues.get(i).toString());
		}

		if (yWeekValues != null) {
			mRenderer.defSelected = yWeekValues.size() - 1;
		}
		mRenderer.minTag = BrandDB.getInstance(mActivity)
				.getSleepMinWeekTag();

		ChartListener slideListener = new ChartListener() {
			@Override
			public void needMoreData(int flag) {

				// Only flag 0 triggers loading. Once enable is false, every request just shows the
				// no-more-data message.
				if (flag == 0) {

					if (!weekChart.enable) {
						T.show(mActivity,
								getString(R.string.no_more_data));
					} else {
						T.show(mActivity,
								getString(R.string.prepare_new_data));

						// Queries the ten weeks before the oldest bar, up to one week before it.
						long wStart = yWeekValues.get(0).getTime()
								- 6048000000l;
						
						L.i(TAG, "加载跟多数据 get0 = " + TimeUtils.sdf_ymdhmsS.format(yWeekValues.get(0).getTime()) + ", " + yWeekValues.get(0).getTime() / 604800000);
						L.i(TAG, "加载跟多数据 wStart = " + TimeUtils.sdf_ymdhmsS.format(wStart) + ", " + wStart / 604800000);

						List<SleepChartData> yAdd = new ArrayList<SleepChartData>();

						Map<Integer, SleepChartData> sleepWeekData = BrandDB
								.getInstance(mActivity.getApplicationContext())
								.querySleepWeekPart(wStart,
										yWeekValues.get(0).getTime() - 604800000L);

						int dbSize = (int) (yWeekValues.get(0).getTime() / 604800000 - TimeTools.getTimeMillisByDayTag(minTag)
								/ 604800000);
						int dataSize = dbSize < 10 ? dbSize : 10;

						// 不足十周且没有数据时不再加载
						if (dataSize < 10 && !(sleepWeekData != null && sleepWeekData.size() >= 1)) {
							weekChart.enable = false;
							return;
						}

						long t;
						for (int i = 0; i < dataSize; i++) {
							t = yWeekValues.get(0).getTime() - (dataSize - i) * 604800000L;

							int header = TimeTools.getWeekByTime(t);
							if (sleepWeekData != null
									&& sleepWeekData.containsKey(header)) {
								yAdd.add(sleepWeekData.get(header));
							} else {
								yAdd.add(new SleepChartData(t, 0, 0,0));
							}

							L.i(TAG + "2", yAdd.get(i).toString());

						}

						// A new list with the older weeks in front, in the same order they are
						// passed to weekChart.addData, keeps touch indices lined up with the bars.
						List<SleepChartData> oldY = yWeekValues;
						yWeekValues = new ArrayList<SleepChartData>();
						yWeekValues.addAll(yAdd);
						yWeekValues.addAll(oldY);

						weekChart.addData(yAdd);
					}
				}

			}

			@Override
			public void noDataListenre() {
			};
		};

		weekChart = new SleepWeekChartView(mActivity, mRenderer, yWeekValues,
				slideListener);
		weekChart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				L.i(TAG, "onTouch");
				// Only ACTION_UP selects; isMoving is cleared here, and the index is checked
				// against the list size before use.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					L.i(TAG, "onTouch ACTION_UP");
					weekChart.isMoving = false;
					int index = ((SleepWeekChartView) v).getSelectedItem(
							event.getX(), event.getY());

					L.i(TAG,
							"weekChart.setOnTouchListener index = " + index);

					if (index != -1 && index < yWeekValues.size()) {
						setData(yWeekValues.get(index));
					}
				}
				return false;
			}
		});
	}

	private void buildDayChart() {
		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = 0.466f;
		mRenderer.xLabelsNum = 9;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

		mRenderer.labelsColor = baseColor;
		mRenderer.itemDeepColor = itemDeepColor;
		mRenderer.itemLightColor = itemLightColor;
		mRenderer.itemAwakeColor = itemAwakeColor;
		mRenderer.sleepPeriod = 10;
		mRenderer.yLabelMargin = 0f;
		mRenderer.leftPadding = 10f;

		mRenderer.axisColor = baseColor;
		mRenderer.barSpace = 0.466f;

		String minTag;
		minTag = BrandDB.getInstance(mActivity.getApplicationContext()).getSleepMinTag();
		
		// Local midnight, computed the same way as in buildMonthChart.
		long today = ((System.currentTimeMillis() + TimeTools.rawOffset) / 86400000) * 86400000 - TimeTools.rawOffset;
		
		String dayTag = TimeTools.getDayTag(today);
		
		L.i(TAG, minTag + ", getDayTag " + dayTag + ", " + sdfYMDHMS.format(TimeTools.getTimeMillisByDayTag(dayTag)) + ", today = " + sdfYMDHMS.format(today));
		
		int dbSize = (int) (today / 86400000 - TimeTools.getTimeMillisByDayTag(minTag) / 86400000);
		
		L.i(TAG, "数据库共存了 " + dbSize + " 天的数据。");
		
		// The clamps keep between 9 (xLabelsNum) and 18 days of bars.
		int dataSize = dbSize < 18 ? dbSize : 18;
		
		if (dataSize < mRenderer.xLabelsNum) {
			dataSize = mRenderer.xLabelsNum;
		}

		Map<String, SleepChartData> sleepDayData = BrandDB.getInstance(
				mActivity.getApplicationContext()).querySleepDays(
				today - 86400000 * 17, today);

		yValues = new ArrayList<SleepChartData>();

		long t;
		for (int i = 0; i < dataSize; i++) {

			// The last bar is today; with 18 bars the first is 17 days back.
			t = today - (dataSize - i - 1) * 86400000L;

			String dayTag1 = TimeTools.getDayTag(t);
			if (sleepDayData != null && sleepDayData.containsKey(dayTag1)) {
				yValues.add(sleepDayData.get(dayTag1));
			} else {
				yValues.add(new SleepChartData(t, 0,0,0));
			}

			L.i(TAG, yValues.get(i).toString());

		}

		mRenderer.defSelected = yValues.size() - 1;
		mRenderer.minTag = BrandDB.getInstance(mActivity).getSleepMinTag();

		ChartListener slideListener = new ChartListener() {
			@Override
			public void needMoreData(int flag) {
				if (flag == 0) {

					if (!dayChart.enable) {
						T.show(mActivity, getString(R.string.no_more_data));
					} else {
						T.show(mActivity,
								getString(R.string.prepare_new_data));
						
						// The new page ends the day before the oldest bar.
						long today = yValues.get(0).getTime() - 86400000;

						List<SleepChartData> yAdd = new ArrayList<SleepChartData>();

						// Days from the earliest stored day to that day, inclusive: if the
						// earliest day is 5 days before the oldest bar, this gives 4 + 1 = 5 bars.
						int dbSize = (int) ((today - TimeTools.getTimeMillisByDayTag(minTag)) / 86400000) + 1;
						int dataSize = dbSize < 18 ? dbSize : 18;

						L.i(TAG,  sdfYMDHMS.format(today) + ", dbSize = " + dbSize + ", dataSize = " + dataSize);
						
						Map<String, SleepChartData> sleepDayData = BrandDB
								.getInstance(mActivity.getApplicationContext())
								.querySleepDays(today - 86400000 * 17, today);

						// 如果不是18天,而且没有数据直接退出，不用再尝试查询
						if (dataSize < 18 && !(sleepDayData != null && sleepDayData.size() >= 1)) {
							dayChart.enable = false;
							return;
						}

						long t;
						for (int i = 0; i < dataSize; i++) {

							t = today - (dataSize - i - 1) * 86400000L;

							String dayTag = TimeTools.getDayTag(t);
							if (sleepDayData != null
									&& sleepDayData.containsKey(dayTag)) {
								yAdd.add(sleepDayData.get(dayTag));
							} else {
								yAdd.add(new SleepChartData(t, 0, 0,0));
							}

							L.i(TAG + "2", yAdd.get(i).toString());

						}

						List<SleepChartData> oldY = yValues;
						yValues = new ArrayList<SleepChartData>();
						yValues.addAll(yAdd);
						yValues.addAll(oldY);

						dayChart.addData(yAdd);
					}
				}

			}

			@Override
			public void noDataListenre() {
			};
		};

		dayChart = new SleepDayChartView(mActivity, mRenderer, yValues, slideListener);
		dayChart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					dayChart.isMoving = false;
					int index = ((SleepDayChartView) v).getSelectedItem(
							event.getX(), event.getY());

					L.i(TAG,
							"dayChartView.setOnTouchListener index = " + index);

					if (index != -1) {
						setData(yValues.get(index));

						// In test mode, three taps in a row on the same bar open that day's detail
						// chart. A tap on a different bar resets the count to 1, and reaching 3
						// does not reset it.
						if (L.TestMode) {

							String dayTag = TimeTools.getDayTag(yValues.get(index)
									.getTime());

							if (dayChartItem != null
									&& dayChartItem.equals(dayTag)) {
								dayChartClickCount++;

							} else {
								dayChartClickCount = 1;
								dayChartItem = dayTag;
							}

							L.i("xxxxxxxxx", "dayChartIndex = "
									+ index + " , dayChartClickCount = "
									+ dayChartClickCount);
							L.i("xxxxxxxxx", "dayTag = " + dayTag);

							if (dayChartClickCount >= 3) {
								showRecentDetailChart(dayTag);
							}
						}
					}
				}
				return false;
			}
		});
	}

	String dayChartItem;
	int dayChartClickCount = 0;

	/**
	 * Null data, such as a day with no summary, shows zero for all three states.
	 */
	private void setData(SleepChartData data) {
		if (data != null) {

			step_time.setText(getTimeStr(data.getDeepValue()));
			step_calorie.setText(getTimeStr(data.getLightValue()));
			step_distance.setText(getTimeStr(data.getAwakeValue()));

		} else {
			step_time.setText(getTimeStr(0));
			step_calorie.setText(getTimeStr(0));
			step_distance.setText(getTimeStr(0));
		}
	}

	private Spannable getTimeStr(int totalValue) {

		Spannable spannable;

		// Each value unit is one three-minute sample: 25 gives 75 minutes, shown as 1 hour and 15
		// minutes; 20 gives 60 minutes, shown as 1 hour with no minute part; 5 gives 15 minutes.
		int totalMin = totalValue * 3;

		if (totalMin >= 60) {
			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.hour), "" + totalMin / 60);

			if (totalMin % 60 != 0) {
				changTextViewSpan.put(getString(R.string.minute), ""
						+ totalMin % 60);
			}
			spannable = Tools.changeDataTextView(changTextViewSpan);

		} else {
			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.minute), "" + totalMin);
			spannable = Tools.changeDataTextView(changTextViewSpan);
		}
		return spannable;
	}

	/**
	 * 从服务器同步历史睡眠数据
	 */
	private void syncSleepHistoryData() {

		L.Note(TAG, "尝试同步历史数据");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		// The window runs from 99 days before now to today, formatted as yyyy-MM-dd.
		final String dateStart = sdf.format(System.currentTimeMillis() - 86400000L
				* 99);
		String dateEnd = sdf.format(System.currentTimeMillis());

		showProgessDialog();

		NetRequest.getSleepDetail(VBApp.appContext, dateStart, dateEnd,
				new HttpAsynTask.HttpResultListener() {

					@Override
					public void onResult(BaseHttpRespone httpBaseRespone) {
						if (httpBaseRespone != null) {

							final String ret = httpBaseRespone.getRetstring();
							if (NetRequest.isAvailable(ret)) {

								L.i("DDDDD", "getSleepDetail 返回内容有效 \n"
										+ ret);

								// Parsing and the database insert run on a new thread so the
								// callback can return at once.
								new Thread() {
									public void run() {

										final List<HistoryDetail> data = BraceletUtils.gson
												.fromJson(
														ret,
														new TypeToken<List<HistoryDetail>>() {
														}.getType());

										if (data != null) {
											L.i("DDDDD",
													"服务器存有近99天 的 "
															+ data.size()
															+ " 天数据");

											LongSparseArray<Integer> lsa = new LongSparseArray<Integer>();

											for (int i = 0; i < data.size(); i++) {

												HistoryDetail hd = data.get(i);
												Date date = null;

												// A day whose calendar string does not parse is
												// logged and skipped.
												try {
													date = TimeUtils.sdf_ymd
															.parse(hd.calendar);
												} catch (ParseException e) {
													L.i(TAG,
															e.getMessage());
												}

												if (date != null) {
													long dayStart = date
															.getTime();
													String[] split = hd.detail
															.split(",");

													L
															.i("DDDDD",
																	"detail = "
																			+ split.length);

													// Sample j of a day is stored at dayStart + j *
													// 180000 ms, so j = 20 lands at 01:00. Deep samples
													// are not stored.
													for (int j = 0; j < split.length; j++) {

														if (Integer
																.parseInt(split[j]
																		.trim()) != SLEEP_DEEP) {
															lsa.append(
																	dayStart
																			+ j
																			* 180000,
																	Integer.parseInt(split[j]
																			.trim()));
														}
													}

												}
											}

											L.i("DDDDD",
													"before insertSleepData");

											BrandDB.getInstance(VBApp.appContext).insertSleepData(
															lsa);

											L.i("DDDDD",
													"after insertSleepData");

											// Records the latest day now in the database, only
											// when the database returns a non-empty tag.
											String maxTag = BrandDB
													.getInstance(VBApp.appContext)
													.getLastSleepDayTag();
											if (!TextUtils.isEmpty(maxTag)) {
												UserData.put(
														UserFiled.lastSyncSleepHistoryDay,
														maxTag);
											}

											dissmissDialog();

										}
									};
								}.start();
							} else {
								L
										.i("DDDDD",
												"getSleepDetail 返回内容无效 ， 没有需要同步的数据");

								dissmissDialog();
							}

							// These writes run right after the parse thread starts, whether or not
							// it has finished, and for both valid and invalid content. Storing
							// syncSleepHistoryStartDay is what stops onResume from syncing again.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());

							UserData.put(UserFiled.lastSyncSleepDetail,
									sdf.format(System.currentTimeMillis()));
							UserData.put(UserFiled.syncSleepHistoryStartDay,
									dateStart);

						} else {
							L.i(TAG, "getSleepDetail 访问失败！");
							dissmissDialog();
						}
					}
				});
	}

	public void showProgessDialog() {

		// Built once and reused; later calls just show it again.
		if (dialog == null) {

			dialog = new Dialog(mActivity, R.style.circle_msg_progress_dialog);
			dialog.setContentView(R.layout.circle_msg_progress_dialog);

			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			msg.setText(R.string.sync_history_data_from_server);
			msg.setVisibility(View.VISIBLE);

		}

		// Not cancelable, so the dialog stays until dissmissDialog runs from one of the sync
		// outcomes.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		dialog.show();

	}

	public void dissmissDialog() {
		// Safe to call before any dialog has been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
