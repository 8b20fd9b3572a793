/*
 * An Android screen that edits one stored alarm whose values arrive as intent extras. The time
 * picker and three dialogs (label, repeat days, snooze interval) update local fields, and each
 * setter sets or clears a bit in primaryClock's status mask by comparing the new value with the
 * one received. The back key and the left button both call saveAlarmInfo. It closes at once when
 * nothing changed; otherwise it asks to save and, on confirm, rewrites the stored alarm list
 * through UserData and sends it with MessageUtils over BleService. Day masks use bit i for day i,
 * counting from Sunday as 0.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.bean.AlarmClock;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.setting.alarm.AlarmHelper;
import com.lenovo.bracelet.setting.alarm.ObjectPool;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener so that one onClick handles the three setting rows and the left
 * button.
 */
public class EditAlarmClockActivity extends Activity implements
		View.OnClickListener {

	protected static final String TAG = "EditAlarmClockActivity";

	/**
	 * Holds the values received in the intent as the baseline for change detection; its
	 * clock_status starts at 0 and gathers the change bits, and this object is not itself sent.
	 */
	private AlarmClock primaryClock;
	/**
	 * Hour and minute of the received time, compared again in onTimeChanged and in saveAlarmInfo.
	 */
	private int mPrimaryHourOfDay;
	private int mPrimaryMinute;

	private RelativeLayout mSetLabel;
	private RelativeLayout mSetRepeate;
	private RelativeLayout mSetRingAgainInterval;

	private TimePicker mTimePicker;
	private TextView mLabelContent;
	private TextView mRepeateContent;
	private TextView mRingAgainIntervalContent;

	private EditText mEditTextForLabel;

	/**
	 * Short day names used by getWeekRepeat for the summary text, with index 0 as Sunday.
	 */
	private String _week[];

	/**
	 * Full day names for the repeat dialog's checklist, in the same order as _week and the week
	 * bits.
	 */
	private String[] week = new String[7];
	private String[] mIntervals;

	private String mLabel;
	/**
	 * mWeek is the committed repeat mask; mPendingWeek is a working copy that the checkboxes edit
	 * and that is copied back only on confirm, so Cancel discards the edits.
	 */
	private int mWeek;
	private int mPendingWeek;
	private String mLenovoId;
	private int mClockStatus;
	private int mSnoozeInterval;

	private Long mTimeClock;
	/**
	 * Index of this alarm, used as the position in the stored alarm list and as the number in its
	 * default label.
	 */
	private int mAcid;

	/**
	 * Reused by the save path to build the alarm time on today's date.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private ImageView mLeftBt;
	private TextView mLeftTitle;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The two version checks pair up: on KitKat or later the window draws under a translucent
		// status bar and the layout keeps its status_bar view; below that the view is removed.
		if (BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.edit_alarm_clock_activity);

		if (!BuildUtils.isKitKatOrHigher) {
			findViewById(R.id.status_bar).setVisibility(View.GONE);
		}
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// Replaces the shared helper with one bound to this activity; the save path uses it for
		// alarms that do not repeat.
		ObjectPool.mAlarmHelper = new AlarmHelper(this);

		// init must run first because initData writes to the views that init looks up.
		init();
		initData();
	}

	private void init() {
		mSetLabel = (RelativeLayout) findViewById(R.id.setLabel);
		mSetRepeate = (RelativeLayout) findViewById(R.id.setRepeate);
		mSetRingAgainInterval = (RelativeLayout) findViewById(R.id.setRingAgainInterval);
		mLeftBt = (ImageView) findViewById(R.id.left_bt);
		mLeftTitle = (TextView) findViewById(R.id.left_title);

		week[0] = getResources().getString(R.string.sunday);
		week[1] = getResources().getString(R.string.monday);
		week[2] = getResources().getString(R.string.tuesday);
		week[3] = getResources().getString(R.string.wednesday);
		week[4] = getResources().getString(R.string.thursday);
		week[5] = getResources().getString(R.string.friday);
		week[6] = getResources().getString(R.string.saturday);

		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		mLabelContent = (TextView) findViewById(R.id.label_content);
		mRepeateContent = (TextView) findViewById(R.id.repeate_content);
		mRingAgainIntervalContent = (TextView) findViewById(R.id.ring_again_interval_content);

		_week = new String[7];
		_week[0] = getResources().getString(R.string.sun);
		_week[1] = getResources().getString(R.string.mon);
		_week[2] = getResources().getString(R.string.tue);
		_week[3] = getResources().getString(R.string.wed);
		_week[4] = getResources().getString(R.string.thu);
		_week[5] = getResources().getString(R.string.fri);
		_week[6] = getResources().getString(R.string.sat);

		mSetLabel.setOnClickListener(this);
		mSetRepeate.setOnClickListener(this);
		mSetRingAgainInterval.setOnClickListener(this);
		mLeftBt.setOnClickListener(this);

		mLeftTitle.setText(R.string.edit_alarm_clock);
		mLeftTitle.setVisibility(View.VISIBLE);
		
		// clock_status bits: 0 = time, 1 = label, 2 = week, 3 = snooze interval changed
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				L.i(TAG, "onTimeChanged : hourOfDay = " + hourOfDay + ", minute = " + minute);
				// The bit is cleared again when the picker returns to the received time, so moving
				// away and back counts as no change.
				if (mPrimaryHourOfDay != hourOfDay || mPrimaryMinute != minute) {
					primaryClock.setClock_status(primaryClock.getClock_status() | (int) Math.pow(2, 0));
				} else {
					// 255 - 1 = 254 clears bit 0 and keeps bits 1 to 7; the other setters use the
					// same pattern with 2, 4 and 8.
					primaryClock.setClock_status(primaryClock.getClock_status() & (255 - ((int) Math.pow(2, 0))));
				}
			}
		});			
	}

	private void initData() {
		primaryClock = new AlarmClock();
		
		Intent intent = getIntent();
		mAcid = intent.getIntExtra("acid", 24);
		primaryClock.setAcId(mAcid);
		mLenovoId = intent.getStringExtra("lenovoId");
		mTimeClock = intent.getLongExtra("time_clock", 0);
		primaryClock.setTime_clock(mTimeClock);
		mLabel = intent.getStringExtra("label");
		primaryClock.setLabel(mLabel);
		mWeek = intent.getIntExtra("week", 0);
		primaryClock.setWeek(mWeek);
		mSnoozeInterval = intent.getIntExtra("snooze_interval", 5);
		primaryClock.setSnooze_interval(mSnoozeInterval);
		mClockStatus = intent.getIntExtra("clock_status", 0);
		// The status starts at 0 whatever the clock_status extra holds, so only edits made on this
		// screen mark the clock as changed.
		primaryClock.setClock_status(0);

		// Choices go up in steps of 5, so an interval's index is value / 5 - 1; the interval
		// dialog relies on this to preselect its item.
		mIntervals = new String[] { "5", "10", "15", "20", "25" };

		// The deprecated Date getters read the hour and minute in the device's default time zone.
		Date date = new Date(mTimeClock);
		mPrimaryHourOfDay = date.getHours();
		mPrimaryMinute = date.getMinutes();
		mTimePicker.setCurrentHour(date.getHours());
		mTimePicker.setCurrentMinute(date.getMinutes());
		// Only the display is cut to 20 characters plus an ellipsis; mLabel keeps the full text.
		mLabelContent.setText(mLabel.length() > 20 ? mLabel.substring(0, 20)
				+ "..." : mLabel);
		mRepeateContent.setText(getWeekRepeat(mWeek));
		mRingAgainIntervalContent.setText(getResources().getString(
				R.string.interval)
				+ mSnoozeInterval
				+ getResources().getString(R.string.minute));

	}

	/**
	 * Turns a day mask into checkbox states; for example, 65 (binary 1000001) sets indices 0 and
	 * 6, Sunday and Saturday.
	 */
	private boolean[] getWeekChecked(int week) {
		boolean checked[] = new boolean[7];
		for (int i = 0; i < 7; i++) {
			if (((int) Math.pow(2, i) & week) != 0) {
				checked[i] = true;
			}
		}
		return checked;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_bt:
			this.saveAlarmInfo();
			break;
		case R.id.setLabel:

			// A fresh EditText is built each time so the dialog opens with the current label;
			// input is capped at 25 characters, while the row shows at most 20.
			mEditTextForLabel = new EditText(this);
			mEditTextForLabel.setText(mLabel);
			mEditTextForLabel.setSingleLine();
			mEditTextForLabel.setSelection(mLabel.length());
			mEditTextForLabel.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
					25) });
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.label))
					.setView(mEditTextForLabel)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// All whitespace is removed, so "Wake up" is stored as
									// "Wakeup".
									String change = replaceBlank(mEditTextForLabel.getText().toString());
									if (change.length() > 20) {
										mLabelContent.setText(change.substring(
												0, 20)
												+ "...");
									} else {
										mLabelContent.setText(change);
									}
									mLabel = change;
									
									// Compared with the received label, not the previous edit, so
									// typing back the original label clears the bit.
									if (!mLabel.equals(primaryClock.getLabel())) {
										primaryClock.setClock_status(primaryClock.getClock_status() | (int) Math.pow(2, 1));
									} else {
										primaryClock.setClock_status(primaryClock.getClock_status() & (255 - ((int) Math.pow(2, 1))));
									}
								}
							}).setNegativeButton(R.string.cancel, null)
					.show();

			break;
		case R.id.setRepeate:
			// Start the working mask from the committed one.
			mPendingWeek = mWeek;
			new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.repeate))
					.setMultiChoiceItems(week, getWeekChecked(mWeek),
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									if (isChecked) {
										// Example: with mPendingWeek 2 (Monday), checking which =
										// 3 (Wednesday) gives 2 | 8 = 10; unchecking Monday then
										// gives 10 & 253 = 8.
										mPendingWeek = mPendingWeek
												| (int) Math.pow(2, which);
									} else {
										mPendingWeek = mPendingWeek
												& (255 - (int) Math
														.pow(2, which));
									}
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mWeek = mPendingWeek;
									String repeate = getWeekRepeat(mWeek);
									mRepeateContent.setText(repeate);
									
									if (mWeek != primaryClock.getWeek()) {
										primaryClock.setClock_status(primaryClock.getClock_status() | (int) Math.pow(2, 2));
									} else {
										primaryClock.setClock_status(primaryClock.getClock_status() & (255 - ((int) Math.pow(2, 2))));
									}
								}
							}).setNegativeButton(R.string.cancel, null)
					.show();
			break;
		case R.id.setRingAgainInterval:
			// Preselects index mSnoozeInterval / 5 - 1; for 10 minutes that is 1, the "10" item.
			new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.set_ring_again_interval))
					.setSingleChoiceItems(mIntervals,
							(mSnoozeInterval / 5 - 1),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking an item commits it and closes the dialog, so this
									// dialog has no confirm step.
									mSnoozeInterval = Integer
											.parseInt(mIntervals[which]);
									mRingAgainIntervalContent
											.setText(getResources().getString(
													R.string.interval)
													+ mSnoozeInterval
													+ getResources().getString(
															R.string.minute));
									if (mSnoozeInterval != primaryClock.getSnooze_interval()) {
										primaryClock.setClock_status(primaryClock.getClock_status() | (int) Math.pow(2, 3));
									} else {
										primaryClock.setClock_status(primaryClock.getClock_status() & (255 - ((int) Math.pow(2, 3))));
									}
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Masks 0, 65 (Sunday + Saturday), 62 (2 + 4 + 8 + 16 + 32, Monday to Friday) and 127 get
	 * named strings; any other mask lists short names joined by commas, e.g. 10 gives Monday and
	 * Wednesday.
	 */
	private String getWeekRepeat(int week) {
		String repeat = "";

		if (week == 0) {
			repeat = getResources().getString(R.string.once);
		} else if (week == 65) {
			repeat = getResources().getString(R.string.weekend);
		} else if (week == 62) {
			repeat = getResources().getString(R.string.weekdays);
		} else if (week == 127) {
			repeat = getResources().getString(R.string.everday);
		} else {
			for (int i = 0; i < 7; i++) {
				if ((((int) Math.pow(2, i) & week)) != 0) {
					repeat += _week[i] + ",";
				}
			}
			// Drops the trailing comma left by the loop.
			repeat = repeat.substring(0, repeat.length() - 1);
		}
		return repeat;
	}

	/**
	 * Counts days from today to the first day whose bit is set, moving forward and wrapping after
	 * Saturday. For example, on a Thursday (4) with mask 2 (Monday) it steps Thu, Fri, Sat, Sun,
	 * Mon and returns 4. A zero flag or a set bit for today gives 0. The only caller passes mWeek,
	 * the same mask the loop tests.
	 */
	private int computeDayToNextSnooze(int weekFlag) {
		int dayDiff = 0;

		if (weekFlag == 0) {
			return dayDiff;
		}

		int curWeekDay = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 lines it up with bit 0.
		curWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

		for (dayDiff = 0; dayDiff < 7; dayDiff++) {
			if ((mWeek & (int) Math.pow(2, curWeekDay)) != 0) {
				return dayDiff;
			}
			curWeekDay++;
			if (curWeekDay == 7) {
				curWeekDay = 0;
			}
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the screen closes only through the paths in saveAlarmInfo.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.saveAlarmInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void saveAlarmInfo() {
		// Clearing focus lets a value still being typed into the picker be taken in before the
		// hour and minute are read.
		mTimePicker.clearFocus();
		L.i(TAG, "mTimePicker.getCurrentHour() = " + mTimePicker.getCurrentHour() + ", mTimePicker.getCurrentMinute() " + mTimePicker.getCurrentMinute());
		// Closes without asking only when no change bit is set and the picker still shows the
		// received time.
		if (primaryClock.getClock_status() == 0
				&& mTimePicker.getCurrentHour().intValue() == mPrimaryHourOfDay
				&& mTimePicker.getCurrentMinute().intValue() == mPrimaryMinute) {
			finish();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.save_change));
			dialog.setMessage(getResources().getString(
					R.string.sure_to_save_change));
			// The dialog cannot be dismissed, so one of its two buttons must be pressed, and both
			// of them finish the screen.
			dialog.setCancelable(false);
			dialog.setPositiveButton(
					getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The alarm time is placed on today's date with seconds and
							// milliseconds zeroed, so a time earlier than now falls in the past.
							mCalendar.setTimeInMillis(System
									.currentTimeMillis());
							mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker
									.getCurrentHour().intValue());
							mCalendar.set(Calendar.MINUTE, mTimePicker
									.getCurrentMinute().intValue());
							mCalendar.set(Calendar.SECOND, 0);
							mCalendar.set(Calendar.MILLISECOND, 0);
							mTimeClock = mCalendar.getTimeInMillis();
	
							AlarmClock updateData = new AlarmClock();
	
							updateData.setAcId(mAcid);
							updateData.setLenovoId(mLenovoId);
							updateData.setTime_clock(mTimeClock);
							updateData.setWeek(mWeek);						
							// A label equal to the default name (vb_alarm followed by mAcid + 1)
							// is stored as an empty string.
							updateData.setLabel((mLabel.equals(getString(R.string.vb_alarm) + (mAcid + 1))) ? "" : mLabel);
							updateData.setSnooze_interval(mSnoozeInterval);
							updateData.setClock_status(1);
	
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							// Reads the stored list, replaces the entry at mAcid and writes the
							// list back, so mAcid must be a valid index into that list.
							ArrayList<AlarmInfo> alramInfos = (ArrayList<AlarmInfo>) UserData.getAlarmsFromSP(EditAlarmClockActivity.this);
							alramInfos.set(mAcid, new AlarmInfo(1, (mLabel.equals(getString(R.string.vb_alarm) + (mAcid + 1))) ? "" : mLabel, sdf.format(new Date(mTimeClock)), updateData.getDaysOfWeek(), mSnoozeInterval));
							UserData.noteAlarms(EditAlarmClockActivity.this, alramInfos);
							// Only an alarm with no repeat days is scheduled through the helper
							// here.
							if (mWeek == 0) {
								ObjectPool.mAlarmHelper.openAlarm(mAcid,mCalendar);
							}
	
							if (gson == null) {
								gson = new Gson();
							}
	
							// This JSON only goes to L.i below; what is sent is built separately.
							String alarmClockJson = gson.toJson(updateData, AlarmClock.class);
	
							// Sends the whole list read back from storage after noteAlarms, not
							// just updateData.
							MessageUtils.sendAlarmClock(BleService.getVBManager(), UserData.transAlarmsFromSP(EditAlarmClockActivity.this));
	
							L.i(TAG, alarmClockJson);
	
							// Example: an alarm at 07:30 set at 21:45 with no repeat days gives
							// day 0, hour 7 - 21 = -14 and minute 30 - 45 = -15. The minute
							// becomes 45 and the hour -15, then the hour becomes 9 and day -1,
							// which is clamped to 0. The result is 0 days 9 hours 45 minutes.
							int day = computeDayToNextSnooze(mWeek);
							int hour = (new Date(mTimeClock)).getHours()
									- (new Date(System.currentTimeMillis())).getHours();
							int minute = (new Date(mTimeClock)).getMinutes()
									- (new Date(System.currentTimeMillis())).getMinutes();
	
							if (minute < 0) {
								minute += 60;
								hour--;
							}
	
							if (hour < 0) {
								hour += 24;
								day--;
								if (minute < 0) {
									hour--;
								}
							}
	
							if (day < 0) {
								day = 0;
							}
	
							Toast.makeText(
									EditAlarmClockActivity.this,
									getResources()
											.getString(R.string.remind_part1)
											+ " "
											+ day
											+ " "
											+ getResources().getString(
													R.string.day)
											+ " "
											+ hour
											+ " "
											+ getResources().getString(
													R.string.hour)
											+ " "
											+ minute
											+ " "
											+ getResources().getString(
													R.string.minute)
											+ getResources().getString(
													R.string.remind_part2),
									Toast.LENGTH_SHORT).show();
	
							finish();
						}
					});
	
			dialog.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
	
			dialog.show();
		}
	}

	/**
	 * Returns the string with every whitespace character removed, and an empty string for null.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The pattern covers spaces, tabs and line breaks, so " a b\n" becomes "ab".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

}
