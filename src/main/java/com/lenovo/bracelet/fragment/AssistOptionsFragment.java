/*
 * Builds a list of assistant features and ties each row's switch to one bit of a function-switch
 * integer kept in the user preferences under UserFiled.funcSwitch. initItems gives each feature a
 * list position as rows are added, and leaves the fields of absent apps at -1. getDynamicMapping
 * turns a position into its bit, and both the adapter and the switch listener go through it. The
 * static settings value is read when the view is created, used to set each switch, and re-read,
 * changed and written back on every toggle. Toggles of the anti-lost and weather rows also notify
 * the band or the main screen.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatix.healthdata.entity.ILostRemindData;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.setting.AssistOptionActivity;
import com.lenovo.bracelet.setting.AutoReplyEdit;
import com.lenovo.bracelet.setting.PushPhoneMsgActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AssistOptionsFragment extends Fragment{
    private static final String TAG = "AssistOptionActivity";

    private ListView setting_lv;

    private BaseAdapter adapter;

    private List<String> items;

    private List<String> hints;

    private SharedPreferences sp;

    /**
     * Static, so every instance of this fragment shares it; getView reads it to set the switches,
     * and the switch listener reloads it from preferences before each change.
     */
    public static int settings;

    View.OnClickListener itemClickListener;
    CompoundButton.OnCheckedChangeListener listener;

    /**
     * Row positions for each feature, filled in by initItems; a field left at -1 never equals a
     * real position, so getDynamicMapping never returns that feature's bit.
     */
    int ASSIST_ITEM_ANTI_LOST = -1;
    int ASSIST_ITEM_PUSH_PHONE_MSG = -1;
    int ASSIST_ITEM_UNLOCK = -1;
    int ASSIST_ITEM_PUSH_WEATHER = -1;
    int ASSIST_ITEM_PUSH_BATTERY = -1;
    int ASSIST_ITEM_AUTO_REPLY = -1;
    int ASSIST_ITEM_PUSH_WECHAT = -1;
    int ASSIST_ITEM_PUSH_WHATSAPP = -1;
    int ASSIST_ITEM_PUSH_FACEBOOK = -1;
    int ASSIST_ITEM_PUSH_TWITTER = -1;

    private AssistOptionActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.Note(TAG, "onCreate");
        this.setHasOptionsMenu(true);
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
    public void onAttach(Activity activity){
        // The cast throws ClassCastException unless the host is an AssistOptionActivity; mContext
        // is used later by onCreateView, initItems, the adapter and the click handlers.
        mContext = (AssistOptionActivity)activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_help_option, container, false);
        // Show the status bar placeholder only on KitKat and higher
        if(!BuildUtils.isKitKatOrHigher){
            rootView.findViewById(R.id.status_bar).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.status_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.title).setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
        }
        ImageView left_bt=(ImageView) rootView.findViewById(R.id.left_bt);

        left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        TextView left_title=(TextView) rootView.findViewById(R.id.left_title);
        left_title.setText(R.string.phone_assist);
        left_title.setVisibility(View.VISIBLE);
        // The list's switch state comes from the same user preferences that MySwitchListener
        // writes to.
        sp = UserData.getUserDataSp(mContext);
        setting_lv = (ListView)rootView.findViewById(R.id.setting_lv);
        // Must run before the adapter is created, because the adapter sizes itself from items and
        // getDynamicMapping depends on the index fields set there.
        initItems();

        // The value is stored as a decimal string; a missing key falls back to 16895, and a stored
        // value that is not an integer would throw NumberFormatException here.
        settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
        adapter = new AssistItemsAdapter();
        setting_lv.setAdapter(adapter);

        return rootView;
    }

    /**
     * Fills items and hints in step, so index i of each describes the same row, and gives each
     * feature the position it takes as count increments. Fixed rows come first, then one row per
     * installed app in array order, then weather and auto reply. For example, if only the packages
     * at indexes 1 and 3 are installed, the positions are anti-lost 0, phone message 1,
     * ASSIST_ITEM_PUSH_WHATSAPP 2, ASSIST_ITEM_PUSH_TWITTER 3, weather 4 and auto reply 5, and the
     * index-0 and index-2 app fields stay -1.
     */
    private void initItems() {
        items = new ArrayList<String>();
        hints = new ArrayList<String>();
        int count=0;
        // anti-lost
        items.add(getResources().getString(R.string.assist_item_anti_lost));
        hints.add(getResources().getString(R.string.assist_item_anti_lost_hint));
        ASSIST_ITEM_ANTI_LOST = count++;

        // push phone msg
        items.add(getResources().getString(R.string.assist_item_push_phone_msg));
        hints.add(getResources().getString(R.string.assist_item_push_phone_msg_hint));
        ASSIST_ITEM_PUSH_PHONE_MSG = count++;

        // app notifications
        String[] pkgs = mContext.getResources().getStringArray(R.array.assist_app_pkgs);
        String[] appItems = mContext.getResources().getStringArray(R.array.assist_app_items);
        String[] appHints = mContext.getResources().getStringArray(R.array.assist_app_hints);
        // hasApps is read by the same index as appItems and appHints, so the three arrays must
        // line up with pkgs entry for entry.
        boolean[] hasApps = AppUtils.hasInstalledApps(mContext, pkgs);
        for (int i = 0; i < hasApps.length; i++) {
            if (hasApps[i]) {
                // The array index picks which field to set, and that field gets the position the
                // row added just below will take.
                switch (i) {
                    case 0:
                        ASSIST_ITEM_PUSH_WECHAT = count++;
                        break;
                    case 1:
                        ASSIST_ITEM_PUSH_WHATSAPP = count++;
                        break;
                    case 2:
                        ASSIST_ITEM_PUSH_FACEBOOK = count++;
                        break;
                    case 3:
                        ASSIST_ITEM_PUSH_TWITTER = count++;
                        break;
                }
                items.add(appItems[i]);
                hints.add(appHints[i]);

            }
        }

        // weather
        items.add(getResources().getString(R.string.assist_item_push_weather));
        hints.add(getResources().getString(R.string.assist_item_push_weather_hint));
        ASSIST_ITEM_PUSH_WEATHER = count++;

        // auto reply
        items.add(getResources().getString(R.string.assist_item_auto_reply));
        hints.add(getResources().getString(R.string.assist_item_auto_reply_hint));
        ASSIST_ITEM_AUTO_REPLY = count++;
    }

    private void initItemClickListener() {
        // Rows carry their position in the view tag. A click on the auto reply row or the phone
        // message row opens that row's screen, and a click on any other row does nothing. getView
        // creates this listener once, on first need, and every row shares it.
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context ctx = mContext;
                int position = (Integer)v.getTag();
                if (position == ASSIST_ITEM_AUTO_REPLY) {
                    startActivity(new Intent(ctx, AutoReplyEdit.class));
                } else if (position == ASSIST_ITEM_PUSH_PHONE_MSG) {
                    startActivity(new Intent(ctx, PushPhoneMsgActivity.class));
                }
            }};
    }
    
    // Maps a list position to its bit in the function switch settings
    int getDynamicMapping (int position) {
        // Checks the index fields in order, so a field still at -1 can never match. A position
        // that matches no feature returns the position itself; the phone message row is always
        // position 1, so it maps to 1, and its switch is hidden. In the initItems example,
        // position 4 is weather and yields 16, so that switch shows as on when settings has the 16
        // bit set.
        int switchItem = -1;
        
        if (position == ASSIST_ITEM_ANTI_LOST) {
            switchItem =  4096;
        } else if (position == ASSIST_ITEM_PUSH_WEATHER) {
            switchItem =  16;
        } else if (position == ASSIST_ITEM_PUSH_BATTERY) {
            switchItem =  8;
        } else if (position == ASSIST_ITEM_AUTO_REPLY) {
            switchItem =  1024;
        } else if (position == ASSIST_ITEM_PUSH_WECHAT) {
            switchItem =  4;
        } else if (position == ASSIST_ITEM_PUSH_WHATSAPP) {
            switchItem =  32;
        } else if (position == ASSIST_ITEM_PUSH_FACEBOOK) {
            switchItem =  64;
        } else if (position == ASSIST_ITEM_PUSH_TWITTER) {
            switchItem =  128;
        } else {
            switchItem = position;
        }
        return switchItem;
    }

    /**
     * Adapter over items and hints; getItem returns the row title and getItemId the position.
     */
    class AssistItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean switch_on = false;
            // A fresh row is inflated on every call and convertView is ignored, so each row starts
            // with no listener attached.
            View view = View.inflate(mContext, R.layout.setting_help_option_item, null);
            TextView spaceView = (TextView) view.findViewById(R.id.space);
            TextView item_name = (TextView) view.findViewById(R.id.item_name);
            TextView item_hint = (TextView) view.findViewById(R.id.item_hint);
            CheckBox item_switch = (CheckBox) view.findViewById(R.id.item_switch);

            item_name.setText(items.get(position));
            item_hint.setText(hints.get(position));

            if ( (settings & getDynamicMapping(position)) != 0) {
                switch_on = true;
            }

            // The checked state is set before the listener is attached, so binding a row does not
            // fire onCheckedChanged and rewrite the preferences.
            item_switch.setChecked(switch_on);
            
            if (listener == null) {
                listener = new MySwitchListener(mContext);
            }
            item_switch.setOnCheckedChangeListener(listener);
            // The switch and the row both hold the row position as their tag; the two listeners
            // read it back to tell the rows apart.
            item_switch.setTag(position);

            if(itemClickListener == null) {
                initItemClickListener();
            }
            view.setOnClickListener(itemClickListener);
            view.setTag(position);

            // The first row of each group shows a section header in spaceView. The phone message
            // row shows an arrow instead of a switch because a click opens its own screen.
            if (position == ASSIST_ITEM_ANTI_LOST) {
                spaceView.setVisibility(View.VISIBLE);
                item_switch.setVisibility(View.VISIBLE);
                spaceView.setText(getResources().getString(R.string.interactive_function));
            } else if (position == ASSIST_ITEM_PUSH_PHONE_MSG) {
                spaceView.setVisibility(View.VISIBLE);
                item_switch.setVisibility(View.GONE);
                view.findViewById(R.id.item_arrow).setVisibility(View.VISIBLE);
                spaceView.setText(getResources().getString(R.string.msg_push));
            } else if (position == ASSIST_ITEM_AUTO_REPLY) {
                spaceView.setVisibility(View.VISIBLE);
                item_switch.setVisibility(View.VISIBLE);
                spaceView.setText(getResources().getString(R.string.other_function));
            } else {
                spaceView.setVisibility(View.GONE);
                item_switch.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * An inner class, so it can use the outer index fields and getDynamicMapping; one instance is
     * shared by every row's switch.
     */
    class MySwitchListener implements CompoundButton.OnCheckedChangeListener {
        private SharedPreferences	sp;
        private Context mContext;
        public MySwitchListener(Context context) {
            mContext = context;
            sp = UserData.getUserDataSp(context);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) buttonView;
            int position = ((Integer)checkBox.getTag()).intValue();
            // Re-reads the stored value before changing it, so each toggle starts from the copy in
            // preferences, not from the static field.
            settings = Integer.parseInt(sp.getString(UserFiled.funcSwitch, "16895"));
            L.Note(TAG, "settings : " + Integer.toBinaryString(settings));
            int switchItem = getDynamicMapping(position);
            L.Note(TAG, "switchItem : " + Integer.toBinaryString(switchItem));

            // Turning on ORs the bit in; turning off ANDs with 32767 minus the bit. For the
            // weather bit 16, 32767 - 16 = 32751, which keeps every other bit of the low 15 and
            // clears 16.
            if (isChecked) {
                settings = settings | switchItem;
            } else {
                settings = settings & ((32767 - switchItem));
            }

            L.Note(TAG, " isChecked = " + isChecked);

            L.i(TAG, " | " + Integer.toBinaryString((settings | switchItem)));

            L.i(TAG, " & " + Integer.toBinaryString(settings & (32767 - switchItem)) + "\n" +
                    Integer.toBinaryString((32767 - switchItem)) + "\n" + Integer.toBinaryString(32767));

            L.Note(TAG, "settings : " + Integer.toBinaryString(settings));

            // Saved as a decimal string before any message goes to the band, whatever the later
            // send returns.
            UserData.put(mContext, UserFiled.funcSwitch, settings+"");

            // Only the anti-lost and weather rows do more than log.
            if (position == ASSIST_ITEM_ANTI_LOST) {
                L.Note(TAG, "ASSIST_ITEM_ANTI_LOST ");
                if (isChecked) {
                    // Each toggle of the anti-lost switch sends the new state to the band through
                    // the BLE manager.
                    MessageUtils.sendLostStatus(BleService.getVBManager(), ILostRemindData.LostStatusType.LOST_ON);
                } else {
                    MessageUtils.sendLostStatus(BleService.getVBManager(), ILostRemindData.LostStatusType.LOST_OFF);
                }
            } else if (position == ASSIST_ITEM_PUSH_WEATHER) {
                L.Note(TAG, "ASSIST_ITEM_PUSH_WEATHER ");
                // Here checkBox.isChecked() equals isChecked; the main activity's handler gets a
                // message only when weather is turned on and that activity exists.
                if (checkBox.isChecked()) {
                    // Refresh weather.
                    if (MainActivity.mMainActivity != null) {
                        MainActivity.mMainActivity.mHandler.sendEmptyMessage(12);
                    }
                }
            } else if (position == ASSIST_ITEM_AUTO_REPLY) {
                L.Note(TAG, "ASSIST_ITEM_AUTO_REPLY ");
            } else if (position == ASSIST_ITEM_PUSH_WECHAT) {
                L.Note(TAG, "ASSIST_ITEM_PUSH_WECHAT ");
            } else if (position == ASSIST_ITEM_PUSH_WHATSAPP) {
                L.Note(TAG, "ASSIST_ITEM_PUSH_WHATSAPP ");
            } else if (position == ASSIST_ITEM_PUSH_FACEBOOK) {
                L.Note(TAG, "ASSIST_ITEM_PUSH_FACEBOOK ");
            } else if (position == ASSIST_ITEM_PUSH_TWITTER) {
                L.Note(TAG, "ASSIST_ITEM_PUSH_TWITTER ");
            }
        }
    };
}
