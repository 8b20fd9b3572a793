package com.lenovo.bracelet.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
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
import com.lenovo.bracelet.data.Step;
import com.lenovo.bracelet.history.chart.SportDayChartView;
import com.lenovo.bracelet.history.chart.SportMonthChartView;
import com.lenovo.bracelet.history.chart.SportTimeChartView;
import com.lenovo.bracelet.history.chart.SportWeekChartView;
import com.lenovo.bracelet.history.model.ChartRenderer;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 计步数据 分为 分时，日，周 ，月 几种
 */
public class StepHistoryChart extends Fragment implements View.OnClickListener {

	private static final String TAG = "StepHistoryChart";
	private static final boolean DEBUG = true;

	/**
	 * Body height, weight and step length, parsed in onAttach from preference strings with
	 * defaults of 175, 65 and 65 when no value is stored.
	 */
	private float height;
	private float weight;
	private float perStepLength;

	/**
	 * annotation_tv is handed to every chart view constructor; paddling_day shows the day tag
	 * whenever the time-slot chart shows a day other than today.
	 */
	private TextView annotation_tv;
	private TextView paddling_day;
	private TextView step_calorie;
	private TextView step_time;
	private TextView step_distance;
	/**
	 * Title over the middle summary field; setInterval sets it to the step label for the time-slot
	 * view and to the calorie label for the others, matching what setTotalData and setData write
	 * there.
	 */
	private TextView mCalorieTitle;

	private ImageView step_calorie_img;
	private ImageView step_time_img;
	private ImageView step_distance_icon;

	// 左上角3个大图标
	private List<ImageView> icons;

	// 分时、日、周、月，4选1
	private List<TextView> intervals;

	private TextView today;
	private TextView day;
	private TextView week;
	private TextView month;

	/**
	 * Unit labels loaded from resources in onCreateView; they serve as keys of changTextViewSpan,
	 * so they must be loaded before any summary text is set.
	 */
	private String timeUnitHour;
	private String timeUnitMinute;
	private String distUnitMeter;
	private String distUnitKMeter;
	private String distUnitMile;
	private String distUnitFoot;
	private String stepUnit;

	private LinearLayout chartLayout;

	private Activity mActivity;

	// 数值坐标
	private long[] xVlaues;
	/**
	 * Day chart values: yValues[i] is the step count of the day that starts at xVlaues[i], and
	 * needMoreData replaces both arrays together so the indices stay paired.
	 */
	int[] yValues;

	/**
	 * Week chart values: start times of 10 weekly buckets and their step totals, grown by 10
	 * entries at the front each time older weeks load.
	 */
	long xWeekValues[];
	int yWeekValues[];

	/**
	 * Month chart values: the first day of each of 4 months and that month's step sum, paired by
	 * index with monthPart.
	 */
	long xMonthValues[];
	int yMonthValues[];

	/**
	 * Tab constants; interval is changed only in setInterval.
	 */
	private static final int intervalTime = 0;
	private static final int intervalDay = 1;
	private static final int intervalWeek = 2;
	private static final int intervalMonth = 3;

	private int interval = intervalTime;

	// 日周月 数据
	private ArrayList<Step> daysPart;
	/**
	 * Step rows behind the bars; daysPart is looked up by day tag and weekPart by week number,
	 * while monthPart is indexed by bar position.
	 */
	private ArrayList<Step> weekPart;
	private ArrayList<Step> monthPart;
	/**
	 * Colours shared by every ChartRenderer this class builds.
	 */
	int baseColor = Color.parseColor("#ff191919");
	int itemColor = Color.parseColor("#FE5722");
	int itemSelectedColor = Color.parseColor("#E51C24");

	private SharedPreferences userDataSp;

	/**
	 * 0 means metres and kilometres, 1 means feet and miles; the stored default 99 is resolved
	 * from the locale language each time it is read.
	 */
	private int length_unit;
	private String language;

	// 日时间列最小时间
	String minTag;

	/**
	 * Rebuilt each time their tab is shown; the listeners read whichever instance is current.
	 */
	SportTimeChartView todayChart;
	SportDayChartView dayChart;
	SportWeekChartView weekChart;
	SportMonthChartView monthChart;

	/**
	 * Progress dialog created lazily by showProgessDialog and reused by later syncs.
	 */
	private Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before anything else because the preference lookup and every
		// later query use it as the context.
		this.mActivity = activity;
		SharedPreferences userDataSp = UserData.getUserDataSp(mActivity);
		height = Float.parseFloat(userDataSp.getString(UserFiled.height, "175"));
		weight = Float.parseFloat(userDataSp.getString(UserFiled.weight, "65"));
		perStepLength = Float.parseFloat(userDataSp.getString(UserFiled.stepLentth, "65"));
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because setData and setTotalData read the length unit from it on every
		// update.
		userDataSp = UserData.getUserDataSp(mActivity);
		View rootView = inflater.inflate(R.layout.history_step_chart, container, false);
		// 基本控件
		chartLayout = (LinearLayout) rootView.findViewById(com.lenovo.bracelet.R.id.ll_chart);
		annotation_tv = (TextView) rootView.findViewById(R.id.annotation_tv);
		paddling_day = (TextView) rootView.findViewById(R.id.paddling_day);

		// 三个数据
		step_time = (TextView) rootView.findViewById(R.id.step_time);
		step_calorie = (TextView) rootView.findViewById(R.id.step_calorie);
		step_distance = (TextView) rootView.findViewById(R.id.step_distance);
		mCalorieTitle = (TextView) rootView.findViewById(R.id.calorie_title);

		// 左上角图标
		step_time_img = (ImageView) rootView.findViewById(R.id.step_time_img);
		step_calorie_img = (ImageView) rootView.findViewById(R.id.step_calorie_img);
		step_distance_icon = (ImageView) rootView.findViewById(R.id.step_distance_img);

		// Order is time, middle value, distance; the resId arrays passed to setIcons use the same
		// order.
		icons = new ArrayList<ImageView>();
		icons.add(step_time_img);
		icons.add(step_calorie_img);
		icons.add(step_distance_icon);

		// 统计周期按钮
		intervals = new ArrayList<TextView>();
		today = (TextView) rootView.findViewById(R.id.today);
		day = (TextView) rootView.findViewById(R.id.day);
		week = (TextView) rootView.findViewById(R.id.week);
		month = (TextView) rootView.findViewById(R.id.month);

		// 设置事件
		intervals.add(today);
		intervals.add(day);
		intervals.add(week);
		intervals.add(month);

		for (TextView itv : intervals) {
			itv.setOnClickListener(this);
		}

