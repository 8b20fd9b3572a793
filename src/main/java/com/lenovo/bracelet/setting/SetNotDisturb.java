/*
 * Edits the do-not-disturb setting through a title switch for bit 0x2000 of the funcSwitch
 * preference and two rows for a start and an end time. Each change is written to preferences as
 * the user acts, while the values read at startup are kept in set_not_disturb, start and stop. A
 * time is stored as the millisecond value of the chosen HH:mm, parsed in the default time zone on
 * the epoch day, and shown as HH:mm text in setting_items_hint. When the activity is destroyed it
 * compares the stored values with the startup ones. Only if any differ does it upload the full
 * setting set through NetRequest and log the reply.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.TimePicker;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SetNotDisturb extends Activity {
    protected static final String TAG = "SetNotDisturb";
    private String[] setting_items;
    private String[] setting_items_hint;
    /**
     * Row whose time picker is open; onTimeSet uses it to choose the start or end key and the hint
     * slot to update.
     */
    int itemIndex;
    private ListView setting_lv;
    private Switch title_right_switch;
    private BaseAdapter adapter;
    private SharedPreferences sp;
    /**
     * Switch state read at startup, compared in onDestroy to decide whether to upload.
     */
    boolean set_not_disturb;
    private AdapterView.OnItemClickListener listener;
    private TimePickerDialog timePickerDialog;
    protected TimePickerDialog.OnTimeSetListener setlistener;
    /**
     * Start and end times as read from preferences at startup, used only for the change check in
     * onDestroy.
     */
    private long start;
    private long stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BuildUtils.isKitKatOrHigher) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.fragment_settings);

        if (!BuildUtils.isKitKatOrHigher) {
            findViewById(R.id.status_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.status_bar).setVisibility(View.VISIBLE);
        }

        ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
        left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView left_title = (TextView) findViewById(R.id.left_title);
        left_title.setText(R.string.not_faze);
        left_title.setVisibility(View.VISIBLE);

        title_right_switch = (Switch) findViewById(R.id.title_right_switch);
        title_right_switch.setVisibility(View.VISIBLE);

        //init view
        setting_lv = (ListView) findViewById(R.id.setting_lv);
        setting_items = getResources().getStringArray(R.array.not_disturb);
        // Defaults shown until a time is stored; initSettings overwrites them from preferences,
        // and showTimePicker parses them to place the picker.
        setting_items_hint = new String[]{"22:30", "05:30"};

        // Runs before the listener is attached, so setting the switch from preferences does not
        // fire it and rewrite the stored value.
        initSettings(title_right_switch);
        initCheckedChangeListener();
        title_right_switch.setOnCheckedChangeListener(checkedChangeListener);
        adapter = new SettingAdapter();
        setting_lv.setAdapter(adapter);
        initItemClickListener();
        setting_lv.setOnItemClickListener(listener);
    }

    private void initSettings(Switch title_right_switch) {
        if (sp == null) {
            sp = UserData.getUserDataSp(this);
        }
        // With no stored value, the default string is parsed.
        int func_switch = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
        //0010 0000 0000 0000
        set_not_disturb = (func_switch & 0x2000) != 0;
        title_right_switch.setChecked(set_not_disturb);

        //start time
        Long start_time = Long.parseLong(sp.getString(UserFiled.timeNoDisturbStart, "0"));
        //stop time
        Long stop_time = Long.parseLong(sp.getString(UserFiled.timeNoDisturbEnd, "0"));
        start = start_time;
        stop = stop_time;
        // Only a missing key means unset. A stored 0 is a picked time, such as 08:00 at UTC+8.
        if (sp.contains(UserFiled.timeNoDisturbStart)) {
            setting_items_hint[0] = sdf.format(start_time);
        }
        if (sp.contains(UserFiled.timeNoDisturbEnd)) {
            setting_items_hint[1] = sdf.format(stop_time);
        }
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private void initCheckedChangeListener() {
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the stored value fresh, sets or clears bit 0x2000 and writes the result
                // back; for example, 0x2003 unchecked gives 0x2003 & 0x5fff = 0x0003.
                int settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
                L.d(TAG, "settings : " + Integer.toBinaryString(settings));
                int switchItem;
                switchItem = 0x2000;
                //0010 0000 0000 0000
                L.d(TAG, "switchItem : " + Integer.toBinaryString(switchItem));
                if (isChecked) {
                    settings = settings | switchItem;
                } else {
                    //0101 1111 1111 1111
                    settings = settings & 0x5fff;
                }
                L.i(TAG, " isChecked = " + isChecked);
                // Logs both outcomes for comparison; only the branch taken above is stored.
                L.i(TAG, " | " + Integer.toBinaryString(settings | switchItem));
                L.i(TAG, " & " + Integer.toBinaryString(settings & 0x5fff) + "\n"
                        + Integer.toBinaryString(0x5fff) + "\n"
                        + Integer.toBinaryString(0x7fff));
                L.d(TAG, "settings : " + Integer.toBinaryString(settings));
                UserData.put(UserFiled.funcSwitch, settings + "");
            }
        };
    }

    private void initItemClickListener() {
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.i(TAG, "onItemClick position " + position);

                // Tapping a time row turns do-not-disturb on in preferences and moves the title
                // switch to match. onDestroy then sees this as a change against set_not_disturb.
                int func_switch = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));

                //0010 0000 0000 0000
                if (func_switch != (func_switch | 0x2000)) {
                    func_switch |= 0x2000;
                }
                // commit writes synchronously, so the checked-change listener fired by setChecked
                // below re-reads a value that already has the bit set.
                sp.edit().putString(UserFiled.funcSwitch, func_switch + "").commit();
                title_right_switch.setChecked(true);

                // Stored before showTimePicker, which reads the hint for this row.
                itemIndex = position;
                switch (position) {
                    case 0:
                        showTimePicker();
                        break;
                    case 1:
                        showTimePicker();
                        break;
                    default:
                        break;


                }
            }
        };
    }

    private void showTimePicker() {
        L.i(TAG, "showTimePicker");
        // Hints hold HH:mm text, so "22:30" splits into hour 22 and minute 30 for the 24-hour
        // picker.
        String[] split = setting_items_hint[itemIndex].split(":");
        int hour = Integer.parseInt(split[0]);
        int minute = Integer.parseInt(split[1]);
        // The time-set listener is built once and reused by every later dialog.
        if (setlistener == null) initTimeSetListener();
        timePickerDialog = new TimePickerDialog(this, setlistener, hour, minute, true);
        timePickerDialog.show();
    }

    private void initTimeSetListener() {
        setlistener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                Date parse = null;
                try {
                    // Hour and minute are zero-padded with df, so 5 and 7 become "05:07", then
                    // parsed into a time on the epoch day in the default zone; at UTC, 05:30 gives
                    // 19800000 ms. A day holds at most 86,400,000 ms, which fits the int cast
                    // below.
                    parse = sdf.parse(df.format(hourOfDay) + ":" + df.format(minute));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sp.edit().putString(itemIndex == 0 ?
                        UserFiled.timeNoDisturbStart
                        : UserFiled.timeNoDisturbEnd, (int) parse.getTime() + "").commit();
                if (timePickerDialog.isShowing()) {
                    timePickerDialog.dismiss();
                }
                // The hint gets the same padded text, so the row shows it after the refresh and
                // the next picker opens at this time.
                setting_items_hint[itemIndex] = df.format(hourOfDay) + ":" + (df.format(minute));
                adapter.notifyDataSetChanged();
            }
        };
    }

    long DAY = 24 * 60 * 60 * 1000;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    protected void onDestroy() {
        //发起网络请求
        //start time
        Long start_time = Long.parseLong(sp.getString(UserFiled.timeNoDisturbStart, "0"));
        //stop time
        Long stop_time = Long.parseLong(sp.getString(UserFiled.timeNoDisturbEnd, "0"));
        //switch
        int func_switch = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
        boolean disturb = (func_switch & 0x2000) != 0;
        // The Long values are unboxed here, so the comparison is by value. An upload happens only
        // if a stored time or the switch bit differs from what initSettings read.
        if ((start_time != start
                || stop_time != stop
                || disturb != set_not_disturb)) {

            String swithchs = UserData.get(this, UserFiled.funcSwitch, "16895");
            // When a time key is absent, the hint text on screen is sent instead.
            String fazeStartTime = sp.contains(UserFiled.timeNoDisturbStart) ? sdf.format(start_time) : setting_items_hint[0];
            String fazeEndTime = sp.contains(UserFiled.timeNoDisturbEnd) ? sdf.format(stop_time) : setting_items_hint[1];
            String clockDaile = UserData.get(this, UserFiled.dailid, "0");
            List<AlarmInfo> alarms = UserData.getAlarmsFromSP(this);

            SettingInfo info = new SettingInfo(
                    Integer.parseInt(swithchs),
                    alarms,
                    fazeStartTime,
                    fazeEndTime,
                    disturb,
                    Integer.parseInt(clockDaile),
                    null);


            // The upload is started from onDestroy and its result is only logged; a retcode of
            // "10000" is treated as success, and a null response as an access error.
            NetRequest.uploadSettingInfo(this, info, new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    if (httpBaseRespone != null) {
                        if ("10000".equals(httpBaseRespone.getRetcode())) {
                            L.i(TAG, "上传设置信息成功！");
                        } else {
                            L.i(TAG, "上传设置信息出错");
                        }

                    } else {
                        L.i(TAG, "访问出错");
                    }
                }
            });
        }
        super.onDestroy();
    }

    DecimalFormat df = new DecimalFormat("00");

    class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return setting_items.length;
        }

        @Override
        public Object getItem(int position) {
            return setting_items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused.
            View view = View.inflate(SetNotDisturb.this, R.layout.setting_item, null);
            // setPadding takes pixels, so the left inset is a fixed 45 pixels whatever the screen
            // density.
            view.setPadding(15 * 3, 0, 0, 0);
            ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView item_name = (TextView) view.findViewById(R.id.item_name);
            TextView item_hint = (TextView) view.findViewById(R.id.item_hint);

            item_icon.setVisibility(View.GONE);
            item_name.setText(setting_items[position]);
            item_hint.setText(setting_items_hint[position]);

            return view;
        }

    }


}
