/*
 * Lets the user pick a watch face from a grid and send it to the band, keeping state across calls.
 * dailid is the stored dial id read in onAttach as a baseline. id is the last tapped position,
 * which respCallback saves on success. tempView is the check image shown now, hidden by
 * onItemClick or respCallback on failure. onDestroy runs updateData, which uploads settings built
 * from the user preferences only when the stored dial id no longer equals the baseline.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.healthdata.provider.IResponseCallback;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.adapter.DialGridViewAdapter;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.model.AlarmInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.vb10sdk.entity.VB10DialData;
import com.lenovo.vb10sdk.message.VB10ResponseType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Grid of watch faces. Tapping one sends that face to the band and marks it with a check image;
 * the face the band confirms is stored, and leaving the screen uploads the settings if it changed.
 */
public class BandDialFragment extends Fragment implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private static final String TAG = "BandDial";

	private TypedArray mNavMenuIconsTypeArray;
	private String[] mDialTitle;
	private GridView mGridView;
	/**
	 * Last tapped grid position; respCallback saves it as the dial id, so it must still hold the
	 * tapped position when the band answers.
	 */
	private int id;
	/**
	 * The check image now shown; null until the first tap.
	 */
	private View tempView;
	private int dailid;
	Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		// A stored value that is not an integer would throw NumberFormatException here.
		String clockDaile = UserData.get(mActivity, UserFiled.dailid, "0");
		this.dailid = Integer.parseInt(clockDaile);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		L.Note(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_band_dial,
				container, false);
		if (!BuildUtils.isKitKatOrHigher) {
			rootView.findViewById(R.id.status_bar).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.status_bar).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.title).setBackgroundColor(
					mActivity.getResources().getColor(R.color.bg_color));
		}
		ImageView left_bt = (ImageView) rootView.findViewById(R.id.left_bt);
		left_bt.setOnClickListener(this);
		TextView left_title = (TextView) rootView.findViewById(R.id.left_title);
		left_title.setText(R.string.band_dial);
		left_title.setVisibility(View.VISIBLE);
		//获取表盘图标
		mNavMenuIconsTypeArray = getResources()
				.obtainTypedArray(R.array.dial_icons);
		//获取手表表盘功能描述
		mDialTitle = getResources().getStringArray(R.array.dial_titles);
		mGridView = (GridView) rootView.findViewById(R.id.dial_gridview);
		mGridView.setAdapter(new DialGridViewAdapter(mActivity,
				mNavMenuIconsTypeArray, mDialTitle));
		mGridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, and it closes the host activity.
		switch (v.getId()) {
		case R.id.left_bt:
			mActivity.finish();
			break;
		}
	}

	/**
	 * GridView的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 判断是否点击在一个view上；如果是，将选中标签显示出来，并记录当前被选中的view；如果不是，将上一个选中标签消失
		ImageView imageView = (ImageView) view.findViewById(R.id.dial_checked);
		if (tempView != imageView) {
			if (tempView != null) {
				tempView.setVisibility(View.INVISIBLE);
			}
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
		tempView = imageView;
		// Written before sending, because respCallback reads this field to know which dial to
		// store.
		this.id = position;
		L.Note(TAG, "切换表盘" + this.id);
		boolean sendSuccess = false;
		// Positions 0 to 4 each pick one dial type; any other position sends nothing, so
		// sendSuccess stays false, the check is hidden and the disconnect message is shown.
		if (this.id == 0) {
			sendSuccess = MessageUtils.sendClockDial(BleService.getVBManager(),
					VB10DialData.DialType.DIGITAL_01, respCallback);
		} else if (this.id == 1) {
			sendSuccess = MessageUtils.sendClockDial(BleService.getVBManager(),
					VB10DialData.DialType.DIGITAL_02, respCallback);
		} else if (this.id == 2) {
			sendSuccess = MessageUtils.sendClockDial(BleService.getVBManager(),
					VB10DialData.DialType.RECTANGLE_01, respCallback);
		} else if (this.id == 3) {
			sendSuccess = MessageUtils.sendClockDial(BleService.getVBManager(),
					VB10DialData.DialType.RECTANGLE_02, respCallback);
		} else if (this.id == 4) {
			sendSuccess = MessageUtils.sendClockDial(BleService.getVBManager(),
					VB10DialData.DialType.CIRCLE_01, respCallback);
		}

		if (!sendSuccess) {
			tempView.setVisibility(View.INVISIBLE);
			L.Note(TAG, "蓝牙无效！");
			T.show(
					mActivity,
					mActivity.getApplication().getResources()
							.getString(R.string.update_failed_dueto_disconnet));
		}

	}

	/**
	 * Ignores responses of other types. Code 0 saves the tapped position under UserFiled.dailid,
	 * which updateData later compares with the baseline. Any other code keeps the old stored id
	 * and hides the check image.
	 */
	IResponseCallback respCallback = new IResponseCallback() {
		@Override
		public void onResponse(int code, byte respType) {
			if (VB10ResponseType.RESPOND_COLOCK_CHOSE.getByte() == respType) {
				if (code == 0) {
					// 成功
					L.Note(TAG, "RESPOND_COLOCK_CHOSE SUCCESS");
					UserData.put(mActivity, UserFiled.dailid, "" + id);
					T.show(
							mActivity,
							mActivity.getApplication().getResources()
									.getString(R.string.dial_update_successful));
				} else {
					// 失败
					L.Note(TAG, "RESPOND_COLOCK_CHOSE FAILED");
					T.show(
							mActivity,
							mActivity.getApplication().getResources()
									.getString(R.string.dial_update_failed));
					tempView.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		L.Note(TAG, "onDestroy");
		// Runs while mActivity is still set, since updateData reads the preferences and uploads
		// through it.
		updateData();
		respCallback = null;
		super.onDestroy();
	}
	/**
	 * The local dailid shadows the field: the field is the baseline from onAttach, the local is
	 * the id stored now. If every tap failed, or the band confirmed the same face again, the two
	 * are equal and nothing is uploaded.
	 */
	private void updateData(){
		//退出时监测，如果做过修改，上传
		String clockDaile = UserData.get(mActivity,
				UserFiled.dailid, "0");
		int dailid =Integer.parseInt(clockDaile);
		if(this.dailid!=dailid){
                L.i(TAG, "退出时监测，如果做过修改，上传");
            String swithchs= UserData.get(mActivity, UserFiled.funcSwitch, "16895");
            SimpleDateFormat hm;
            hm = new SimpleDateFormat( "HH:mm", Locale.getDefault());
            // Times are stored as epoch milliseconds and formatted as HH:mm in the default time
            // zone. Unset times are sent as the defaults that the do-not-disturb screen shows.
            long start = Long
                    .parseLong(UserData.get(mActivity, UserFiled.timeNoDisturbStart, "0"));
            long stop = Long
                    .parseLong(UserData
                            .get(mActivity, UserFiled.timeNoDisturbEnd, "0"));
            // The key is checked for null on its own because the parse above has already put "0"
            // in place of a missing key.
            String fazeStartTime = UserData.get(mActivity, UserFiled.timeNoDisturbStart, null) != null ? hm.format(start) : "22:30";
            String fazeEndTime = UserData.get(mActivity, UserFiled.timeNoDisturbEnd, null) != null ? hm.format(stop) : "05:30";

            int func_switch = Integer.parseInt(UserData.get(
                    mActivity, UserFiled.funcSwitch, "16895"));
            // Bit 0x2000 of the function-switch value becomes the boolean passed to SettingInfo.
            boolean isON = ((func_switch & 0x2000) != 0);
            List<AlarmInfo>alarmInfos=UserData.getAlarmsFromSP(mActivity);
            // Combines the function-switch string, the stored alarms, the do-not-disturb times,
            // that flag and the newly stored dial id. The upload result is only logged, so a
            // failed upload changes nothing stored on the device.
            SettingInfo info= new SettingInfo(Integer.parseInt(swithchs),alarmInfos,fazeStartTime,fazeEndTime,isON,dailid,null);
            NetRequest.uploadSettingInfo(mActivity, info, new HttpAsynTask.HttpResultListener() {
                @Override
                public void onResult(BaseHttpRespone httpBaseRespone) {
                    if(httpBaseRespone != null) {
                        // A return code equal to the string 10000 is logged as success and any
                        // other as an error; a null response is logged as an access error.
                        if("10000".equals(httpBaseRespone.getRetcode())) {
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
	}
}