		// Loaded before the first chart is shown because setTotalData uses these strings as
		// labels.
		timeUnitHour = mActivity.getString(R.string.hour);
		timeUnitMinute = mActivity.getString(R.string.minute);
		distUnitMeter = mActivity.getString(R.string.meter);
		distUnitKMeter = mActivity.getString(R.string.kmeter);
		distUnitMile = mActivity.getString(R.string.miles_shorthand);
		distUnitFoot = mActivity.getString(R.string.foot_shorthand);
		stepUnit = mActivity.getString(R.string.step);

		// 显示今日详情
		showRecentDetailChart(null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		L.Note(TAG, "onResume");
		// 绑定过才能同步数据
		if (BraceletUtils.token != null) {
			String syncStepHistoryStartDay = UserData.get(UserFiled.syncStepHistoryStartDay, null);
			L.i(TAG, "记录的同步时间为 " + syncStepHistoryStartDay);
			if (syncStepHistoryStartDay == null) {
				syncStepHistoryData();
			}
		}
	}

	/**
	 * 显示某天的分时详情，dayTag 为 null 时显示今天
	 */
	public void showRecentDetailChart(String dayTag) {

		L.i(TAG, "showRecentDetailChart " + dayTag);
		// 修改样式
		setInterval(today);
		// The middle icon shows steps here, unlike the calorie icon of the day, week and month
		// views.
		setIcons(new int[] { R.drawable.time_h, R.drawable.step_steps_h, R.drawable.distance_h });

		// 显示视图
		todayChart = buildTodayChart(dayTag);

		// Removing the old view first keeps exactly one chart inside chartLayout.
		chartLayout.removeAllViews();
		chartLayout.addView(todayChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// These totals were just set by initData inside buildTodayChart.
		setTotalData(totalStep, totalTime, totalDistance);

		// A past day shows its tag and deselects all tabs, since the today tab no longer describes
		// the view; today, or a null tag, hides the label.
		if (dayTag != null && !dayTag.equalsIgnoreCase(TimeTools.getDayTag(System.currentTimeMillis()))) {
			paddling_day.setText(dayTag);
			paddling_day.setVisibility(View.VISIBLE);
			// 重置选择状态
			for (TextView itv : intervals) {
				itv.setSelected(false);
			}

		} else {
			paddling_day.setVisibility(View.GONE);
		}
	}

	/** 设置左上角 3个小图标 */
	private void setIcons(int[] resId) {
		// resId must not be longer than icons, which holds 3 entries.
		for (int i = 0; i < resId.length; i++) {
			icons.get(i).setImageResource(resId[i]);
		}
	}

	/** 分时图 */
	private SportTimeChartView buildTodayChart(String dayTag) {
		L.Note(TAG, "dayTag = " + dayTag);
		L.i(TAG, "buildTodayChart");

		// A new renderer per chart, so settings of one view never carry over to another.
		final ChartRenderer mRenderer = new ChartRenderer();
		setRender(mRenderer);

		List<TimeBlockData> data = new ArrayList<TimeBlockData>();

		initData(data, dayTag);
		SportTimeChartView chart = new SportTimeChartView(mActivity, mRenderer, data, annotation_tv);
		// Captured so that swipes move relative to the day on screen rather than to today.
		final String selectedDayTag = dayTag == null ? TimeTools.getDayTag(System.currentTimeMillis()) : dayTag;

		chart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					L.Note(TAG, "downX = " + downX);
					break;

				case MotionEvent.ACTION_UP:
					L.Note(TAG, "upX = " + event.getX());
					L.Note(TAG, "滑动距离 : " + (event.getX() - downX));

					// 横向滑动超过阈值时切换日期，否则视为点击
					if (Math.abs(event.getX() - downX) > 180) {

						// A swipe needs more than 180 px; moving right goes to the previous day by
						// subtracting 86400000 ms, moving left goes to the next day only while the
						// shown tag sorts before today's. Example: down at x=100 and up at x=320
						// gives +220, so the previous day is shown.
						if (event.getX() - downX > 180) {
							L.Note(TAG, "切换分时图到前一天 ");
							showRecentDetailChart(TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(selectedDayTag) - 86400000));

						} else {
							if (TimeTools.getDayTag(System.currentTimeMillis()).compareToIgnoreCase(selectedDayTag) > 0) {
								L.Note(TAG, "切换分时图到后一天 ");
								showRecentDetailChart(TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(selectedDayTag) + 86400000));
							} else {
								L.Note(TAG, "已经是最后一天,不再切换 ");
							}
						}
					} else {
						// A short movement counts as a tap: a hit block shows its own steps,
						// duration and distance, otherwise the day totals return. Example: block
						// 10:00–10:06 gives 360000 ms, which setTotalData shows as 6 minutes.
						SportTimeChartView chartView = (SportTimeChartView) v;
						TimeBlockData block = chartView.getSelectedItem(event.getX(), event.getY());
						if (block != null) {
							setTotalData(block.yValue, block.xEnd - block.xStart, (int) block.distance);
						} else {
							setTotalData(totalStep, totalTime, totalDistance);
						}
					}
					break;

				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets this listener receive
				// the matching ACTION_UP.
				return true;
			}
		});

		return chart;
	}

	/** 设置 显示时间区间 */
	private void setInterval(TextView select) {
		// A view that is none of the four tabs leaves interval unchanged but is still marked
		// selected below.
		if (select == today) {
			interval = intervalTime;
		} else if (select == day) {
			interval = intervalDay;
		} else if (select == week) {
			interval = intervalWeek;
		} else if (select == month) {
			interval = intervalMonth;
		}

		if (select == today) {
			mCalorieTitle.setText(getString(R.string.step_value));
		} else {
			mCalorieTitle.setText(getString(R.string.calorie));
		}
		// 刷新选择状态
		for (TextView itv : intervals) {
			itv.setSelected(false);
		}

		// Hidden for every tab; showRecentDetailChart shows it again afterwards for past days.
		paddling_day.setVisibility(View.GONE);
		select.setSelected(true);
	}

	private void setRender(ChartRenderer mRenderer) {
		mRenderer.drawGrid = false;
		mRenderer.yLabelMargin = 25;
		mRenderer.axisWidth = 1.5f;
		mRenderer.setLabelsColor(baseColor);
		mRenderer.axisColor = baseColor;
		mRenderer.axisWidth = 0.8f;

		mRenderer.itemColor = itemColor;
		mRenderer.itemSelectedColor = itemSelectedColor;
		mRenderer.gridLineColor = baseColor;
		// Hour and minute labels, because the x values of this chart are times within one day.
		mRenderer.xLabelsFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	}

	/**
	 * Written on ACTION_DOWN and read on ACTION_UP by the time-slot touch listener.
	 */
	float downX = 0;

	/**
	 * Groups one day's rows into chart blocks. Each row is read as a 3-minute slot ending at its
	 * own time. Example: rows at 10:03 with 120, 10:06 with 80 and 10:15 with 50 give two blocks:
	 * 10:00–10:06 with 200 steps and 10:12–10:15 with 50 steps. A null or empty query leaves data
	 * empty and the totals at zero.
	 */
	private void initData(List<TimeBlockData> data, String dayTag) {
		// A null tag means today, so the same path serves the first view and later swipes.
		dayTag = dayTag == null ? TimeTools.getDayTag(System.currentTimeMillis()) : dayTag;
		L.i(TAG, "分时图，取数据day " + dayTag);
		List<Step> steps = BrandDB.getInstance(mActivity).querySportDataByDayTag(dayTag);

		// Reset so the totals describe only the queried day, including when it has no rows.
		totalStep = 0;
		totalDistance = 0;
		totalCalorie = 0;
		totalCount = 0;
		totalTime = 0;
		if (steps != null && 0 < steps.size()) {
			L.i(TAG, "queryTodayHistoryPart : " + steps.size() + " lines");

			for (Step step : steps) {
				// Rows with zero steps add nothing to the totals and are not counted as active
				// time.
				if (step.step > 0) {
					L.i(TAG, "" + step.toString());
					totalStep += step.step;
					totalDistance += step.distance;
					totalCalorie += step.calorie;
					totalCount++;
				}
			}
			// Each active row stands for 3 minutes: 25 active rows give 25 × 180000 = 4500000 ms.
			totalTime = totalCount * 3 * 60 * 1000;
			L.i(TAG, "totalStep = " + totalStep);
			L.i(TAG, "totalDistance = " + totalDistance + ", totalCalorie = " + totalCalorie);
			int bCount = 0;

			// 设置初始值
			int partValue = steps.get(0).step;
			// The open block starts 180000 ms before the first row, the start of that row's slot.
			long partStart = steps.get(0).time - 180 * 1000;
			long partEnd = steps.get(0).time;
			float partDistance = steps.get(0).distance;
			float partCalorie = steps.get(0).calorie;

			// With one row that row becomes the only block, whatever its step value.
			if (steps.size() == 1) { // 只有1个,初始化已经满足要求
				TimeBlockData timeBlockData = new TimeBlockData(bCount, partStart, partEnd, partValue, partDistance, partCalorie);
				L.i(TAG, timeBlockData.toString());
				data.add(timeBlockData);
			} else {
				// A nonzero row joins the open block when its time is less than 5 minutes after
				// partEnd: rows 3 minutes apart merge, while a 6-minute gap or a zero row starts a
				// new block.
				for (int i = 1; i < steps.size(); i++) { // 直接从第1个开始
					Step step = steps.get(i);

					// The last row is handled apart so that the open block is saved before the
					// loop ends.
					if (i == steps.size() - 1) {
						L.i(TAG, "最后一个数据");
						// 最后一个
						// 若step 值不为0，且时间间隔小于5分钟，则累加，同时直接结束
						if (step.step != 0 && (step.time < partEnd + 5 * 60 * 1000)) {
							L.i(TAG, " i = " + i + ", 是连续的值，累加，结束");
							// A zero partValue means the open block began at a zero row, so its
							// start moves to this row's slot. Example: steps 3, 0, 1 give a block
							// for the 3, a zero block for the 0, and then the 1 rebuilds that
							// block from its own slot.
							if (partValue == 0) { // 解决3,0,1这样情况
								partStart = step.time - 180 * 1000;
							}
							partValue += step.step;
							partDistance += step.distance;
							partCalorie += step.calorie;
							partEnd = step.time;
							TimeBlockData timeBlockData = new TimeBlockData(bCount++, partStart, partEnd, partValue, partDistance,
									partCalorie);
							L.i(TAG, timeBlockData.toString());
							data.add(timeBlockData);
						} else { // 非连续的值，保存之前累加项
							L.i(TAG, " i = " + i + ", 不是连续的值，结束，结束");
							// Only a block that holds steps is saved; a zero block is dropped.
							if (partValue > 0) {
								TimeBlockData timeBlockData = new TimeBlockData(bCount++, partStart, partEnd, partValue, partDistance,
										partCalorie);
								L.i(TAG, timeBlockData.toString());
								data.add(timeBlockData);
							} 
							
							// 如果是最后一个，也要把这个添加进去
							if (step.step > 0) {
								// A last row that does not join the open block still becomes its
								// own 3-minute block.
								TimeBlockData timeBlockData = new TimeBlockData(bCount++, step.time - 180 * 1000, step.time, step.step,
										step.distance, step.calorie);
								L.i(TAG, timeBlockData.toString());
								data.add(timeBlockData);
							}
						}
					} else {
						// 若step 值不为0，且时间间隔小于5分钟，则累加
						if (step.step != 0 && (step.time < partEnd + 5 * 60 * 1000)) {
							L.i(TAG, " i = " + i + ", 是连续的值，累加");
							if (partValue == 0) { // 解决3,0,1这样情况
								partStart = step.time - 180 * 1000;
							}
							partValue += step.step;
							partDistance += step.distance;
							partCalorie += step.calorie;
							partEnd = step.time;
						} else {
							// 时段
							if (partValue != 0) {
								// The block that just ended is saved only if it holds steps, then
								// the current row opens the next one.
								TimeBlockData timeBlockData = new TimeBlockData(bCount++, partStart, partEnd, partValue, partDistance,
										partCalorie);
								L.i(TAG, timeBlockData.toString());
								data.add(timeBlockData);
							} 
							L.i(TAG, " i = " + i + ", 不是连续的值，重新开始");
							// 初始化，前一个抛弃
							partStart = step.time - 180 * 1000;
							partEnd = step.time;
							partValue = step.step;
							partDistance = step.distance;
							partCalorie = step.calorie;
						}
					}
				}
			}
			L.i(TAG, "====================");
			for (TimeBlockData data2 : data) {
				L.i(TAG, data2.toString());
			}
			L.i(TAG, "====================");
		}

	}

	@Override
	public void onClick(View v) {
		// Tab ids map to the four show methods; any other id is ignored.
		switch (v.getId()) {
		case R.id.today:
			L.Note(TAG, "onClick today");
			this.showRecentDetailChart(null);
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
		}
	}

	/** 显示月统计图 */
	private void showMonthChart() {
		// 设置周期选择 月选中
		setInterval(month);
		setIcons(new int[] { R.drawable.time_h, R.drawable.calorie_h, R.drawable.distance_h });
		// 显示数据
		buildMonthChart();

		chartLayout.removeAllViews();
		chartLayout.addView(monthChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 显示周统计图 */
	private void showWeekChart() {
		// 设置周期选择 周选中
		setInterval(week);
		setIcons(new int[] { R.drawable.time_h, R.drawable.calorie_h, R.drawable.distance_h });
		// 显示数据,取出最近10个周的统计数据
		buildWeekChart();

		chartLayout.removeAllViews();
		chartLayout.addView(weekChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示日统计图
	 */
	private void showDayChart() {
		// In test mode the triple-tap tracking restarts each time the day tab opens.
		if (L.TestMode) { // 测试模式
			dayChartItem = null;
			dayChartClickCount = 0;
		}

		// 设置周期选择 日选中
		setInterval(day);
		setIcons(new int[] { R.drawable.time_h, R.drawable.calorie_h, R.drawable.distance_h });

		// 显示数据
		buildDayChart();

		chartLayout.removeAllViews();
		// The chart is attached before setData so the summary matches today's bar, which
		// buildDayChart selects by default.
		chartLayout.addView(dayChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 设置数据
		setData(getStepFromDataPartByTag(daysPart, System.currentTimeMillis(), 0));// 想要显示的时间
	}

	/** tagType 0 按日查找，1 按周查找 */
	private Step getStepFromDataPartByTag(ArrayList<Step> list, long time, int tagType) {
		// With an unknown tagType mTag stays -1, so only a row with stepId -1 would match. Day
		// lookups compare stepId with the parsed day tag, week lookups with the week number; the
		// first match wins and null means no row.
		int mTag = -1;
		if (tagType == 0) {
			mTag = Integer.parseInt(TimeTools.getDayTag(time));
		} else if (tagType == 1) {
			mTag = TimeTools.getWeekByTime(time);
		} else {
			L.w(TAG, "tagType Illegal .");
		}
		if (list != null) {
			for (Step stepItem : list) {
				if (stepItem.stepId == mTag) {
					return stepItem;
				}
			}
		}
		return null;
	}

	/**
	 * Day totals shared between initData, showRecentDetailChart and the time-slot tap handler.
	 */
	float totalCalorie;
	int totalStep;
	long totalTime;
	float totalDistance;
	long totalCount;
	DecimalFormat calorieDf = new DecimalFormat("#0.00");

	/**
	 * Fills the three summary fields from one Step whose totalNum counts 3-minute slots, with 20
	 * slots to the hour. Example: totalNum 47 gives 47 / 20 = 2 hours and a remainder of 7, shown
	 * as 21 minutes.
	 */
	private void setData(Step step) {

		language = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
		// 99 means no unit chosen; Chinese then gets metric units and every other language feet
		// and miles.
		length_unit = Integer.parseInt(userDataSp.getString(UserFiled.length_unit, "99"));
		if (length_unit == 99) {
			// if Chinese choose metric unit (meter), foot else
			if (language.equals("zh")) {
				length_unit = 0;
			} else {
				length_unit = 1;
			}
		}

		if (step != null) {
			// cal minute or hours
			if (step.totalNum > 20) {

				int remainder = (int) (step.totalNum % 20);
				if (remainder != 0) {
					changTextViewSpan.clear();
					changTextViewSpan.put(timeUnitHour, (step.totalNum / 20) + "");
					changTextViewSpan.put(timeUnitMinute, (remainder * 3) + "");
					step_time.setText(Tools.changeDataTextView(changTextViewSpan));
				} else {
					changTextViewSpan.clear();
					changTextViewSpan.put(timeUnitHour, (step.totalNum / 20) + "");
					step_time.setText(Tools.changeDataTextView(changTextViewSpan));
				}
			} else {
				changTextViewSpan.clear();
				changTextViewSpan.put(timeUnitMinute, (step.totalNum * 3) + "");
				step_time.setText(Tools.changeDataTextView(changTextViewSpan));
			}

			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.kcal), calorieDf.format(step.calorie) + "");
			step_calorie.setText(Tools.changeDataTextView(changTextViewSpan));

			if (length_unit == 1) { // foot
				// transform meter to mile
				double ft = step.distance * 3.2808399;
				if (ft >= 5280) {
					int remainder = (int) (ft % 5280);
					if (remainder != 0) {
						changTextViewSpan.clear();
						changTextViewSpan.put(distUnitMile, df.format(ft / 5280) + "");
						step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
					} else {
						changTextViewSpan.clear();
						changTextViewSpan.put(distUnitMile, ((int) (ft / 5280)) + "");
						step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
					}
				} else {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitFoot, ((int) ft) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				}
			} else {
				// Above 1000 m the value switches to kilometres: 2500 m leaves remainder 500 and
				// shows "2.50", while 3000 m leaves 0 and shows "3".
				if (step.distance > 1000) {

					int remainder = (int) (step.distance % 1000);
					if (remainder != 0) {
						changTextViewSpan.clear();
						changTextViewSpan.put(distUnitKMeter, df.format(step.distance / 1000) + "");
						step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
					} else {
						changTextViewSpan.clear();
						changTextViewSpan.put(distUnitKMeter, ((int) (step.distance / 1000)) + "");
						step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
					}
				} else {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitMeter, ((int) step.distance) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				}
			}
		} else {
			// Without a Step every field shows zero, in feet or metres according to the resolved
			// unit.
			changTextViewSpan.clear();
			changTextViewSpan.put(timeUnitMinute, "0");
			step_time.setText(Tools.changeDataTextView(changTextViewSpan));

			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.kcal), "0");
			step_calorie.setText(Tools.changeDataTextView(changTextViewSpan));

			if (length_unit == 1) { // foot
				changTextViewSpan.clear();
				changTextViewSpan.put(distUnitFoot, "0");
				step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
			} else {
				changTextViewSpan.clear();
				changTextViewSpan.put(distUnitMeter, "0");
				step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
			}
		}
	}

	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Insertion order matters since Tools.changeDataTextView gets hour before minute; the one map
	 * is cleared before each field is built because every field reuses it.
	 */
	private LinkedHashMap<String, String> changTextViewSpan = new LinkedHashMap<String, String>();

	/**
	 * Parameters shadow the fields of the same names, so the tap handler can pass the values of a
	 * single block. Example: 4500000 ms gives 25 slots, shown as 1 hour and 15 minutes; the middle
	 * field shows steps, not calories.
	 */
	private void setTotalData(int totalStep, long totalTime, float totalDistance) {
		L.i(TAG, "totalDistance = " + totalDistance + ", totalCalorie = " + totalCalorie);

		// A local copy of the language; the length_unit field is overwritten again below.
		String language = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
		// Update bottom text views: time (one unit = 3 min), steps, distance
		int totalNum = (int) (totalTime / (3 * 60 * 1000));

		if (totalNum >= 20) {
			int remainder = totalNum % 20;
			if (remainder != 0) {
				changTextViewSpan.clear();
				changTextViewSpan.put(timeUnitHour, (totalNum / 20) + "");
				changTextViewSpan.put(timeUnitMinute, (remainder * 3) + "");
				step_time.setText(Tools.changeDataTextView(changTextViewSpan));
			} else {
				changTextViewSpan.clear();
				changTextViewSpan.put(timeUnitHour, (totalNum / 20) + "");
				step_time.setText(Tools.changeDataTextView(changTextViewSpan));
			}
		} else {
			changTextViewSpan.clear();
			changTextViewSpan.put(timeUnitMinute, (totalNum * 3) + "");
			step_time.setText(Tools.changeDataTextView(changTextViewSpan));
		}

		changTextViewSpan.clear();
		changTextViewSpan.put(stepUnit, totalStep + "");
		step_calorie.setText(Tools.changeDataTextView(changTextViewSpan));

		// Read again on each call, so a unit change in settings shows up on the next update.
		length_unit = Integer.parseInt(userDataSp.getString(UserFiled.length_unit, "99"));
		if (length_unit == 99) {
			// if Chinese choose metric unit (meter), foot else
			if (language.equals("zh")) {
				length_unit = 0;
			} else {
				length_unit = 1;
			}
		}
		if (length_unit == 1) { // foot
			// transform meter to mile
			double ft = totalDistance * 3.2808399;
			if (ft >= 5280) {

				int remainder = (int) (ft % 5280);
				if (remainder != 0) {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitMile, df.format(ft / 5280) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				} else {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitMile, ((int) (ft / 5280)) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				}
			} else {
				changTextViewSpan.clear();
				changTextViewSpan.put(distUnitFoot, ((int) ft) + "");
				step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
			}
		} else {
			if (totalDistance > 1000) {

				int remainder = (int) (totalDistance % 1000);
				if (remainder != 0) {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitKMeter, df.format(totalDistance / 1000) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				} else {
					changTextViewSpan.clear();
					changTextViewSpan.put(distUnitKMeter, ((int) (totalDistance / 1000)) + "");
					step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
				}
			} else {
				changTextViewSpan.clear();
				changTextViewSpan.put(distUnitMeter, ((int) totalDistance) + "");
				step_distance.setText(Tools.changeDataTextView(changTextViewSpan));
			}
		}
	}

	/** 显示周统计图 */
	private void buildWeekChart() {

		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = (float) 0.466;
		mRenderer.xLabelsNum = 5;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd");
		mRenderer.labelsColor = baseColor;
		mRenderer.itemColor = itemColor;
		mRenderer.itemSelectedColor = itemSelectedColor;
		mRenderer.yLabelMargin = 25;
		mRenderer.axisColor = baseColor;
		mRenderer.barSpace = (float) 0.466;

		// Ten weekly buckets fill one screen; older weeks are loaded on demand.
		xWeekValues = new long[10]; // 取最近10周的数据
		yWeekValues = new int[10];

		// Local midnight of today (raw offset, no daylight saving), used for every bucket.
		long todayTimeMillis = (System.currentTimeMillis() + TimeTools.rawOffset) / 86400000L * 86400000L - TimeTools.rawOffset;
		Date today = new Date(todayTimeMillis);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		long wEnd;
		// wEnd is the midnight of the Sunday that closes the current week. Example: on a
		// Wednesday, dayOfWeek 3 gives today minus 3 days plus 7 days, the coming Sunday.
		if (dayOfWeek == 0) {
			wEnd = todayTimeMillis; // 周日，直接零点
		} else {
			wEnd = todayTimeMillis - dayOfWeek * 86400000L + 604800000L;
		}
		// 计算最近10周开始时间
		long wStart = wEnd - 604800000L * 10 + 86400000L;

		L.i(TAG, "wEnd = " + TimeUtils.sdf_ymdhmsS.format(wEnd) + ", wStart = " + TimeUtils.sdf_ymdhmsS.format(wStart));

		weekPart = BrandDB.getInstance(mActivity.getApplicationContext()).queryWeekStepDataList(wStart, wEnd);
		if (weekPart != null) {
			L.i(TAG, "查询出" + weekPart.size() + "条数据。");
		}
		for (int i = 0; i < 10; i++) {
			xWeekValues[i] = wStart + 604800000L * i;

			// Without query rows every week keeps the array default of 0.
			if (weekPart != null) {
				// 得到该周的数据
				Step weekStepByTag = getStepFromDataPartByTag(weekPart, xWeekValues[i], 1);
				// 如果没有值，就默认没有
				yWeekValues[i] = weekStepByTag == null ? 0 : weekStepByTag.step;
			}
			L.i(TAG, i + " " + TimeUtils.sdf_ymdhmsS.format(xWeekValues[i]) + ", " + yWeekValues[i]);
		}

		// The most recent week starts out selected.
		mRenderer.defSelected = yWeekValues.length - 1;

		mRenderer.minTag = BrandDB.getInstance(mActivity).getMinWeekTag(); // 设置最小的时间
		L.i(TAG, "最小的一天 " + mRenderer.minTag);
		// 生成
		ChartListener slideListener = new ChartListener() {
			@Override
			public void noDataListenre() {
			}

			@Override
			public void needMoreData(int id) {

				L.i(TAG, "needMoreData");
				// Only id 0, the left end, loads older data; other ids return at once.
				if (id != 0) { // left
					return;
				}

				// enable turns false below once a load returns no rows, and after that only the
				// no-more-data message shows.
				if (weekChart.enable) {
					T.show(mActivity, getString(R.string.prepare_new_data));

					// The new range ends the day before the earliest bucket and spans 10 weeks, so
					// its first bucket again falls on a Monday.
					long wEnd = xWeekValues[0] - 86400000;
					long wStart = wEnd - 86400000L * 7 * 10 + 86400000L;

					ArrayList<Step> weekPart2 = BrandDB.getInstance(mActivity.getApplicationContext()).queryWeekStepDataList(wStart, wEnd);

					// Merged rows are sorted by time so weekPart keeps all loaded weeks for later
					// taps.
					if (weekPart == null) {
						weekPart = new ArrayList<Step>();
					}
					if (weekPart2 != null) {
						weekPart.addAll(weekPart2);
					}
					Collections.sort(weekPart, new Comparator<Step>() {
						@Override
						public int compare(Step object1, Step object2) {
							return object1.time < object2.time ? -1 : (object1.time == object2.time ? 0 : 1);
						}
					});

					for (int i = 0; i < weekPart.size(); i++) {
						L.i(TAG, weekPart.get(i) + "");
					}

					long[] xAdd = new long[10];
					int[] yAdd = new int[10];

					if (weekPart2 == null || weekPart2.size() == 0) {

						weekChart.enable = false;
					} else {

						for (int i = 0; i < 10; i++) {
							xAdd[i] = wStart + 604800000L * i;
							if (weekPart2 != null) {
								// 得到该周的数据
								Step weekStepByTag = getStepFromDataPartByTag(weekPart2, xAdd[i], 1);
								// 如果没有值，就默认没有
								yAdd[i] = weekStepByTag == null ? 0 : weekStepByTag.step;
							}
							L.i(TAG, i + " " + TimeUtils.sdf_ymdhmsS.format(xAdd[i]) + ", " + yAdd[i]);
						}

						// New buckets go in front so index 0 stays the oldest week, the same order
						// addData gives the chart, and tap indices keep pointing at the right
						// bucket.
						long[] oldX = xWeekValues;
						int[] oldY = yWeekValues;

						xWeekValues = new long[oldX.length + xAdd.length];
						yWeekValues = new int[oldY.length + yAdd.length];

						System.arraycopy(xAdd, 0, xWeekValues, 0, xAdd.length);
						System.arraycopy(oldX, 0, xWeekValues, xAdd.length, oldX.length);

						System.arraycopy(yAdd, 0, yWeekValues, 0, yAdd.length);
						System.arraycopy(oldY, 0, yWeekValues, yAdd.length, oldY.length);

						weekChart.addData(xAdd, yAdd);
					}

				} else {
					T.show(mActivity, getString(R.string.no_more_data));
				}

			}
		};

		weekChart = new SportWeekChartView(mActivity, mRenderer, xWeekValues, yWeekValues, slideListener, annotation_tv);

		weekChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// On release the chart stops moving and the tapped bucket's week row fills the
					// summary; returning false leaves the chart its own handling of the event.
					weekChart.isMoving = false;
					SportWeekChartView chartView = (SportWeekChartView) v;
					int index = chartView.getSelectedItem(event.getX(), event.getY());
					if (index != -1) {
						setData(getStepFromDataPartByTag(weekPart, xWeekValues[index], 1));
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/** 显示月统计图 */
	private void buildMonthChart() {

		ChartRenderer mRenderer = new ChartRenderer();
		// A new list on each build, so index i of monthPart matches bar i.
		monthPart = new ArrayList<Step>();

		mRenderer.barSpace = (float) 0.466;
		mRenderer.xLabelsNum = 4;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd");
		mRenderer.labelsColor = baseColor;
		mRenderer.itemColor = itemColor;
		mRenderer.itemSelectedColor = itemSelectedColor;
		mRenderer.yLabelMargin = 25;
		mRenderer.axisColor = baseColor;

		mRenderer.barSpace = (float) 0.466;

		long todayTimeMillis = (System.currentTimeMillis() + TimeTools.rawOffset) / 86400000L * 86400000L - TimeTools.rawOffset;

		Date today = new Date(todayTimeMillis);
		// Date months count from 0 and years from 1900; the Date constructor rolls a negative
		// month into the previous year, so in February month - 3 = -2 gives November 1 of the
		// previous year.
		int month = today.getMonth();
		int year = today.getYear();

		String minTag = BrandDB.getInstance(mActivity.getApplicationContext()).getMinTag();

		// 始终显示最近 4个月
		long mStart = new Date(year, month - 3, 1).getTime();
		Date minDay = new Date(TimeTools.getTimeMillisByDayTag(minTag));
		// 数据库存储的月数据
		int mSize = (year - minDay.getYear()) * 12 + (month - minDay.getMonth());

		L.i(TAG, "计算数据库存储了几个月数据 " + mSize + " , 最早 " + minTag + ", " + minDay.getMonth() + ", mStart = " + TimeUtils.sdf_ymdhmsS.format(mStart));

		int dataSize;
		if (mSize < 4) {
			dataSize = mSize;
		} else {
			dataSize = 4;
		}
		// xLabelsNum is 4, so dataSize always ends as 4. minDay moves to 4 months back so the
		// buckets start at mStart's month.
		minDay = new Date(year, month - mRenderer.xLabelsNum, 1);
		if (dataSize < mRenderer.xLabelsNum) {
			dataSize = mRenderer.xLabelsNum;
			L.i(TAG, "数据不足，凑够一屏 " + TimeUtils.sdf_ymdhmsS.format(minDay));
		}

		// Day rows from the first of the earliest shown month through today, split into months
		// below.
		ArrayList<Step> originalDays = BrandDB.getInstance(mActivity.getApplicationContext()).queryStepDaysPart(TimeTools.getDayTag(mStart),
				TimeTools.getDayTag(System.currentTimeMillis()));

		xMonthValues = new long[4]; // 取最近4个月
		yMonthValues = new int[4];
		if (originalDays != null && originalDays.size() > 0) {
			int count = 0;
			int totalNum = 0;
			// 循环计算每个月的数据
			for (int i = 0; i < dataSize; i++) {
				// count is where the scan for the next month starts, so the scan relies on
				// originalDays being ordered by day.
				int j = count;
				totalNum = 0;
				// Bucket i is the first of month minDay + i + 1. Example: in June minDay is
				// February 1, so the buckets are March, April, May and June.
				long t = new Date(minDay.getYear(), minDay.getMonth() + i + 1, 1).getTime();

				xMonthValues[i] = t;

				L.i(TAG, "" + TimeUtils.sdf_ymdhmsS.format(t));
				float distance = 0, calorie = 0;
				String dayTag = TimeTools.getDayTag(t);
				L.i(TAG, i + " , " + dayTag + ", count " + count);

				for (j = count; j < originalDays.size(); j++) {
					L.i(TAG, ", j = " + j + ", tag " + dayTag.substring(0, 6));
					Step step = originalDays.get(j);
					L.i(TAG, "" + step);

					// A row belongs to the bucket when the first six characters of its stepId
					// match those of the bucket's day tag; steps, distance, calorie and slot
					// counts are summed.
					if ((step.stepId + "").startsWith(dayTag.substring(0, 6))) {
						yMonthValues[i] += step.step;
						distance += step.distance;
						calorie += step.calorie;
						totalNum += step.totalNum;

						// The last row of the list closes the current month, since no later row
						// will trigger the branch below.
						if (j == originalDays.size() - 1) {
							if (monthPart == null) {
								monthPart = new ArrayList<Step>();
							}
							Step step_month = new Step(i, yMonthValues[i], xMonthValues[i], distance, calorie, totalNum);
							monthPart.add(step_month);
						}
					} else { // 不是同一个月
						if (monthPart == null) {
							monthPart = new ArrayList<Step>();
						}
						// The first row of another month saves the current month's sums, and count
						// moves to that row so the next bucket starts there.
						Step step1 = new Step(i, yMonthValues[i], xMonthValues[i], distance, calorie, totalNum);
						monthPart.add(step1);

						count = j;
						break; // 结束，并统计下一个月
					}
				}
				if (count < 0) {
					count = 0;
				}
				L.i(TAG, TimeUtils.sdf_ymdhmsS.format(xMonthValues[i]) + ", " + yMonthValues[i]);
			}
		} else { // originalDays 为空
			// With no rows every month still gets a bucket and a zero Step, keeping monthPart
			// aligned with the bars.
			for (int i = 0; i < dataSize; i++) {
				long t = new Date(minDay.getYear(), minDay.getMonth() + i + 1, 1).getTime();
				xMonthValues[i] = t;
				yMonthValues[i] = 0;

				if (monthPart == null) {
					monthPart = new ArrayList<Step>();
				}
				Step step_month = new Step(i, yMonthValues[i], xMonthValues[i], 0, 0, 0);
				monthPart.add(step_month);

				L.i(TAG, TimeUtils.sdf_ymdhmsS.format(xMonthValues[i]) + ", " + yMonthValues[i]);
			}
		}

		L.i(TAG, "=========================");
		if (monthPart != null) {
			for (Step step : monthPart) {
				L.i(TAG, "" + step);
			}
		}
		L.i(TAG, "=========================");

		// The newest month starts out selected.
		mRenderer.defSelected = yMonthValues.length - 1;

		// 生成monthChart
		monthChart = new SportMonthChartView(mActivity, mRenderer, xMonthValues, yMonthValues, null, annotation_tv);

		monthChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SportMonthChartView chartView = (SportMonthChartView) v;
				// Every touch event, not only a release, looks up the bar and shows that month's
				// sums.
				int index = chartView.getSelectedItem(event.getX(), event.getY());
				// 点击事件，显示数据点中的数据
				if (index != -1) {
					// 对应index的数据
					setData(monthPart.get(index));
				}
				return false;
			}
		});
	}

	/*** 日统计 */
	int dayChartClickCount;
	String dayChartItem;

	private void buildDayChart() {
		L.i(TAG, "buildDayChart");
		// Read once and then cached for the life of this fragment.
		if (minTag == null) {
			minTag = BrandDB.getInstance(mActivity).getMinTag();
		}

		// 包含当天在内的最近18天
		long lastDay = (System.currentTimeMillis() + TimeTools.rawOffset) / 86400000L * 86400000L - TimeTools.rawOffset - 86400000L * 17;
		daysPart = BrandDB.getInstance(mActivity).queryStepDaysPart(TimeTools.getDayTag(lastDay), TimeTools.getDayTag(System.currentTimeMillis()));

		ChartRenderer mRenderer = new ChartRenderer();

		mRenderer.barSpace = (float) 0.466;
		mRenderer.xLabelsNum = 9;
		mRenderer.xLabelsFormat = new SimpleDateFormat("MM/dd");
		mRenderer.labelsColor = baseColor;
		mRenderer.itemColor = itemColor;
		mRenderer.itemSelectedColor = itemSelectedColor;
		mRenderer.yLabelMargin = 25;
		mRenderer.axisColor = baseColor;
		mRenderer.barSpace = (float) 0.466;

		// Index 17 is today, the last of the 18 buckets.
		mRenderer.defSelected = 17;
		mRenderer.minTag = minTag;

		// 根据tag 取得日数据
		xVlaues = new long[18];
		yValues = new int[18];

		// Never null past this point, since needMoreData and the tap handler add to it and search
		// it.
		if (daysPart == null) {
			daysPart = new ArrayList<Step>();
		}
		for (int i = 0; i < 18; i++) {
			xVlaues[i] = lastDay + i * 86400000L;
			if (daysPart != null) {
				Step dayStepByTag = getStepFromDataPartByTag(daysPart, xVlaues[i], 0);
				yValues[i] = dayStepByTag == null ? 0 : dayStepByTag.step;
			}

			L.i(TAG, "" + xVlaues[i] + "," + TimeTools.tagFormat.format(xVlaues[i]) + "," + yValues[i]);
		}

		ChartListener slideListener = new ChartListener() {
			@Override
			public void noDataListenre() {
			}

			@Override
			public void needMoreData(int id) {
				if (id != 0) { // left
					return;
				}
				if (!dayChart.enable) {
					T.show(mActivity, getString(R.string.no_more_data));
				} else {
					T.show(mActivity, getString(R.string.prepare_new_data));

					// 取前一个时间段数据
					long teRawort = xVlaues[0] - 86400000L * 18;
					long tsRawort = xVlaues[0] - 86400000L;

					// 尝试取前 18 天 的数据
					ArrayList<Step> daysPart2 = BrandDB.getInstance(mActivity).queryStepDaysPart(TimeTools.getDayTag(teRawort),
							TimeTools.getDayTag(tsRawort));

					// 没有数据
					if (!(TimeTools.getDayTag(teRawort).compareTo(minTag) >= 0 || (daysPart2 != null && daysPart2.size() != 0))) {
						// Loading stops only when the range starts before minTag and also returns
						// no rows.
						T.show(mActivity, getString(R.string.no_more_data));
						return;
					}

					// A null result becomes 18 zero Steps with stepId 0, which match no day
					// lookup, so the new bars read 0.
					if (daysPart2 == null) {
						daysPart2 = new ArrayList<Step>();
						// 增加几天的数据，默认为0
						for (int i = 0; i < 18; i++) {
							long time = teRawort + i * 86400000L;
							if (daysPart2 != null) {
								Step step = new Step(0, 0, time, 0, 0, 0);
								daysPart2.add(step);
							}
						}
					}

					// Sorted by time so the merged list keeps older days ahead of newer ones.
					daysPart.addAll(daysPart2);
					Collections.sort(daysPart, new Comparator<Step>() {
						@Override
						public int compare(Step object1, Step object2) {
							return object1.time < object2.time ? -1 : (object1.time == object2.time ? 0 : 1);
						}
					});

					// 添加数据
					long[] xAdd = new long[18];
					int[] yAdd = new int[18];

					for (int i = 0; i < 18; i++) {
						xAdd[i] = teRawort + i * 86400000L;
						if (daysPart2 != null) {
							Step dayStepByTag = getStepFromDataPartByTag(daysPart2, xAdd[i], 0);
							yAdd[i] = dayStepByTag == null ? 0 : dayStepByTag.step;
						}
						L.i(TAG, "" + xAdd[i] + "," + TimeTools.tagFormat.format(xAdd[i]) + "," + yAdd[i]);
					}

					// The new days go in front, matching the order addData gives the chart, so tap
					// indices still map to xVlaues.
					long[] oldX = xVlaues;
					int[] oldY = yValues;

					xVlaues = new long[oldX.length + xAdd.length];
					yValues = new int[oldY.length + yAdd.length];

					System.arraycopy(xAdd, 0, xVlaues, 0, xAdd.length);
					System.arraycopy(oldX, 0, xVlaues, xAdd.length, oldX.length);

					System.arraycopy(yAdd, 0, yValues, 0, yAdd.length);
					System.arraycopy(oldY, 0, yValues, yAdd.length, oldY.length);

					dayChart.addData(xAdd, yAdd);

					T.hide();

				}
			}
		};

		dayChart = new SportDayChartView(mActivity, mRenderer, xVlaues, yValues, slideListener, annotation_tv);

		dayChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a release picks a bar, and it also ends the chart's moving state.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dayChart.isMoving = false;
					SportDayChartView chartView = (SportDayChartView) v;
					int index = chartView.getSelectedItem(event.getX(), event.getY());
					L.i("SportDayChartView", "dayChartView.setOnTouchListener index = " + index);
					if (index != -1) {
						// 对应index data 数组下标顺序取得值
						Step dayStepByTag = getStepFromDataPartByTag(daysPart, xVlaues[index], 0);
						setData(dayStepByTag);

						// 测试模式下，同一天连续点击3次进入该天的分时图
						if (L.TestMode) {
							String dayTag = TimeTools.getDayTag(xVlaues[index]);
							if (dayChartItem != null && dayChartItem.equals(dayTag)) {
								dayChartClickCount++;
							} else {
								dayChartClickCount = 1;
								dayChartItem = dayTag;
							}
							L.i("xxxxxxxxx", "dayChartIndex = " + index + " , dayChartClickCount = " + dayChartClickCount);
							L.i("xxxxxxxxx", "dayTag = " + dayTag);
							// The third tap in a row on the same day opens that day's time-slot
							// chart.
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

	/**
	 * 尝试从服务器同步最近99天的计步历史数据
	 * */
	private void syncStepHistoryData() {
		L.i(TAG, "尝试同步历史数据");

		// Dates go to the server as year-month-day, from 99 days ago through today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dateStart = sdf.format(System.currentTimeMillis() - 86400000L * 99);
		String dateEnd = sdf.format(System.currentTimeMillis());

		// The dialog is shown before the request; each outcome path calls dissmissDialog.
		showProgessDialog();
		NetRequest.getSportDetail(VBApp.appContext, dateStart, dateEnd, new HttpAsynTask.HttpResultListener() {
			@Override
			public void onResult(BaseHttpRespone httpBaseRespone) {

				if (httpBaseRespone != null) {
					final String ret = httpBaseRespone.getRetstring();
					if (NetRequest.isAvailable(ret)) {
						L.i("DDDDD", "getSportDetail 返回内容有效 \n" + ret);
						// JSON parsing and database inserts run on a new thread instead of in the
						// callback.
						new Thread() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								List<HistoryDetail> data = BraceletUtils.gson.fromJson(ret, new TypeToken<List<HistoryDetail>>() {
								}.getType());
								if (data != null) {
									L.i("DDDDD", "服务器存有近99天 的 " + data.size() + " 天数据");
									// Keyed by the start of each 3-minute slot; slots with zero
									// steps are left out. Example: index j = 200 gives 200 ×
									// 180000 = 36000000 ms, 10:00 after the day's start.
									LongSparseArray<Integer> lsa = new LongSparseArray<Integer>();
									for (int i = 0; i < data.size(); i++) {
										HistoryDetail hd = data.get(i);
										Date date = null;
										try {
											// A date that fails to parse stays null, and that day
											// is skipped.
											date = TimeUtils.sdf_ymd.parse(hd.calendar);
										} catch (ParseException e) {
											L.i(TAG, e.getMessage());
										}
										if (date != null) {
											long dayStart = date.getTime();
											// 每个值对应3分钟
											String[] split = hd.detail.split(",");
											L.i("DDDDD", "detail = " + split.length);
											for (int j = 0; j < split.length; j++) {
												if (Integer.parseInt(split[j].trim()) != 0) {
													lsa.append(dayStart + j * 60 * 3 * 1000, Integer.parseInt(split[j].trim()));
												}
											}
										}
									}
									L.i("DDDDD", "before insertStepData");
									BrandDB.getInstance(VBApp.appContext).insertStepData(lsa);
									L.i("DDDDD", "after insertStepData");
									// The newest day now in the database is recorded as the last
									// synced history day.
									String maxTag = BrandDB.getInstance(VBApp.appContext).getLastStepDayTag();
									if (!TextUtils.isEmpty(maxTag)) {
										UserData.put(UserFiled.lastSyncStepHistoryDay, maxTag);
									}
									dissmissDialog();
								}
								dissmissDialog();
							}
						}.start();
					} else {
						L.i("DDDDD", "getSportDetail 返回内容无效 ， 没有需要同步的数据");
						dissmissDialog();
					}

					// 尝试同步后，保存lastSyncDay
					UserData.put(UserFiled.lastSyncDay, sdf.format(System.currentTimeMillis()));
					// Stored for any non-null response, valid or not, and before the background
					// thread finishes; a non-null start day is what keeps onResume from syncing
					// again.
					UserData.put(UserFiled.syncStepHistoryStartDay, dateStart);

				} else {
					L.i("DDDDD", "getSportDetail 访问失败！");
					dissmissDialog();
				}
			}
		});
	}

	public void showProgessDialog() {
		// Built only once; later calls reuse the same dialog and message.
		if (dialog == null) {
			dialog = new Dialog(mActivity, R.style.circle_msg_progress_dialog);
			dialog.setContentView(R.layout.circle_msg_progress_dialog);

			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			msg.setText(R.string.sync_history_data_from_server);
			msg.setVisibility(View.VISIBLE);
		}
		// Not cancelable, so it stays until dissmissDialog runs; the cancel listener does nothing.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	public void dissmissDialog() {
		// Safe to call before any dialog exists; it then does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
