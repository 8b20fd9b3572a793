/*
 * Lets the user edit the automatic reply text kept in UserData under auto_reply_content. onCreate
 * loads the saved text, or the default reply string when none is saved, into the edit field with
 * the cursor at the end, and keeps it as the baseline. Leaving by the back key or the title bar's
 * back icon calls back(), which asks whether to save only if the text differs from that baseline.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.BuildUtils;
import com.lenovo.bracelet.utils.L;

/**
 * 自动回复内容编辑
 */
public class AutoReplyEdit extends Activity implements View.OnClickListener {

	private static final String TAG = "AutoReplyEdit";
	private EditText a_reply_et;
	/**
	 * Baseline for detecting edits. When nothing is saved it is set to the default reply, so
	 * leaving with the default text untouched closes without asking.
	 */
	private String auto_reply_content;
	private String mDefualteReply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BuildUtils.isKitKatOrHigher) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		}
		setContentView(R.layout.auto_reply_edit);
		initTitleBar();
		a_reply_et = (EditText) findViewById(R.id.a_reply_et);
		auto_reply_content = UserData.get(this, "auto_reply_content", null);
		L.i(TAG, "已保存的自动回复内容：" + auto_reply_content);
		mDefualteReply = getString(R.string.default_reply);
		// TextUtils.isEmpty treats both null and an empty saved string as nothing saved.
		if(!TextUtils.isEmpty(auto_reply_content)){
			a_reply_et.setText(auto_reply_content);
            a_reply_et.setSelection(auto_reply_content.length());
		} else{
		    a_reply_et.setText(mDefualteReply);
		    a_reply_et.setSelection(mDefualteReply.length());
		    auto_reply_content = mDefualteReply;
		}
	    
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
        if(!BuildUtils.isKitKatOrHigher){
            findViewById(R.id.status_bar).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.status_bar).setVisibility(View.VISIBLE);
        }
		ImageView left_bt = (ImageView) findViewById(R.id.left_bt);
		left_bt.setOnClickListener(this);
		TextView left_title = (TextView) findViewById(R.id.left_title);
		left_title.setText(R.string.a_reply_title);
		left_title.setVisibility(View.VISIBLE);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText(R.string.save);
		right_text.setOnClickListener(this);
		// While the save text stays hidden, saving happens through the confirm button of the
		// dialog in back().
		right_text.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the soft keyboard as soon as the screen resumes, so the user can
		// type straight away.
		imm.showSoftInput(a_reply_et, InputMethodManager.SHOW_FORCED);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bt:
			back();
			break;
		case R.id.right_text:
			// Saves whatever is typed, including an empty string.
			UserData.put(AutoReplyEdit.this, "auto_reply_content", a_reply_et.getText().toString());
			finish();
			break;

		default:
			break;
		}
	}

	private void back(){
		// Compares the current text with the baseline. On a difference, a non-cancelable dialog
		// forces a choice between saving and discarding, and both choices close the screen.
		if (!a_reply_et.getText().toString().equals(auto_reply_content)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.save_change));
			dialog.setMessage(getResources().getString(R.string.sure_to_save_change));
			dialog.setCancelable(false);
			dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserData.put(AutoReplyEdit.this, "auto_reply_content", a_reply_et.getText().toString());
					finish();
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.show();
		} else {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// Routes the system back key through the same unsaved-change check as the back icon.
		back();
	}

}
