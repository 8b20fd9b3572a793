/*
 * Posts one BaseHttpBody to BaseUrls.BASIC_URL on a background thread through HttpClientHelp and
 * hands the outcome to an optional listener on the main thread. Only the first body passed to
 * execute is sent.
 */
package com.lenovo.vb10sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.vb10sdk.utils.LogSDK;

public class HttpAsynTask extends AsyncTask<BaseHttpBody, Void, BaseHttpRespone>{
	
	private Context context;

	private HttpResultListener httpResultListener;
	
	public HttpAsynTask(Context context, HttpResultListener httpResultListener) {
		super();
		this.context = context;
		this.httpResultListener = httpResultListener;
	}

	@Override
    protected void onPreExecute() {
            // 第一个执行方法
            super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(BaseHttpRespone result) {
            // 这个函数在doInBackground完成后被调用，其中result参数就是后台函数返回的值
            super.onPostExecute(result);
            // A null listener drops the result. A cancelled task gets onCancelled instead of this
            // method, so the listener is not told.
            if(httpResultListener != null){
            	httpResultListener.onResult(result);
            }
    }
    
    @Override
    protected void onProgressUpdate(Void... values) {
            // 这个方法在调用publishProgress之后被调用，UI notification
            super.onProgressUpdate(values);
    }
    @Override
	protected BaseHttpRespone doInBackground(BaseHttpBody... params) {
		BaseHttpRespone result = null;
		// The result stays null when the task is cancelled, when the first body is null or when
		// the post returns null; a non-null reply is logged raw before a response is built.
		if (!isCancelled()) {
			if (params[0] == null) {
				return result;
			}
			
			String jsonResultString = HttpClientHelp.postFromServerByHttpClient(context, BaseUrls.BASIC_URL, params[0]);
			if (jsonResultString != null) {
				LogSDK.e("HTTP", jsonResultString);
				result = new BaseHttpRespone(null, null, null);
			}
			
		}else {
			return result;
		}
		return result;
	}
	
	/**
	 * 访问完成后回调
	 */
	public interface HttpResultListener {
		
		public void onResult(BaseHttpRespone baseHttpRespone);
	}
	
}
