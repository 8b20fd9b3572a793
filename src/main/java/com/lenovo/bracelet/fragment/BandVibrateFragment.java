/*
 * Shows the list of vibration categories and opens a settings screen for the row that is tapped.
 * onCreateView first reads preference files config1 to config3 into three entities and appends
 * them to the host activity's shared list. It then builds the list, whose adapter reads that
 * shared list by row position, so the string array rows and the stored entities must line up index
 * for index. Each row shows a hint built from the entity's check state and switch. A tap only
 * navigates when the connection state reports 3. In that case the settings fragment for that row
 * replaces the container and goes on the back stack.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.T;
import com.lenovo.vb10sdk.connection.XwConnection;

public class BandVibrateFragment extends Fragment {
	private String[] VibrateItems;
	private TextView tv_item_hint;
	private BandVibrateFragmentActivity bandVibrateFragmentActivity;
	private BandVibrateSettingsFragment socialFragment;
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BandVibrateFragmentActivity or this cast throws ClassCastException;
		// its bandVivrateStateArr is the list that this fragment and the settings fragment share.
		bandVibrateFragmentActivity = (BandVibrateFragmentActivity) activity;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.band_vibrate_fragment, container,
				false);
		initTitle(view);
		// initData must run before initListView because the adapter's getView reads the entities
		// by row position as soon as the list lays out.
		initData();
		initListView(view);
		return view;
	}

	/**
	 * Row i maps to the file "config" + (i + 1), the same name the settings fragment builds from
	 * its argument. If nothing was ever saved, the defaults are CheckState 1 and switch on.
	 */
	private void initData() {
		SharedPreferences sp1 = bandVibrateFragmentActivity.getSharedPreferences(
				"config1", 0);
		SharedPreferences sp2 = bandVibrateFragmentActivity.getSharedPreferences(
				"config2", 0);
		SharedPreferences sp3 = bandVibrateFragmentActivity.getSharedPreferences(
				"config3", 0);
		BandVibrateEntity bandVibrateEntity1 = new BandVibrateEntity();
		BandVibrateEntity bandVibrateEntity2 = new BandVibrateEntity();
		BandVibrateEntity bandVibrateEntity3 = new BandVibrateEntity();

		bandVibrateEntity1.setCheckState(sp1.getInt("CheckState", 1));
		bandVibrateEntity2.setCheckState(sp2.getInt("CheckState", 1));
		bandVibrateEntity3.setCheckState(sp3.getInt("CheckState", 1));

		bandVibrateEntity1.setSwitchState(sp1.getBoolean("defSwitch", true));
		bandVibrateEntity2.setSwitchState(sp2.getBoolean("defSwitch", true));
		bandVibrateEntity3.setSwitchState(sp3.getBoolean("defSwitch", true));

		// Appended in row order so index 0, 1 and 2 match the list rows; the settings fragment
		// later overwrites its own index with set().
		bandVibrateFragmentActivity.bandVivrateStateArr.add(bandVibrateEntity1);
		bandVibrateFragmentActivity.bandVivrateStateArr.add(bandVibrateEntity2);
		bandVibrateFragmentActivity.bandVivrateStateArr.add(bandVibrateEntity3);
	}

	private void initListView(View view) {
		ListView mListView = (ListView) view
				.findViewById(R.id.lv_band_vibrate_items);
		// The length of this array is the adapter's row count.
		VibrateItems = bandVibrateFragmentActivity.getResources().getStringArray(
				R.array.vibrateitems);
		mListView.setAdapter(new MyBandVibrateAdapter());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 3 = connected
				if (XwConnection.getConnectionState() == 3) {
					FragmentTransaction beginTransaction = getFragmentManager()
							.beginTransaction();
					// The position is passed as a string; the settings fragment parses it and adds
					// 1 to choose its preference file and title, so row 1 becomes "1" and then
					// config2.
					socialFragment = BandVibrateSettingsFragment.newInstance(position
							+ "");
					beginTransaction.replace(R.id.band_vibrate_fl,
							socialFragment);
					// Putting the transaction on the back stack lets the settings screen's back
					// button pop back to this list instead of leaving the activity.
					beginTransaction.addToBackStack(null);
					beginTransaction.commit();
				} else {
					// No navigation happens when not connected; T.show is called with the
					// cannot-connect string instead.
					T.show(bandVibrateFragmentActivity,getString(R.string.cannot_connect_plase_check));
				}

			}
		});

	}

	/** Band Vibrate */
	class MyBandVibrateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return VibrateItems.length;
		}

		@Override
		public Object getItem(int position) {
			return VibrateItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused. The
			// tv_item_hint field is reassigned each time, so it always points at the last row
			// built.
			View view = View.inflate(bandVibrateFragmentActivity,
					R.layout.band_vibrate_item, null);

			TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			tv_item_hint = (TextView) view.findViewById(R.id.tv_item_hint);

			int checkState = bandVibrateFragmentActivity.bandVivrateStateArr.get(
					position).getCheckState();
			boolean switchState = bandVibrateFragmentActivity.bandVivrateStateArr
					.get(position).getSwitchState();

			// Each of the first three rows has one check state that shows the vibrate_default
			// text, and any other value shows the number itself. For example, row 1 shows the
			// default label when checkState is 2, and shows "4" when it is 4.
			if (position == 0) {
				if (checkState == 3) {
					tv_item_hint.setText(getString(R.string.vibrate_default));
				} else {
					tv_item_hint.setText(checkState + "");
				}
			} else if (position == 1) {
				if (checkState == 2) {
					tv_item_hint.setText(getString(R.string.vibrate_default));
				} else {
					tv_item_hint.setText(checkState + "");
				}
			} else if (position == 2) {
				if (checkState == 5) {
					tv_item_hint.setText(getString(R.string.vibrate_default));
				} else {
					tv_item_hint.setText(checkState + "");
				}
			} else {
				tv_item_hint.setText(checkState + "");
			}

			// Checked after the number is set, so a switched-off category always shows the close
			// label whatever its check state.
			if (!switchState) {
				tv_item_hint.setText(getString(R.string.vibrate_close));
			}

			tv_item_name.setText(VibrateItems[position]);
			return view;
		}
	}

	/**
	 * The title's back button finishes the whole activity rather than popping a fragment, because
	 * this list is the first screen and is not on the back stack.
	 */
	private void initTitle(View view) {
		TextView leftView = (TextView) view.findViewById(R.id.left_title);
		leftView.setTextColor(Color.WHITE);
		leftView.setVisibility(View.VISIBLE);
		leftView.setText(getResources().getText(R.string.band_Vibrate_open));
		ImageView left_bt = (ImageView) view.findViewById(R.id.left_bt);
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bandVibrateFragmentActivity.finish();
			}
		});
	}
}
