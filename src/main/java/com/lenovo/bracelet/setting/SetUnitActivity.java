/*
 * Shows two single-choice lists, one of length units and one of weight units, and saves the chosen
 * positions when the user leaves. onCreate builds both lists from string arrays and then calls
 * initData, which checks the rows whose indices are stored in the user SharedPreferences. The back
 * button and the back key both go through saveUnitInfo. It compares the checked rows with the
 * stored indices and, when they differ, shows a dialog whose confirm button hands the new indices
 * to NetWorkRequest. The screen finishes after either dialog button, or at once when nothing
 * changed.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.net.NetWorkRequest;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.BuildUtils;

import java.util.HashMap;
import java.util.Map;

public class SetUnitActivity extends Activity implements View.OnClickListener{

	/**
	 * The position of an entry in each array is the unit code that is read and saved, so
	 * reordering the resource arrays changes the meaning of stored values.
	 */
	private String[] length_unit_items;
	private String[] weight_unit_items;
	private ListView length_unit_listview;
	private ListView weight_unit_listview;
	private BaseAdapter length_unit_adapter;
	private BaseAdapter weight_unit_adapter;
	private SharedPreferences userDataSp;
	private static final String TAG = "SetUnitActivity";
	/**
	 * primary_* hold the indices read at start; cur_* hold the rows checked when saveUnitInfo
	 * runs, and the confirm listener reads them later.
	 */
	private int primary_length_unit,cur_length_unit;
	private int primary_weight_unit,cur_weight_unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the layout extends under a translucent status bar.
		if (BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.set_unit_activity);
		
		ImageView left_bt=(ImageView)findViewById(R.id.left_bt);
		left_bt.setOnClickListener(this);
		TextView left_title=(TextView)findViewById(R.id.left_title);
		left_title.setText(R.string.unit);
		left_title.setVisibility(View.VISIBLE);
		
		// The adapters read the item arrays when the list calls them, not when they are built, so
		// creating them before the arrays are loaded works.
		length_unit_adapter = new LengthUnitAdapter();
		weight_unit_adapter = new WeigthUnitAdapter();
		length_unit_items = getResources().getStringArray(R.array.select_length_array);
		weight_unit_items = getResources().getStringArray(R.array.select_weight_array);
		
		length_unit_listview = (ListView) findViewById(R.id.select_length_unit);
		// Single-choice mode lets getCheckedItemPosition in saveUnitInfo report the row the user
		// tapped.
		length_unit_listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		length_unit_listview.setAdapter(length_unit_adapter);
		
		weight_unit_listview = (ListView) findViewById(R.id.select_weight_unit);
		weight_unit_listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		weight_unit_listview.setAdapter(weight_unit_adapter);
		
		// This must be set before initData, which reads from it.
		userDataSp=UserData.getUserDataSp(this);
		
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Indices are stored as strings, e.g. "1" gives row 1; a missing key gives "0", so the
		// first row is checked. A non-numeric value throws NumberFormatException.
		primary_length_unit=Integer.parseInt(userDataSp.getString(UserFiled.length_unit, "0")) ;
		primary_weight_unit=Integer.parseInt(userDataSp.getString(UserFiled.weight_unit, "0")) ;
		length_unit_listview.setItemChecked(primary_length_unit, true);
		weight_unit_listview.setItemChecked(primary_weight_unit, true);
	}
	/**
	 * Item ids equal positions, and getView inflates a new row on every call because convertView
	 * is not reused.
	 */
	class LengthUnitAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return length_unit_items.length;
		}

		@Override
		public Object getItem(int position) {
			return length_unit_items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = View.inflate(SetUnitActivity.this, R.layout.set_unit_item, null);
			 
			 TextView item_name = (TextView) view.findViewById(R.id.item_name);
			 
			 item_name.setText(length_unit_items[position]);
			 
			 return view;
		}
		
	}
	/**
	 * Works like LengthUnitAdapter, over the weight array.
	 */
	class WeigthUnitAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return weight_unit_items.length;
		}

		@Override
		public Object getItem(int position) {
			return weight_unit_items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = View.inflate(SetUnitActivity.this, R.layout.set_unit_item, null);
			 
			 TextView item_name = (TextView) view.findViewById(R.id.item_name);
			 
			 item_name.setText(weight_unit_items[position]);
			 return view;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button saves in the same way as the back key.
		case R.id.left_bt:
			saveUnitInfo();
		break;
		default:
			break;
		}
	}
	/**
	 * The back key asks for confirmation first when the units changed, and is consumed here rather
	 * than passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveUnitInfo();
			// Returning true keeps the default back handling from finishing the screen before the
			// dialog shows; saveUnitInfo finishes it instead.
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void saveUnitInfo(){
		cur_length_unit=length_unit_listview.getCheckedItemPosition();
		cur_weight_unit=weight_unit_listview.getCheckedItemPosition();
		// Example: stored length 0, weight 0; if the user checks length row 1, 1 != 0 shows the
		// dialog. If both match, the screen finishes without writing anything.
		if(cur_length_unit!=primary_length_unit||cur_weight_unit!=primary_weight_unit){
			AlertDialog.Builder dialog=new AlertDialog.Builder(SetUnitActivity.this);
			dialog.setTitle(getResources().getString(R.string.save_change));
			dialog.setMessage(getResources().getString(R.string.sure_to_save_change));
			// Not cancelable, so the dialog can only close through one of its two buttons, and
			// both of them finish the screen.
			dialog.setCancelable(false);
			dialog.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
		          // Values go out under the same keys initData reads, as decimal strings of the
		          // row positions, e.g. "1".
		          Map<String, String> paramsmap = new HashMap<String, String>();
				  paramsmap.put(UserFiled.length_unit, Integer.toString(cur_length_unit));
				  paramsmap.put(UserFiled.weight_unit, Integer.toString(cur_weight_unit));
				  NetWorkRequest.noteSharedPreferencesValues(SetUnitActivity.this,paramsmap, BraceletUtils.lenovoid);
				  
				  finish();
                }
            });
			
			dialog.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Cancel finishes without writing, which drops the new selection.
                	finish();
                }
          });
			
			dialog.show();
			
		}else {
			finish();
		}
	}
}
