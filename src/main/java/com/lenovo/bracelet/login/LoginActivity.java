/*
 * Drives the launch-time sign-in screen: it picks a user, pulls that user's profile, goal and
 * settings from the server, and then moves on to the profile-setup page or the main page. On each
 * resume, strategy4 checks in order for a saved current user, then an online account in the
 * LenovoIDApi SDK, then prior login errors. A first login with an online account runs a callback
 * chain: getStSyncCache gets an ST and user id and then a server token, and syncUser starts
 * getUserInfo, which calls getGoalInfo, which calls getSettingInfo, which ends in nextPage. Any
 * failure posts rNotifyErr to the UI thread, and onDestroy stores that failure so a later launch
 * skips the online path. Static BraceletUtils fields carry the chosen lenovoid, userid and token
 * to other screens.
 */
package com.lenovo.bracelet.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zensatix.healthdata.entity.SleepData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.http.token.TokenAsynTask;
import com.lenovo.bracelet.http.token.TokenRespone;
import com.lenovo.bracelet.net.DownImageAsynTask;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.NetWorkRequest;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.GoalSetting;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.net.model.SettingInfoRet;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.net.model.UserInfoRet;
import com.lenovo.bracelet.setting.SetMyProfileActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.balysv.materialripple.MaterialRippleLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class LoginActivity extends Activity implements View.OnClickListener{
    private static final String TAG="LoginActivity";
    private Button bLogin;
    private Button bSkip;
	private TextView hint;
    private Dialog dialog;
	/**
	 * Holds the ST string from the account SDK's callback; the worker thread in getStSyncCache
	 * reads it to look up the user id.
	 */
	public String mToken;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	public static final String RID = "lenovoid_example.lenovo.com";
	private AlertDialog dialog2;

    LOGIN_STATUS status = null;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread.
     * Network and SDK callbacks use it to reach views.
     */
    Handler handler =new Handler();
    /**
     * Shown when the token or a sync step fails. It turns the login button into a retry button and
     * sets onError, which onDestroy saves as "isLoginError".
     */
    Runnable rNotifyErr =new Runnable() {
		@Override
		public void run() {
			L.Note(TAG, "rNotifyErr");
			dissmissDialog();
			T.show(VBApp.appContext, getString(R.string.networkError));
			bLogin.setText(R.string.retry);
			bLogin.setVisibility(View.VISIBLE);
			// This replaces the listener set in initView, so after an error the button no longer
			// opens the account page. It reruns getStSyncCache and clears onError.
			bLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					bLogin.setVisibility(View.GONE);
					getStSyncCache();
					onError=false;
				}
			});
			onError=true;
		}
	};
	/**
	 * Posted when getStData reports no usable account, so that the user can log in or skip.
	 */
	Runnable rNotifyNoUser =new Runnable() {
		@Override
		public void run() {
			L.Note(TAG, "rNotifyNoUser");
			dissmissDialog();
			bLogin.setText(R.string.login);
			bLogin.setVisibility(View.VISIBLE);
			bSkip.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Set only by rNotifyErr and cleared by retry; onDestroy reads it.
	 */
	boolean onError=false;
	/**
	 * Points at the live instance from onCreate until onDestroy. Dialogs and UserData helpers use
	 * it as their Context.
	 */
	public static LoginActivity mLoginActivity;
	/**
	 * Three minutes in milliseconds, the same step as the 180000 ms spacing used by the
	 * sample-data generators below.
	 */
	long interval=3*60*1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.Note(TAG, "onCreate");
	    super.onCreate(savedInstanceState);
        initView();
        mLoginActivity = LoginActivity.this;
        // Runs before onResume, so dialog2 already exists and is showing when onResume checks it.
        showTipsDialog();
        // Loads an ini file from the root of external storage through FileUtils.readIni.
        FileUtils.readIni(Environment.getExternalStorageDirectory() + "/vb.ini");
        VBApp.appContext.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);
	}

	/**
	 * Reads a JSON array of SleepData from the given path and bulk-inserts it through BrandDB. A
	 * missing file is only logged.
	 */
	private void imitateSleepDataByJsonList(String fileName) {
		File file = new File(fileName);
        if(!file.exists()) {
        	L.w(TAG, "文件不存在！");
        }else {
        	String readFile2String = FileUtils.readFile2String(fileName);
        	List<SleepData> list = new Gson().fromJson(readFile2String,
					new TypeToken<List<SleepData>>() {
					}.getType());
			BrandDB.getInstance(VBApp.appContext).insertSleepDataByJsonList(list);
        }
	}

	/**
	 * Parses a text file line by line into timestamp→value pairs and inserts them as day-tagged
	 * sleep data.
	 */
	private void imitateSleepData(String fileName) {
		L.i(TAG, "fileName = " + fileName);
        if (!TextUtils.isEmpty(fileName)) {
        	File file = new File(fileName);
        	try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(read);
				LongSparseArray<Integer> datas = new LongSparseArray<>();
				String lineTxt = null;
				while((lineTxt = bufferedReader.readLine()) != null){
					// The value is the text between the first ':' and "time". The key is the text
					// between the first ':' after "time" and "hm". For example, "v: 15 time: 1234
					// hm" gives key 1234 and value 15.
					String sportSleepStr = lineTxt.substring(lineTxt.indexOf(":") + 1, lineTxt.indexOf("time"));
					String timeStr = lineTxt.substring(lineTxt.indexOf(":", lineTxt.indexOf("time")) + 1, lineTxt.indexOf("hm"));
					// append expects keys in rising order, so the file's lines should already be
					// sorted by timestamp.
					datas.append(Long.parseLong(timeStr.trim()), Integer.parseInt(sportSleepStr.trim()));
				}
				L.i(TAG, "data Size = " + datas.size());
				BrandDB.getInstance(VBApp.appContext).insertSleepDataDayTag(datas);
				bufferedReader.close();
				read.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the consent dialog until the user agrees with "no longer remind" checked, which stores
	 * isAgree="1" in the users prefs.
	 */
	private void showTipsDialog() {
		SharedPreferences sp = UserData.getUsersSp(mLoginActivity);
		String isAgree = sp.getString(UserFiled.isAgree, "0");
		if (isAgree.equals("0")) {
			View inflate = View.inflate(mLoginActivity, R.layout.login_prompt_dialog, null);
			final CheckBox noLongerRemindCheck = (CheckBox) inflate.findViewById(R.id.no_longer_remind_check);
			// The later setCancelable(false) overrides the earlier true, so only the two buttons
			// can close it. Quit finishes the activity.
			dialog2  = new AlertDialog.Builder(mLoginActivity)
			 .setTitle(getResources().getString(R.string.login_prompt_title))
			 .setCancelable(true)
			 .setNegativeButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			})
			.setPositiveButton(getResources().getString(R.string.agree_and_continue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (noLongerRemindCheck.isChecked()) {
							Map<String, String> paramsmap = new HashMap<>();
							paramsmap.put(UserFiled.isAgree, "1");
							NetWorkRequest.noteSharedPreferencesValues(mLoginActivity, paramsmap, UserFiled.sp_users);
						}
						// Login only continues after consent, because onResume skips strategy4
						// while this dialog is showing.
						strategy4();
					}
			 })
			 .setCancelable(false)
			 .setView(inflate)
			 .create();
			dialog2.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.Note(TAG, "onResume  VBApp.logout = " + VBApp.logout);
		
		SharedPreferences sp = getSharedPreferences(UserFiled.sp_users, MODE_PRIVATE);
		String current = sp.getString(UserFiled.sp_current, null);
		
		//本地有有效的当前用户，或在线有用户，则不显示
		if(!TextUtils.isEmpty(current)||LenovoIDApi.getStatus(LoginActivity.this)==LOGIN_STATUS.ONLINE){
			bLogin.setVisibility(View.GONE);
			bSkip.setVisibility(View.GONE);
		}
		
		// When there is no consent dialog, for example because isAgree is already "1", this is
		// where login starts.
		if ((dialog2 == null || !dialog2.isShowing())
				&& !VBApp.logout) {
			strategy4();
		}
		// After a logout, the account page opens once and the flag is reset, so the next resume
		// runs the normal flow.
		if(VBApp.logout){
			bLogin.setVisibility(View.VISIBLE);
			bSkip.setVisibility(View.VISIBLE);
			LenovoIDApi.showAccountPage(mLoginActivity, RID);
			VBApp.logout = false;
		}
	}

	/**
	 * Decides how to log in. A saved current user restores the globals from prefs and leaves at
	 * once. Otherwise, an online SDK account with no stored login error goes through a full sync
	 * on first login, or goes straight to nextPage later. If neither holds, nothing happens and
	 * the buttons stay visible.
	 */
	public void strategy4(){
		L.Note(TAG, "strategy4");
		SharedPreferences sp = getSharedPreferences(UserFiled.sp_users, MODE_PRIVATE);
		String current = sp.getString(UserFiled.sp_current, null);
		boolean isLoginError=sp.getBoolean("isLoginError", false);
    	if(!TextUtils.isEmpty(current)){
    		bLogin.setVisibility(View.GONE);
    		bSkip.setVisibility(View.GONE);
    		BraceletUtils.lenovoid = current;
    		BraceletUtils.userid = UserData.get(UserFiled.userid, null);
			BraceletUtils.token = UserData.get(VBApp.appContext, UserFiled.token, null);
    		nextPage();
    	}else if(!isLoginError&&LenovoIDApi.getStatus(LoginActivity.this)==LOGIN_STATUS.ONLINE){
			bLogin.setVisibility(View.GONE);
			bSkip.setVisibility(View.GONE);
			String userName = LenovoIDApi.getUserName(VBApp.appContext);
			BraceletUtils.lenovoid = userName;
			SharedPreferences sp1 = getSharedPreferences(BraceletUtils.lenovoid,
					Context.MODE_PRIVATE);
			Map<String, String> allMap = (Map<String, String>) sp1.getAll();
			Set<Map.Entry<String, String>> entrySet = allMap.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				L.i(TAG, entry.getKey() + ":" + entry.getValue());
			}
			// Defaults to "true" when nothing is stored. Only getUserInfo and getSettingInfo write
			// "false".
			String isFirstLoginStr = UserData.get(VBApp.appContext, UserFiled.isFirstLogin, "true");
			boolean isFirstLogin = Boolean.parseBoolean(isFirstLoginStr);
			if (isFirstLogin) {
				getStSyncCache();
			} else {
				BraceletUtils.token = UserData.get(VBApp.appContext, UserFiled.token, null);
				nextPage();
			}
		}
	}

	/**
	 * Starts the user-info chain and the avatar download at the same time; navigation depends only
	 * on the chain.
	 */
	private void syncUser() {
		L.Note(TAG, "syncUser");
		getUserInfo();
		NetRequest.dowloadLoadImage(LoginActivity.this, new DownImageAsynTask.HttpDownImageResultListener() {
			@Override
			public void onResult(Bitmap result) {
				L.Note(TAG, "dowloadLoadImage result = " + result);
				if (result != null) {
					OutputStream fos = null;
					try {
						// Saves the avatar as PNG in the app-specific external files directory,
						// under a name that starts with the current lenovoid.
						fos = new FileOutputStream(new File(getExternalFilesDir(null), BraceletUtils.lenovoid + "_" + IMAGE_FILE_NAME));
						result.compress(Bitmap.CompressFormat.PNG, 100, fos);
						L.i(TAG, "保存完毕！");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					L.i(TAG, "没有获取到头像！");
				}
			}
		});
	}
    
    private void initView(){
		AppUtils.init(this);
		L.i(TAG, "initView density = " + AppUtils.density);
        setContentView(R.layout.login_activity);

		bLogin = (Button) findViewById(R.id.login);
		bLogin.setOnClickListener(this);
		bSkip = (Button) findViewById(R.id.skip);
		bSkip.setOnClickListener(this);

		// The button's height is only known after layout, so the ripple setup waits for the first
		// global layout.
		ViewTreeObserver vto = bLogin.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first means the ripple wrappers are built only once, even
				// though wrapping the buttons causes another layout.
				bLogin.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				btnLoginHeight = bLogin.getHeight();
				// The corner radius is half the height divided by density. For example, a 96 px
				// button at density 2.0 gives 24, a fully rounded end.
				MaterialRippleLayout.on(bLogin)
						.rippleColor(Color.parseColor("#585858"))
						.rippleAlpha(0.2f)
						.rippleHover(true)
						.rippleRoundedCorners((int)(btnLoginHeight / (2.0f *  AppUtils.density)))
						.rippleOverlay(true)
						.create();
				MaterialRippleLayout.on(bSkip)
						.rippleColor(Color.parseColor("#585858"))
						.rippleAlpha(0.2f)
						.rippleHover(true)
						.rippleRoundedCorners((int)(btnLoginHeight / (2.0f *  AppUtils.density)))
						.rippleOverlay(true)
						.create();
			}
		});

		hint= (TextView) findViewById(R.id.hint);
	}
	int btnLoginHeight;
	/**
	 * Shows the progress dialog and asks the SDK for an ST. On success, a background thread
	 * resolves the user id, saves it, and asks the server for a token. A saved token then triggers
	 * syncUser; a missing token posts rNotifyErr.
	 */
	public void getStSyncCache(){
		L.Note(TAG, "开始获取token");
        showProgessDialog();
        LenovoIDApi.getStData(VBApp.appContext, RID, new OnAuthenListener() {
			
			@Override
			public void onFinished(boolean flag, String s) {
				if (!flag) {
					handler.post(rNotifyNoUser);
				}else{
					mToken = s;
					L.i(TAG, "flag = " + flag);
					// getUserId runs on a new thread, so it doesn't block the callback's thread.
					new Thread(){
						public void run() {
							String userid = LenovoIDApi.getUserId(VBApp.appContext, mToken, RID);
							L.i(TAG, "userid = " + userid);
							BraceletUtils.userid = userid;
							UserData.put(VBApp.appContext, UserFiled.userid, userid);
							NetRequest.getToken(VBApp.appContext, userid, new TokenAsynTask.HttpTokenResultListener() {
								@Override
								public void onResult(TokenRespone t) {
									// Both a null response and an empty token count as a network
									// error.
									if (t == null || TextUtils.isEmpty(t.getToken())) {
										handler.post(rNotifyErr);
									}else {
										BraceletUtils.token = t.getToken();
										UserData.put(VBApp.appContext, UserFiled.token, BraceletUtils.token);
										L.i(TAG, "token saved");
										syncUser();
									}
								}
							});
						}
					}.start();
				}
			}
		} , true);
	}

	@Override
	protected void onDestroy() {
		L.Note(TAG, "onDestroy");
		SharedPreferences sp = getSharedPreferences(UserFiled.sp_users, MODE_PRIVATE);
		mLoginActivity = null;
		// Clears the logout flag each time the screen goes away.
		sp.edit().putBoolean(UserFiled.userlogout, false).commit();
		if (onError) {
			sp.edit().putBoolean("isLoginError", true).commit();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			L.Note(TAG, "onClick login");
			// When the SDK is already online, that account is used directly with no server sync.
			if(LenovoIDApi.getStatus(LoginActivity.this)!=LOGIN_STATUS.ONLINE){
				LenovoIDApi.showAccountPage(VBApp.appContext, RID);
			}else{
				String userName = LenovoIDApi.getUserName(mLoginActivity);
				BraceletUtils.lenovoid = userName;
				T.show(mLoginActivity, "检测到已有账号"+userName+",直接使用该账号!");
				nextPage();
			}
			break;
		case R.id.skip:
			L.Note(TAG, "onClick skip");
			// Skip logs in as the shared default user, whose prefs file UserData.updateSp selects.
			BraceletUtils.lenovoid = UserFiled.sp_default_user;
			L.i(TAG, "skip lenovoid = " + BraceletUtils.lenovoid);
			UserData.updateSp(BraceletUtils.lenovoid, VBApp.appContext);
			nextPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Retcode "10000" is the only success code. A successful response with no usable payload skips
	 * goal and settings sync and goes straight to nextPage, so isFirstLogin keeps its stored
	 * value.
	 */
	private void getUserInfo(){
    	NetRequest.getUserInfo(this, new HttpAsynTask.HttpResultListener() {
			@Override
			public void onResult(BaseHttpRespone t) {
				if (t != null) {
					L.d(TAG, "getUserInfo：" + t.toString());
					String retcode = t.getRetcode();
					if ("10000".equals(retcode)) {
						String retstring = t.getRetstring();
						if (NetRequest.isAvailable(retstring)) {
							List<UserInfoRet> userInfoRets = BraceletUtils.gson.fromJson(retstring,
									new TypeToken<List<UserInfoRet>>() {
									}.getType());
							// Only the first record is read. Its devmac and its personalSetting
							// JSON, parsed as UserInfo, are saved together.
							String devmac = userInfoRets.get(0).devmac;
							L.i(TAG, userInfoRets.get(0).toString());
							UserInfo userInfo = BraceletUtils.gson.fromJson(userInfoRets.get(0).personalSetting, UserInfo.class);
							UserData.noteUserInfo(mLoginActivity, userInfo, devmac);
							UserData.put(UserFiled.isFirstLogin, "false");
							L.i(TAG, userInfo + "");
							getGoalInfo();
						} else {
							nextPage();
						}
					} else {
						L.d(TAG, "getUserInfo：访问出错");
						handler.post(rNotifyErr);
					}
				} else {
					L.d(TAG, "getUserInfo：访问失败");
					handler.post(rNotifyErr);
				}
			}
		});
	}

	/**
	 * Unlike user info, an empty goal payload still moves on to getSettingInfo; only a missing
	 * response or a code other than "10000" stops the chain.
	 */
	private void getGoalInfo(){
    	NetRequest.getGoalInfo(this, new HttpAsynTask.HttpResultListener() {

			@Override
			public void onResult(BaseHttpRespone t) {
				if (t != null) {
					String retcode = t.getRetcode();
					if ("10000".equals(retcode)) {
						String retstring = t.getRetstring();
						if (NetRequest.isAvailable(retstring)) {
							List<GoalSetting> goalSettingRets = BraceletUtils.gson.fromJson(
									retstring, new TypeToken<List<GoalSetting>>() {
									}.getType());
							// The first element's toString() output is parsed again as GoalInfo
							// JSON.
							GoalInfo goalInfo = BraceletUtils.gson.fromJson(goalSettingRets.get(0).toString(), GoalInfo.class);
							UserData.noteGoalInfo(mLoginActivity, goalInfo);
							L.i(TAG, goalInfo + "");
						} else {
							L.i(TAG, "没有有效的目标信息");
						}
						getSettingInfo();
					} else {
						L.d(TAG, "getUserInfo：访问出错");
						handler.post(rNotifyErr);
					}
				} else {
					L.d(TAG, "getUserInfo：访问失败");
					handler.post(rNotifyErr);
				}
			}
		});
	}

	/**
	 * Last step of the chain. It saves settings if any were returned, marks the user as not
	 * first-login, and navigates. A code other than "10000" or a null response posts rNotifyErr
	 * instead.
	 */
	private void getSettingInfo(){
    	NetRequest.getSettingInfo(this, new HttpAsynTask.HttpResultListener() {

			@Override
			public void onResult(BaseHttpRespone t) {
				if (t != null) {
					String retcode = t.getRetcode();
					if ("10000".equals(retcode)) {
						String retstring = t.getRetstring();
						if (NetRequest.isAvailable(retstring)) {
							List<SettingInfoRet> settingInfoRets = BraceletUtils.gson.fromJson(
									retstring, new TypeToken<List<SettingInfoRet>>() {
									}.getType());
							SettingInfo settingInfo = BraceletUtils.gson.fromJson(settingInfoRets.get(0).toString(), SettingInfo.class);
							UserData.noteSettingInfo(mLoginActivity, settingInfo);
							L.i(TAG, settingInfo + "");
						} else {
							L.i(TAG, "没有有效的设置信息");
						}
						L.i(TAG, "个人信息全部同步完毕，去下一页");
						UserData.put(UserFiled.isFirstLogin, "false");
						nextPage();
					} else {
						L.d(TAG, "getSettingInfo：访问出错");
						handler.post(rNotifyErr);
					}
				} else {
					L.d(TAG, "getSettingInfo：访问失败");
					handler.post(rNotifyErr);
				}
			}
		});
	}
	
	/**
	 * Stores the lenovoid as the current user, so the next launch takes strategy4's first branch.
	 * It then reads isFirstLogin to choose the destination.
	 */
	private void nextPage(){
		L.Note(TAG, "nextPage");

		dissmissDialog();
		
		SharedPreferences mainSp = getSharedPreferences(UserFiled.sp_users, MODE_PRIVATE);
		mainSp.edit().putString(UserFiled.sp_current, BraceletUtils.lenovoid).commit();
        
        SharedPreferences sp2 = UserData.getUserDataSp(LoginActivity.this);
        // This reads from UserData's per-user prefs, so the value belongs to the lenovoid chosen
        // above.
        final boolean isFirstLogin=Boolean.parseBoolean(sp2.getString(UserFiled.isFirstLogin, "true"));
        
        L.i(TAG, BraceletUtils.lenovoid + " isFirstLogin = " + isFirstLogin);
        // The 1000 ms delay runs before the next activity starts and this one finishes.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		        if (isFirstLogin) {
		        	Intent intent = new Intent(LoginActivity.this, SetMyProfileActivity.class);
		        	// flag 0 is the extra SetMyProfileActivity receives on first login.
		        	intent.putExtra("flag", 0);
		        	startActivity(intent);
		        }else {
		        	startActivity(new Intent(LoginActivity.this,MainActivity.class));
		        }
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		        LoginActivity.this.finish();
			}
		}, 1000L);
	}
	
	/**
	 * The dialog is created on first use and reused afterwards. The hint text shows the "checking
	 * user" message until dissmissDialog resets it.
	 */
	private void showProgessDialog() {
		if (dialog == null) {
			dialog = new Dialog(LoginActivity.this, R.style.circle_progress_dialog);
			dialog.setContentView(R.layout.circle_progress_dialog);
		}
		dialog.setCancelable(false);
		dialog.show();
		hint.setText(R.string.checkout_user);
	}

	private void dissmissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		hint.setText(R.string.string_login);
	}
	/**
	 * Builds ten days of random step samples, each value from 0 to 29, and inserts them. A null
	 * lenovoid falls back to the default user first.
	 */
	public void addStepHistory(){
		L.i(TAG, "addStepHistory");
		if(BraceletUtils.lenovoid==null){
			BraceletUtils.lenovoid = UserFiled.sp_default_user;
		}
		long start=System.currentTimeMillis();
		BrandDB mBrandDB = new BrandDB(VBApp.appContext);
		Random r=new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();
		// Rounds the current time down to midnight UTC, in milliseconds.
		long t=System.currentTimeMillis()/1000/60/60/24*1000*60*60*24;
		int days=10;
		// 300 samples, 3 minutes apart, for each of the last ten days
		for (int j = 0; j < days; j++) {
			// This works out to day j's midnight minus 3 hours. For j=9 (today) that is 21:00 UTC
			// yesterday, and 300 samples 3 minutes apart then cover 15 hours.
			long time = t-(days-j-1)*86400000L+5*60*60*1000L-8*60*60*1000L;
			for (int i = 0; i < 300; i++) {
				data.put(180000*i+time, r.nextInt(30));
			}
		}
		L.i(TAG, "addStepHistory  "+",create data use "+(System.currentTimeMillis()-start)+" ms");
		mBrandDB.insertStepData(data);
		L.i(TAG, "addStepHistory  "+data.size()+" lines , use "+(System.currentTimeMillis()-start)+" ms");
	}
	/**
	 * Builds one random sleep session for each of the last ten days and inserts them.
	 */
	public void addSleepHistory(){
		L.i(TAG, "addSleepHistory");
		if(BraceletUtils.lenovoid==null){
			BraceletUtils.lenovoid = UserFiled.sp_default_user;
		}
		BrandDB mBrandDB = new BrandDB(VBApp.appContext);
		Random r=new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();
		for (int i = 0; i < 10; i++) {
			// Midnight UTC of i days ago, minus 12 hours, is noon UTC of the day before.
			long t=(System.currentTimeMillis()/1000/60/60/24-i)*1000*60*60*24-1000*60*60*12;
			// Shifts the start by 0 to 46 steps of 3 minutes, up to 138 minutes later.
			t+=(r.nextInt(47)*180000)+0;
			int num=r.nextInt(200);
			// Gives 1 to 200 samples, 3 minutes apart.
			for (int j = 0; j < num+1; j++) {
				int s=r.nextInt(4);
				// s is 0 to 3, so s%3 is 0 for both 0 and 3. Value 7 gets half of all samples,
				// while 15 and 65 get a quarter each.
				if(s%3==0){
					data.put(180000*j+t, 7);
				}else if(s%3==1){
					data.put(180000*j+t, 15);
				}else if(s%3==2){
					data.put(180000*j+t, 65);
				}
			}
		}
		mBrandDB.insertSleepData(data);
	}
	/**
	 * Same as addSleepHistory, but only one session is built.
	 */
	public void addSleepHistoryToday(){
		L.i(TAG, "addSleepHistory");
		if(BraceletUtils.lenovoid==null){
			BraceletUtils.lenovoid = UserFiled.sp_default_user;
		}
		BrandDB mBrandDB = new BrandDB(VBApp.appContext);
		Random r=new Random();
		LongSparseArray<Integer> data = new LongSparseArray<Integer>();
			// Tomorrow's UTC midnight minus 12 hours is noon UTC today.
			long t=(System.currentTimeMillis()/1000/60/60/24+1)*1000*60*60*24-1000*60*60*12;
			t+=(r.nextInt(47)*180000)+0;
			Log.i("AAAAAA", "today = " + TimeUtils.sdf_ymdhmsS.format(t));
			int num=r.nextInt(200);
			for (int j = 0; j < num+1; j++) {
				int s=r.nextInt(4);
				if(s%3==0){
					data.put(180000*j+t, 7);
				}else if(s%3==1){
					data.put(180000*j+t, 15);
				}else if(s%3==2){
					data.put(180000*j+t, 65);
				}
			}
		mBrandDB.insertSleepData(data);
	}
}
