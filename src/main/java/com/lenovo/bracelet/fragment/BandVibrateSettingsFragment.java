/*
 * Edits one vibration category, chosen by the "param" argument, which holds the row index as a
 * string; that value plus 1 selects the preference file config1 to config3 and the title.
 * onCreateView runs its steps in a fixed order. initSeekBar needs the textView that getParameter
 * finds, and the switch listener uses mylinlistView and seekBar, which are set earlier. Edits stay
 * in fields until onDestroy. saveState then writes them to preferences and to the host activity's
 * list, and sends them to the band through MessageUtils.sendVibrate.
 */
package com.lenovo.bracelet.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.bean.ItemInfo;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.vb10sdk.entity.VB10VibrateData;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link BandVibrateSettingsFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class BandVibrateSettingsFragment extends Fragment {
	private String mParam;
	private BandVibrateMylinlistView mylinlistView;
	private BandVibrateFragmentActivity bandVibrateFragmentActivity;
	private TextView textView;
	private SeekBar seekBar;
	/**
	 * Mirrors the switch and is saved as "defSwitch" in saveState.
	 */
	private boolean defSwitch;
	/**
	 * Vibration length in milliseconds, mapped from the seek bar step: 0 → 500, 1 → 1000, 2 →
	 * 1500, 3 → 2000.
	 */
	private int progressValue;
	/**
	 * The raw seek bar step, saved as "progress" so the bar can be restored to the same position.
	 */
	private int progressState;
	private BandVibrateEntity bandVibrateEntity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		bandVibrateFragmentActivity = (BandVibrateFragmentActivity) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_fragment, container, false);
		initTitle(view);
		initItems(view);
		getParameter(view);
		initSeekBar(view);
		initVibrateSwitch(view);
		return view;
	}

	private void initVibrateSwitch(View view) {
		Switch bandVibrate = (Switch) view.findViewById(R.id.bandVibrate_Switch);
		// Loaded here so saveState writes the stored value back unchanged if the user never
		// touches the switch.
		defSwitch = getSharedPreferences().getBoolean("defSwitch", true);
		bandVibrate.setChecked(getSharedPreferences().getBoolean("defSwitch",
				true));
		bandVibrate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Read when the switch is toggled, so it reflects any item tapped since
						// the screen opened, because clickItem updates the list's default index.
						int itemPosition = mylinlistView.getDefcheck();

						defSwitch = isChecked;
						String mmParam = getArguments().getString("param");

						int mpar = Integer.parseInt(mmParam) + 1;

						// The fallback comes from the table indexed by mpar - 1: param "1" gives
						// mpar 2 and a fallback of 2.
						int CheckState = getSharedPreferences().getInt(
								"CheckState", new int[] { 3, 2, 1, 5 }[mpar - 1]);

						if (!isChecked) {
							seekBar.setEnabled(false);
						} else {
							seekBar.setEnabled(true);
						}

						// Turning the switch off clears every selection and makes both the row and
						// its check view unclickable.
						if (!isChecked) {
							for (int j = 0; j < mylinlistView.views.size(); j++) {
								View view2 = mylinlistView.views.get(j);
								view2.findViewById(R.id.check_view).setSelected(
										false);
								view2.setClickable(false);
								view2.findViewById(R.id.check_view)
										.setClickable(false);
							}
						} else {
							// When the switch is turned on, the loop first selects row CheckState
							// - 1, then sets the selection again from itemPosition. The second
							// step wins: with stored state 3 and itemPosition 0, only row 0 ends
							// up selected.
							for (int j = 0; j < mylinlistView.views.size(); j++) {
								View view2 = mylinlistView.views.get(j);
								if (j == CheckState - 1) {
									view2.findViewById(R.id.check_view)
											.setSelected(true);
								} else {
									view2.findViewById(R.id.check_view)
											.setSelected(false);
								}
								view2.setClickable(true);
								view2.findViewById(R.id.check_view).setClickable(
										true);
								if (itemPosition == j) {
									view2.findViewById(R.id.check_view)
											.setSelected(true);
								} else {
									view2.findViewById(R.id.check_view)
											.setSelected(false);
								}
							}
						}
					}
				});
	}

	/**
	 * Re-parses the argument on every call; it requires arguments set by newInstance and a numeric
	 * param, or Integer.parseInt throws NumberFormatException.
	 */
	private SharedPreferences getSharedPreferences() {
		String mmParam = getArguments().getString("param");
		int mpar = Integer.parseInt(mmParam) + 1;
		SharedPreferences sp = bandVibrateFragmentActivity.getSharedPreferences(
				"config" + mpar, 0);
		return sp;
	}

	private void getParameter(View view) {
		// textView and the entity are only created here, but initSeekBar and saveState use both,
		// so a fragment without arguments cannot be shown.
		if (getArguments() != null) {
			mParam = getArguments().getString("param");
			textView = (TextView) view.findViewById(R.id.tvms);
			bandVibrateEntity = new BandVibrateEntity();
			// 1500 is a starting value only; it is replaced with progressValue whenever the bar
			// moves.
			bandVibrateEntity.setSeekBarState(1500);
		}

	}

	private void initItems(View view) {
		mylinlistView = (BandVibrateMylinlistView) view
				.findViewById(R.id.mylinlist);
		// 一些条目信息设置
		List<ItemInfo> infos = new ArrayList<ItemInfo>();
		infos.clear();
		String mmParam = getArguments().getString("param");

		int mpar = Integer.parseInt(mmParam) + 1;

		SharedPreferences sp = bandVibrateFragmentActivity.getSharedPreferences(
				"config" + mpar, 0);
		// The fallback here is 0, so an unsaved category calls setDefcheck(-1) and addItemInfos
		// marks no row as selected.
		int CheckState = sp.getInt("CheckState", 0);

		// def picks which row gets the default label for each category. For mpar 1 it is index 2,
		// so the third item ("  3 ...") shows it; mpar 2 uses index 1 and mpar 3 uses index 4.
		int[] def = new int[4];
		def[0] = 2;
		def[1] = 1;
		def[2] = 4;

		// Always builds five items numbered 1 to 5 for display.
		for (int i = 0; i < 5; i++) {
			if (def[mpar - 1] == i) {
				infos.add(new ItemInfo("  " + (i + 1) + " "
						+ getString(R.string.vibrate_next), "（"
						+ getString(R.string.vibrate_default) + "）"));
			} else {
				infos.add(new ItemInfo("  " + (i + 1) + " "
						+ getString(R.string.vibrate_next), ""));
			}
		}

		// Both values must be set before addItemInfos, because that method reads them while it
		// builds the rows.
		mylinlistView.setSwitchCheck(sp.getBoolean("defSwitch", true));
		mylinlistView.setDefcheck(CheckState - 1);

		mylinlistView.addItemInfos(infos);
		// 存在tag中供其他地方使用
		mylinlistView.setTag(infos);

	}

	private void initSeekBar(View view) {
		progressValue = getSharedPreferences().getInt("progressValue", 500);
		progressState = getSharedPreferences().getInt("progress", 1);

		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		// Restores the saved step and shows the saved millisecond value. Both default to step 1
		// and 500 ms, which are not a matching pair from the mapping below.
		seekBar.setProgress(getSharedPreferences().getInt("progress", 1));
		textView.setText(getSharedPreferences().getInt("progressValue", 500)
				+ "ms");

		boolean dftSw = getSharedPreferences().getBoolean("defSwitch", true);
		if (!dftSw) {
			seekBar.setEnabled(false);
		} else {
			seekBar.setEnabled(true);
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only steps 0 to 3 are mapped; any other step leaves progressValue unchanged
				// while progressState still records it.
				switch (seekBar.getProgress()) {
				case 0:
					progressValue = 500;
					break;
				case 1:
					progressValue = 1000;
					break;
				case 2:
					progressValue = 1500;
					break;
				case 3:
					progressValue = 2000;
					break;
				}
				progressState = progress;

				// The entity's seek bar state holds the millisecond value, not the step.
				bandVibrateEntity.setSeekBarState(progressValue);

				textView.setText(progressValue + "ms");
			}
		});
	}

	public BandVibrateSettingsFragment() {
		// Required empty public constructor
	}

	/**
	 * The "param" string must be the row index, because every init method and saveState parse it
	 * with Integer.parseInt.
	 */
	public static BandVibrateSettingsFragment newInstance(String param) {
		BandVibrateSettingsFragment fragment = new BandVibrateSettingsFragment();
		Bundle args = new Bundle();
		args.putString("param", param);
		fragment.setArguments(args);
		return fragment;
	}

	private void initTitle(View view) {
		// mpar values 1 to 3 choose the phone, messaging or alarm title; any other value leaves
		// the title empty.
		int mpar = Integer.parseInt(getArguments().getString("param")) + 1;
		TextView leftView = (TextView) view.findViewById(R.id.left_title);
		leftView.setTextColor(Color.WHITE);
		leftView.setVisibility(View.VISIBLE);
		String tit = "";
		switch (mpar) {
		case 1:
			tit = getString(R.string.vibrate_phone);
			break;
		case 2:
			tit = getString(R.string.vibrate_messaging);
			break;
		case 3:
			tit = getString(R.string.vibrate_alarm);
			break;
		default:
			break;
		}

		leftView.setText(tit);
		ImageView left_bt = (ImageView) view.findViewById(R.id.left_bt);
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping removes this fragment and returns to the list; that removal ends in
				// onDestroy, which runs saveState.
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Settings are written only here, so nothing is persisted or sent to the band until the
		// fragment is destroyed.
		saveState();
	}

	private void saveState() {
		bandVibrateEntity.setSwitchState(defSwitch);
		bandVibrateEntity.setCheckState(mylinlistView.getDefcheck() + 1);
		// After the add, set() places the entity at the row index parsed from mParam, which is
		// where BandVibrateFragment's adapter reads it.
		bandVibrateFragmentActivity.bandVivrateStateArr.add(bandVibrateEntity);
		bandVibrateFragmentActivity.bandVivrateStateArr.set(
				Integer.parseInt(mParam), bandVibrateEntity);

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// clear() wipes the whole file first, so afterwards it holds only the four keys written
		// below.
		edit.clear();
		// Stored counting from 1 so it matches the CheckState - 1 used when reading; a selected
		// index of 2 is saved as 3.
		int checkPosition = mylinlistView.getDefcheck() + 1;

		edit.putInt("CheckState", checkPosition);
		edit.putBoolean("defSwitch", defSwitch);
		edit.putInt("progress", progressState);
		edit.putInt("progressValue", progressValue);

		edit.commit();

		String mmParam = getArguments().getString("param");

		int mpar = Integer.parseInt(mmParam) + 1;

		// mpar picks the call, message or alarm vibrate type. When the switch is off, 0 and 0 are
		// sent; otherwise the millisecond value and the 1-based item number are sent.
		if (mpar == 1) {
			if (!defSwitch) {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.CALL_VIBRATE, 0, 0);
			} else {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.CALL_VIBRATE, progressValue,checkPosition);
			}
		} else if (mpar == 2) {
			if (!defSwitch) {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.MESSAGE_VIBRATE, 0, 0);
			} else {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.MESSAGE_VIBRATE, progressValue,checkPosition);
			}
		} else if (mpar == 3) {
			if (!defSwitch) {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.ALARM_VIBRATE, 0, 0);
			} else {
				MessageUtils.sendVibrate(BleService.getVBManager(),VB10VibrateData.VibrateType.ALARM_VIBRATE,progressValue, checkPosition);
			}
		}
	}
}
