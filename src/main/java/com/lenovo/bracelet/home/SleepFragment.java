/*
 * Shows yesterday's sleep: onCreateView finds the views and adds two indicator dots, then initData
 * reads yesterday's record from BrandDB. From that record it writes the total time, the per-stage
 * durations and a rating, and sets the SleepView angle. onCreate stores the fragment in the static
 * instance and onDestroy clears it. Tapping the total opens HistoryActivity. screenshots saves the
 * root view as a PNG under the name ShareDialog later sends. sdf is assigned only in setGoalSleep,
 * and the confirm branch of onClick parses with it, so setGoalSleep must run first.
 */
package com.lenovo.bracelet.home;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.fragment.HistoryActivity;
import com.lenovo.bracelet.fragment.HistoryFragment;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.SleepChartData;
import com.lenovo.bracelet.home.view.SleepView;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public class SleepFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "SleepFragment";
	private View rootView;

	private LinearLayout mBottom;
	private TextView mTimeCount;
	private TextView mGoalTime;
	private SleepView mSleepView;
	SimpleDateFormat sdf;
	/**
	 * Shared scratch map for getTimeStr, cleared on every call; LinkedHashMap keeps insertion
	 * order, so the hour entry always comes before the minute entry.
	 */
	private LinkedHashMap<String, String> changTextViewSpan = new LinkedHashMap<String, String>();

	private MainActivity mActivity;// 上下文activity

	private Dialog mDialog;
	private EditText mInputHourValue;
	private EditText mInputMinuteValue;
	private TextView deep;
	private TextView light;
	private TextView awake;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no live fragment exists.
	 */
	public static SleepFragment instance;
	private TextView mSleepResult;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the hosting activity must be a MainActivity, otherwise ClassCastException
		// is thrown here.
		this.mActivity = (MainActivity) activity;
	}

	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sleep2, container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	public void initData() {
		// While a history sync is running, the views keep whatever initView or an earlier call
		// left in them.
		if (HistoryFragment.isSyncHistory) {
			L.w(TAG, "isSyncHistory initData cancel");
			return;
		}
		// 86400000 ms is 24 hours, so the tag looked up is yesterday's day tag.
		long yesTodayStart = System.currentTimeMillis() - 86400000L;

		SleepChartData dayValue = BrandDB.getInstance(VBApp.appContext).querySleepDayValueByTag(TimeTools.getDayTag(yesTodayStart));
		if (dayValue != null) {
			L.i(TAG, "dayValue = " + dayValue);
			mBottom.setVisibility(View.VISIBLE);
			// Each count is multiplied by 3 to give minutes, since the result is split into hours
			// by /60 and minutes by %60. For example, 50+80+20 = 150 counts gives 450, shown as 7
			// hours 30 minutes.
			int timeCount = (dayValue.getDeepValue() + dayValue.getLightValue() + dayValue.getAwakeValue()) * 3;//得到总睡眠时间

			String tempHour = timeCount / 60 + "";//得到总的小时时间
			String tempMin;
			// Pads minutes to two digits, e.g. 5 becomes "05".
			if (timeCount % 60 < 10) {//得到分钟的时间
				tempMin = "0" + timeCount % 60;
			} else {
				tempMin = (timeCount % 60) + "";
			}
			String tempTotalSleepTime = tempHour + getString(R.string.hour) + tempMin + getString(R.string.minute);//要显示的字符串
			Spannable sleepTotal = new SpannableString(tempTotalSleepTime);//重新规划格式显示
			// Four spans, in string order: hour digits at full size, the hour unit at 0.4, minute
			// digits at full size, the minute unit at 0.4. Offsets come from the lengths of the
			// growing prefix, so they follow whatever the localized unit strings are.
			sleepTotal.setSpan(new RelativeSizeSpan(1.0f), 0, tempHour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sleepTotal.setSpan(new RelativeSizeSpan(0.4f), tempHour.length(), (tempHour + getString(R.string.hour)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sleepTotal.setSpan(new RelativeSizeSpan(1.0f), (tempHour + getString(R.string.hour)).length(), (tempHour + getString(R.string.hour) + tempMin).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sleepTotal.setSpan(new RelativeSizeSpan(0.4f), (tempHour + getString(R.string.hour) + tempMin).length(), tempTotalSleepTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTimeCount.setText(sleepTotal);

			setSleepValue((dayValue.getDeepValue() + dayValue.getLightValue() + dayValue.getAwakeValue()) * 3);
			// The rating compares the raw deep count, not minutes: 60 or more is good, 20 or less
			// is bad, anything between is ok.
			if (dayValue.getDeepValue() >= 60) {
				mSleepResult.setText(getString(R.string.good_sleep_result));//最好
			} else if (dayValue.getDeepValue() <= 20) {
				mSleepResult.setText(getString(R.string.bad_sleep_result));//较差
			} else {
				mSleepResult.setText(getString(R.string.ok_sleep_result));//一般
			}
			// Each stage is converted to minutes the same way, ×3, before getTimeStr splits it.
			deep.setText(getTimeStr(dayValue.getDeepValue() * 3));
			light.setText(getTimeStr(dayValue.getLightValue() * 3));
			awake.setText(getTimeStr(dayValue.getAwakeValue() * 3));
		} else {
			L.i(TAG, "dayValue is null .");
			mSleepResult.setText("  ");
			// With no record, the text is "0" + hour + "00" + minute; the span offsets are the
			// same fixed lengths: 1 digit, the hour unit, 2 digits, then the minute unit.
			String timeStr = "0" + getString(R.string.hour) + "00" + getString(R.string.minute);
			Spannable sp = new SpannableString(timeStr);
			sp.setSpan(new RelativeSizeSpan(1.0f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(0.4f), 1, getString(R.string.hour).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(1.0f), getString(R.string.hour).length() + 1, getString(R.string.hour).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new RelativeSizeSpan(0.4f), getString(R.string.hour).length() + 3, getString(R.string.hour).length() + 3 + getString(R.string.minute).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTimeCount.setText(sp);
			setSleepValue(0);
			deep.setText(getTimeStr(0));
			light.setText(getTimeStr(0));
			awake.setText(getTimeStr(0));
		}
	}

	/**
	 * @param min 分钟数
	 * @return hour小时 + getString(R.string.hour) + min分钟 +
	 *         getString(R.string.minute)
	 */
	private String getTimeStringByMin(int min) {

		// Minutes are not padded, e.g. 125 gives "2" + hour + "5" + minute.
		return (min / 60) + getString(R.string.hour) + min % 60 + getString(R.string.minute);
	}

	private Spannable getTimeStr(int data) {
		// Under 60 only a minute entry is added; otherwise hours are added, plus minutes only when
		// they are nonzero. For example, 45 gives 45 minutes, 90 gives 1 hour 30 minutes, and 120
		// gives just 2 hours.
		if (data < 60) {
			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.minute), String.valueOf(data));
			return Tools.changeDataTextView(changTextViewSpan);
		} else {
			changTextViewSpan.clear();
			changTextViewSpan.put(getString(R.string.hour), String.valueOf(data / 60));
			if ((data % 60) != 0) {
				changTextViewSpan.put(getString(R.string.minute), String.valueOf(data % 60));
			}
			return Tools.changeDataTextView(changTextViewSpan);
		}
	}

	/**
	 * 初始化View控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSleepView = (SleepView) v.findViewById(R.id.circle_view);

		mTimeCount = (TextView) v.findViewById(R.id.time_count);
		mGoalTime = (TextView) v.findViewById(R.id.goal_time);
		// The goal text starts hidden; nothing in this class makes it visible again.
		mGoalTime.setVisibility(View.INVISIBLE);
		mTimeCount.setOnClickListener(this);

		mSleepResult = (TextView) v.findViewById(R.id.sleep_result);
		mSleepResult.setText("  ");
		mBottom = (LinearLayout) v.findViewById(R.id.bottom);
		deep = (TextView) v.findViewById(R.id.sleep_mode_shen);
		light = (TextView) v.findViewById(R.id.sleep_mode_qian);
		awake = (TextView) v.findViewById(R.id.sleep_mode_qing);

		// 添加底部小圆点
		LinearLayout mViewGroup = (LinearLayout) v.findViewById(R.id.point_group);
		// Two page-indicator dots; the one at index 1 gets the selected image.
		int mSleepLength = 2;
		ImageView[] mImageViews = new ImageView[mSleepLength];
		for (int i = 0; i < mSleepLength; i++) {
			ImageView imageView = new ImageView(mActivity);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			imageView.setPadding(10, 0, 10, 0);
			imageView.setMaxWidth(50);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(lp);
			mImageViews[i] = imageView;
			if (i == 1) {
				mImageViews[i].setImageResource(R.drawable.guide_selected);
			} else {
				mImageViews[i].setImageResource(R.drawable.guide_unselected);
			}
			mViewGroup.addView(imageView);
		}
	}

	public void setSleepValue(int timeCount) {
		L.i(TAG, "timeCount = " + timeCount);
		// Integer arithmetic runs before the float conversion, mapping 720 minutes to 270 degrees
		// with truncation: 450 gives 121500/720 = 168, not 168.75.
		float angle = (timeCount * 270 / 720);
		mSleepView.angle = angle;
	}

	/**
	 * 设置目标睡眠时长
	 */
	private void setGoalSleep() {
		String lang = this.getActivity().getResources().getConfiguration().locale.getLanguage();

		// This is the only place sdf is assigned; the confirm branch of onClick uses the same
		// pattern to parse the value it builds.
		sdf = new SimpleDateFormat("HH时mm分", Locale.getDefault());

		String timeStart = UserData.getUserDataSp(mActivity).getString(UserFiled.timeSleepStart, null);
		String timeStop = UserData.getUserDataSp(mActivity).getString(UserFiled.timeSleepEnd, null);
		// With either preference missing, only Chinese locales get the default text of 8 hours;
		// other locales leave mGoalTime unchanged.
		if (timeStart == null | timeStop == null) {
			if (lang.equals("zh")) {
				mGoalTime.setText(this.getActivity().getResources().getString(R.string.sleep_goal_value).replace("[TIME]", 8 + getString(R.string.hour)));
			}
			return;
		}

		long startDateTime = Long.parseLong(timeStart);
		long timeS1 = Long.parseLong(timeStop);
		long time;
		// An end earlier than the start wraps past midnight: start 79200000 (22:00) and end
		// 21600000 (06:00) give 86400000 − 79200000 + 21600000 = 28800000, i.e. 8 hours.
		if (startDateTime > timeS1) {
			time = (1000 * 60 * 60 * 24) - startDateTime + timeS1;
		} else {
			time = (timeS1 - startDateTime);
		}
		L.i("sfg", "time = " + time);

		// An exact number of hours is shown as that count plus the hour unit, again only for
		// Chinese locales.
		if (time % (1000 * 60 * 60) == 0) {
			if (lang.equals("zh")) {
				mGoalTime.setText(this.getActivity().getResources().getString(R.string.sleep_goal_value).replace("[TIME]", (time / (1000 * 60 * 60)) + getString(R.string.hour)));
			}
		} else {
			String fomatTime = sdf.format(time);
			L.i("sfg", "format = " + fomatTime);

			// Drops one leading zero, e.g. "07时30分" becomes "7时30分".
			if (fomatTime.startsWith("0")) {
				fomatTime = fomatTime.substring(1, fomatTime.length());
			}

			mGoalTime.setText(this.getActivity().getResources().getString(R.string.sleep_goal_value).replace("[TIME]", fomatTime));

			// Other locales then overwrite the text with the bare formatted value, with 时 and 分
			// swapped for h and m.
			if (!lang.equals("zh")) {
				mGoalTime.setText(fomatTime.replace("时", "h").replace("分", "m"));
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_count:
			Intent intent = new Intent(mActivity, HistoryActivity.class);
			startActivity(intent);
			break;

		case R.id.cancel:
			mDialog.cancel();
			break;
		case R.id.confirm:
			String tempHour = mInputHourValue.getText().toString();
			String tempMin = mInputMinuteValue.getText().toString();
			// An empty field falls back to its hint text, so the hint must itself be a number.
			if (TextUtils.isEmpty(tempHour)) {
				tempHour = mInputHourValue.getHint().toString();
			}
			if (TextUtils.isEmpty(tempMin)) {
				tempMin = mInputMinuteValue.getHint().toString();
			}
			// Only minutes are range-checked; on a value over 59 the method returns with the
			// dialog still open. Hours are not checked.
			if (Integer.valueOf(tempMin) > 59) {
				com.lenovo.bracelet.utils.T.show(getActivity(), "请输入0~~60之间的数字");
				return;
			}
			String newGoalSleep = tempHour + "时" + tempMin + "分";
			try {
				// The goal is stored as the millisecond value sdf.parse gives for the built
				// string; a ParseException is printed and the text below is still updated.
				UserData.put(mActivity, UserFiled.goal_sleep, "" + sdf.parse(newGoalSleep).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mSleepView.setClickable(false);
			mGoalTime.setText(newGoalSleep);
			mDialog.cancel();
			break;
		}
	}


	public void screenshots(long picTime) {
		L.Note(TAG, "screenshots");
		// Discarding the old cache first forces the rebuild below to capture the current view
		// state.
		rootView.destroyDrawingCache();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache(true);
		Bitmap bmp = rootView.getDrawingCache(true);//获得截图
		// Copies the cached bitmap so the saved image does not depend on the view's drawing cache.
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());//复制图片
		try {
			// 检测目录
			File path = new File(BraceletUtils.PIC_DIR);
			if (!path.exists()) {
				path.mkdirs();
			}

			// The name PIC_DIR/picTime.png is the same path ShareDialog builds from picName, so
			// both must use the same value.
			final String filepath = BraceletUtils.PIC_DIR + "/" + picTime + ".png";
			File file = new File(filepath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				L.d("bracelet", "截图成功");
				VBApp.scannerPath(file.getParent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
