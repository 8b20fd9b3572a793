/*
 * Shows the bracelet's stored alarms as a list: each row gives a 12-hour time with an AM/PM
 * marker, a label, the repeat days and an on/off switch. onResume reloads the alarms from UserData
 * into alarmClockList and refreshes AlarmClockAdapter, so the list shows changes made in
 * EditAlarmClockActivity. Tapping a row or flipping a switch first checks the bracelet connection.
 * A row tap passes that alarm's fields to the editor. A switch change updates the stored status,
 * shows a countdown toast when enabling, and sends the full alarm list to the bracelet through
 * MessageUtils.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.bean.AlarmClock;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.T;
import com.lenovo.vb10sdk.connection.XwConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmClockActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows shown by the adapter. initData replaces the whole list, and the switch listener uses
	 * the same row position to index the stored AlarmInfo list.
	 */
	private List<AlarmClock> alarmClockList = new ArrayList<AlarmClock>();
	private AlarmClockAdapter acAdapter;
	private ListView listView;
	private ImageView mBackBtn;
	private TextView mLeftTitle;
	private final String TAG = "AlarmClockActivity";

	/**
	 * One listener is shared by every row's switch; it finds its row through the position stored
	 * in the switch's tag.
	 */
	private MySwitchListener listener;

	public static final int AM = 0;
	public static final int PM = 1;
	public static final int HOUR_INDEX = 0;
	public static final int MINUTE_INDEX = 1;
	public static final int AMPM_INDEX = 2;
	public static final int ENABLE_PICKER_INDEX = 3;
	private static final int PULSE_ANIMATOR_DELAY = 300;

	/**
	 * Localized day names, with index 0 for Sunday through 6 for Saturday; bit i of an alarm's
	 * week mask selects _week[i].
	 */
	private String[] _week;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.set_alarm_clock_activity);

		if (!BuildUtils.isKitKatOrHigher) {
			findViewById(R.id.status_bar).setVisibility(View.GONE);
		}

		// The adapter starts on the empty list; the alarms are loaded in onResume, which runs
		// after onCreate.
		acAdapter = new AlarmClockAdapter();
		listView = (ListView) findViewById(R.id.alarmClock_list);
		mLeftTitle = (TextView)findViewById(R.id.left_title);
		mBackBtn = (ImageView)findViewById(R.id.left_bt);
		listView.setAdapter(acAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 3 = connected state of the bracelet
				if(XwConnection.getConnectionState() != 3) {
					T.show(getApplicationContext(), getString(R.string.canntot_edit_alarm));
					return;
				}
				AlarmClock alarmClock = alarmClockList.get(position);
				Intent intent = new Intent(AlarmClockActivity.this, EditAlarmClockActivity.class);
				intent.putExtra("acid", alarmClock.getAcId());
				intent.putExtra("time_clock", alarmClock.getTime_clock());
				// An empty label is replaced with the default alarm name plus the 1-based row
				// number, so the third row gets that name followed by 3, matching what the row
				// displays.
				intent.putExtra("label", alarmClock.getLabel().length() == 0 ?getString(R.string.vb_alarm) + (position + 1) : alarmClock.getLabel());
				intent.putExtra("week", alarmClock.getWeek());
				intent.putExtra("snooze_interval", alarmClock.getSnooze_interval());
				intent.putExtra("clock_status", alarmClock.getClock_status());
				startActivity(intent);
			}
		});
		mLeftTitle.setVisibility(View.VISIBLE);
		mLeftTitle.setText(R.string.bracelet_alarm_Clock);
		mBackBtn.setOnClickListener(this);
		_week = new String[7];
		_week[0] = getResources().getString(R.string.sun);
		_week[1] = getResources().getString(R.string.mon);
		_week[2] = getResources().getString(R.string.tue);
		_week[3] = getResources().getString(R.string.wed);
		_week[4] = getResources().getString(R.string.thu);
		_week[5] = getResources().getString(R.string.fri);
		_week[6] = getResources().getString(R.string.sat);

	}

	private void initData() {
		// This swaps the list reference rather than editing the list, so the adapter must be
		// notified afterwards, as onResume does.
		alarmClockList = UserData.transAlarmsFromSP(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_bt:
			finish();
			break;
		default:
			break;
		}

	}

	class AlarmClockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alarmClockList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AlarmClock alarmClock = alarmClockList.get(position);
			View view;
			ViewHolder viewHolder;
			// A recycled convertView keeps its ViewHolder in the tag, so the child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				view = LayoutInflater.from(AlarmClockActivity.this).inflate(R.layout.alarm_clock_item, null);
				viewHolder = new ViewHolder();
				viewHolder.time_clock = (TextView) view.findViewById(R.id.clock);
				viewHolder.weak = (TextView) view.findViewById(R.id.cycle);
				viewHolder.label = (TextView) view.findViewById(R.id.label);
				viewHolder.ampm = (TextView) view.findViewById(R.id.ampm);
				viewHolder.clock_status = (Switch) view.findViewById(R.id.isSwitchOn);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// time_clock is epoch milliseconds; only its hour and minute in the default time zone
			// are shown, in 12-hour form, with the AM/PM suffix set below.
			viewHolder.time_clock.setText(new SimpleDateFormat("hh:mm").format(new Date(alarmClock.getTime_clock())));
			GregorianCalendar ca =new GregorianCalendar();
			ca.setTimeInMillis(alarmClock.getTime_clock());
			if(ca.get(GregorianCalendar.AM_PM) == 0){
				viewHolder.ampm.setText(getResources().getString(R.string.am));
			}else if(ca.get(GregorianCalendar.AM_PM) == 1){
				viewHolder.ampm.setText(getResources().getString(R.string.pm));
			}
			// Empty labels fall back to the default name with the 1-based row number; labels
			// longer than 10 characters are cut to their first 10 followed by three dots.
			if (alarmClock.getLabel().length() == 0 || alarmClock.getLabel() == null) {
				viewHolder.label.setText(getString(R.string.vb_alarm) + (position + 1));
			} else if(alarmClock.getLabel().length()> 10){
				
				viewHolder.label.setText(alarmClock.getLabel().substring(0, 10) + "...");
			} else{
				viewHolder.label.setText(alarmClock.getLabel());
			}

			int mWeek = alarmClock.getWeek();

			viewHolder.weak.setText(getWeekRepeat(mWeek));

			// The listener is detached before setChecked so that binding a row does not fire
			// onCheckedChanged and resend the alarms to the bracelet.
			viewHolder.clock_status.setOnCheckedChangeListener(null);

			// Status 0 means off and 1 means on.
			if (alarmClock.getClock_status() == 0) {
				viewHolder.clock_status.setChecked(false);
			} else if (alarmClock.getClock_status() == 1) {
				viewHolder.clock_status.setChecked(true);

			}
			if (listener == null) {
				listener = new MySwitchListener(AlarmClockActivity.this);
			}
			viewHolder.clock_status.setOnCheckedChangeListener(listener);
			// The tag is set on every bind because a recycled switch may now belong to a different
			// row.
			viewHolder.clock_status.setTag(position);
			return view;
		}

		class ViewHolder {
			TextView time_clock;
			TextView weak;
			TextView label;
			TextView ampm;
			Switch clock_status;

		}
	}

	/**
	 * 将 week 转换为 文字描述
	 */
	private String getWeekRepeat(int mWeek) {
		// Builds the repeat text from a 7-bit mask where bit i is _week[i]. 0 means a one-off
		// alarm, 65 (bits 0 and 6) is Sunday plus Saturday, 62 (bits 1 to 5) is Monday to Friday
		// and 127 is every day.
		String outWeek = "";
		if (mWeek == 0) {
			outWeek = getResources().getString(R.string.once);
		} else if (mWeek == 65) {
			outWeek = getResources().getString(R.string.weekend);
		} else if (mWeek == 62) {
			outWeek = getResources().getString(R.string.weekdays);
		} else if (mWeek == 127) {
			outWeek = getResources().getString(R.string.everday);
		} else {
			// Any other mask lists the set days in Sunday-first order, separated by commas. For
			// example, 10 (bits 1 and 3) gives Mon,Wed once the trailing comma is dropped.
			for (int i = 0; i < 7; i++) {
				int j = (int) Math.pow(2, i);
				if ((j & mWeek) != 0)
					outWeek += _week[i]+",";
			}
			
			 outWeek = outWeek.substring(0,outWeek.length()-1);

		}
		return outWeek;
	}


	@Override
	protected void onResume() {
		// Reloading here picks up alarms changed in EditAlarmClockActivity when the user comes
		// back to this screen.
		initData();
		acAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Switch的监听
	 */
	class MySwitchListener implements CompoundButton.OnCheckedChangeListener {
		private Context mContext;
		public MySwitchListener(Context context) {
			mContext = context;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// When the bracelet is not connected, the switch is put back to its earlier state and
			// a toast says the alarm can't be edited.
			if (XwConnection.getConnectionState() != 3) {
				if(isChecked){
					buttonView.setChecked(false);
				} else{
					buttonView.setChecked(true);
				}
				T.show(getApplicationContext(), getString(R.string.canntot_edit_alarm));
				return;
			}
			Switch clock_status = (Switch) buttonView;
			// The row position comes from the tag that getView set on this switch.
			int position = (Integer) clock_status.getTag();
			AlarmClock aClock = alarmClockList.get(position);
			if (!isChecked) {
				aClock.setClock_status(0);

			} else {
				aClock.setClock_status(1);
				// Time left is the number of days to the next repeat day plus the hour and minute
				// difference from now. A negative minute borrows an hour, and a negative hour
				// borrows a day. For an alarm at 07:10 with now at 08:30 on a day in the mask, the
				// minute is -20, which becomes 40 with hour -2. The hour then becomes 22, and day
				// -1 clamps to 0, giving 0 days, 22 hours and 40 minutes.
				int day = computeDayToNextSnooze(aClock.getWeek());
				int hour = new Date(aClock.getTime_clock()).getHours() - (new Date(System.currentTimeMillis()).getHours());
				int minute = new Date(aClock.getTime_clock()).getMinutes() - (new Date(System.currentTimeMillis()).getMinutes());
				if (minute < 0) {
					hour--;
					minute = minute + 60;
				}
				if (hour < 0) {
					day--;
					if (minute < 0)
						hour = hour + 24 - 1;
					else
						hour = hour + 24;
				}
				if (day < 0)
					day = 0;
				Toast.makeText(AlarmClockActivity.this,
						(getResources().getString(R.string.remind_part1)) + " " + day + " " + getResources().getString(R.string.day) + " " + hour + " " +
								getResources().getString(R.string.hour) + " " + minute + " " + getResources().getString(R.string.minute)
								+ getResources().getString(R.string.remind_part2), Toast.LENGTH_SHORT).show();
			}

			// The stored AlarmInfo at the same position gets the new status and is saved with
			// noteAlarms. The alarms are then reread from storage and sent to the bracelet.
			List<AlarmInfo> alramInfos = UserData.getAlarmsFromSP(AlarmClockActivity.this);

			alramInfos.get(position).setStatus(aClock.getClock_status());
			UserData.noteAlarms(AlarmClockActivity.this, alramInfos);
			MessageUtils.sendAlarmClock(BleService.getVBManager(),UserData.transAlarmsFromSP(AlarmClockActivity.this));
		}

	}

	/*
	 * 根据用户设置的已选中的每周的天，来计算铃声距离下一次铃声的天数。
	 * 首先，检查当前天是否有闹钟，没有的话加1天，依次检测下一天是否有闹钟。直到有闹钟了。返回。
	 * 如果循环周末，依然没有闹钟。返回0.
	 */

	private int computeDayToNextSnooze(int week) {

		// A mask of 0 (one-off alarm) counts as due today.
		if (week == 0)
			return 0;
		Calendar cal = Calendar.getInstance(); // 获取系统日历
		cal.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the same 0-based index
		// that _week uses.
		int days = 0, curWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// Walks forward from today, wrapping from Saturday to Sunday, and returns the number of
		// days passed before the first day whose bit is set. On Wednesday (index 3) with mask 65,
		// the walk reaches Saturday after 3 days.
		for (int j = 0; j < 7; j++) {
			int i = (int) Math.pow(2, curWeekDay);
			if ((i & week) != 0)
				return days;
			else if (++curWeekDay == 7)
				curWeekDay = 0;

			days++;
		}
		// Reached only when none of the low seven bits is set.
		return 0;

	}
}
