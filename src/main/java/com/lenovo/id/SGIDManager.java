/*
 * Wraps an account ID API in static helpers. quickLogin gets authentication data, then looks up
 * the user id off the main thread, and send gives token, id, name and status to the listener as a
 * map. Results pass through static fields, so a second quickLogin replaces the listener the first
 * will report to.
 */
package com.lenovo.id;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnInitFinishListener;

import java.util.HashMap;
import java.util.Map;

public class SGIDManager {
	static String token;
	static String mid;
	static String username;
	static String status;
	static String login_status;
	static LoginListener mlistener;
	
	public static void quickLogin(Context context,String key,LoginListener listener){
		mlistener=listener;
		final Context mcontext=context;
		final String mkey=key;
		OnAuthenListener callback= new OnAuthenListener() {
			
			@Override
			public void onFinished(boolean ret, String authenData) {
				token=authenData;
				LOGIN_STATUS status=LenovoIDApi.getStatus(mcontext);
				// Any state other than ONLINE is reported as the string offline.
				login_status=status==LOGIN_STATUS.ONLINE? "online":"offline";
				username=LenovoIDApi.getUserName(mcontext);
				
				// The user-id lookup needs st data fetched with the key, so both calls run in
				// doInBackground; onPostExecute then stores the id and calls send on the main
				// thread.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String st = LenovoIDApi.getStData(mcontext, mkey);
						String userId = LenovoIDApi.getUserId(mcontext, st, mkey);
						return userId;
					}

					@Override
					protected void onPostExecute(String result) {
						mid=result;
						send();
					}
				}.execute();
			}};
		LenovoIDApi.getStData(context, mkey, callback, true);
		
	}
	public static void send(){
		Map map = new HashMap();
		map.put("token", token);
		map.put("id", mid);
		map.put("name", username);
		map.put("status", login_status);
		Log.d("aaaaaaa::", map.size()+"");
		Log.d("aaaaaaa::", mlistener+"");
		mlistener.finished(map);
	}
	
	public interface LoginListener{
		
		public void finished(Map mapse);
	}
	
	
	/**
	 * 初始化接口
	 * @param context
	 * @param realmId
	 * @param iniCallback
	 */
	public static void init(Context context, String realmId,OnInitFinishListener iniCallback){
		LenovoIDApi.init(context, realmId, iniCallback);
		
	}
	
	public static void showAccountPage(Context context,String realmId){
		LOGIN_STATUS status=LenovoIDApi.getStatus(context);
		// The account page opens only for an online session; otherwise a short toast asks the user
		// to log in first.
		if(status==LOGIN_STATUS.ONLINE){
			LenovoIDApi.showAccountPage(context, realmId);
		}else{
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		}
		
	}
}
