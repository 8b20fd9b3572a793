/*
 * Share picker dialog with four buttons, built from the share_dialog layout. The view is inflated
 * in the constructor and its click listeners are attached in onCreate. Each click closes the
 * dialog and hands the work to the static MainActivity.mMainActivity, except the weibo button when
 * the app named in packname is installed. In that case the dialog itself sends the PNG named by
 * picName from BraceletUtils.PIC_DIR to that app.
 */
package com.lenovo.bracelet.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;

import java.io.File;

public class ShareDialog extends AlertDialog implements View.OnClickListener {

	private Context mContext;
	private View view;
	private static final String TAG = "ShareDialog";
	private static final boolean MODE_CRICLE = false;
	private static final boolean MODE_FIEND = true;

	/**
	 * Must be set before the weibo button is clicked; it names the file PIC_DIR/picName.png, the
	 * same path SleepFragment.screenshots writes for its picTime. If left unset it is 0, giving
	 * 0.png.
	 */
	public long picName; // 截图名字

	public ShareDialog(Context context) {
		super(context, THEME_DEVICE_DEFAULT_LIGHT);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_dialog, null);
		// Setting the view here, before the dialog is shown, lets onCreate find the buttons in it.
		setView(view);
		setTitle(R.string.share);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view.findViewById(R.id.share_friends).setOnClickListener(this);
		view.findViewById(R.id.share_circle).setOnClickListener(this);
		view.findViewById(R.id.share_weibo).setOnClickListener(this);
		view.findViewById(R.id.share_more).setOnClickListener(this);
	}

	public static final String APP_KEY = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every branch follows the same order: cancel() closes the dialog and fires any cancel
		// listener, then the work is delegated, then dismiss(). getWechatDialogData gets true for
		// the friends button and false for the circle button.
		case R.id.share_friends:
			cancel();
			MainActivity.mMainActivity.getWechatDialogData(true);
			dismiss();
			break;

		case R.id.share_circle:
			cancel();
			MainActivity.mMainActivity.getWechatDialogData(false);
			dismiss();
			break;

		case R.id.share_weibo:
			cancel();
			String packname = "com.sina.weibo";
			// 1、判定是否安装了新浪微博
			boolean hasPack = AppUtils.hasInstalledApp(mContext, packname);
			if (hasPack) { // 安装了，直接使用分享
				// 读取截取的图片
				L.i(TAG, "安装了新浪微博");
				String path = BraceletUtils.PIC_DIR + "/" + picName + ".png";
				// The file is not checked for existence here, so the picture must already have
				// been written under this name.
				File file = new File(path);

				L.i(TAG, "" + file.getAbsolutePath());

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				Uri u = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, u);
				// This second setType replaces the text/plain set above, so the intent goes out as
				// image/jpg.
				intent.setType("image/jpg");
				intent.putExtra(Intent.EXTRA_TEXT, "成果分享");
				// mContext need not be an Activity, and starting an activity from a non-Activity
				// context needs FLAG_ACTIVITY_NEW_TASK; setFlags also clears any other flags.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Limits the send to the one package held in packname instead of showing a
				// chooser.
				intent.setPackage(packname);
				mContext.startActivity(intent);
			} else {
				// 使用网页分享
				L.i(TAG, "使用网页分享");
				MainActivity.mMainActivity.iShare(); // 进行网页的分享
			}
			dismiss();
			break;

		case R.id.share_more:
			cancel(); // 取消本dialog
			MainActivity.mMainActivity.moreShare(); // 调用系统分享
			dismiss();
			break;
		}
	}
}
