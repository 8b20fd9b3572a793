/*
 * Fetches an access token in the background. doInBackground posts the first BaseHttpBody to
 * BaseUrls.TOKEN_URL and reads the "token" key from the JSON reply. onPostExecute then hands the
 * resulting TokenRespone to the listener on the UI thread. A null result means the task was
 * cancelled, no body was given, or no reply came back; a reply that fails to parse still yields an
 * object whose token is null.
 */
package com.lenovo.bracelet.http.token;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.bracelet.http.HttpClientHelp;
import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseUrls;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 用于获取令牌异步请求
 *
 */
public class TokenAsynTask extends AsyncTask<BaseHttpBody, Void, TokenRespone> {
	private Context context;
	private HttpTokenResultListener tokenResultListener;
	
	public TokenAsynTask(Context context, HttpTokenResultListener tokenResultListener) {
		this.context = context;
		this.tokenResultListener = tokenResultListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(TokenRespone result) {
		super.onPostExecute(result);
		// When no listener was given, the result is simply dropped.
		if(tokenResultListener != null) {
			tokenResultListener.onResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected TokenRespone doInBackground(BaseHttpBody... params) {
		if (isCancelled())
			return null;
		// Only the first body is used, and any further arguments are ignored.
		if (params[0] == null)
			return null;
		
		String jsonResultString = HttpClientHelp
				.postFromServerByHttpClient(context, BaseUrls.TOKEN_URL,
						params[0]);
		
		TokenRespone tokenRespone = null;
		if (jsonResultString != null) {
			String token = null;
			ObjectMapper mObjectMapper = new ObjectMapper();
			try {
				Map<String, Object> map = mObjectMapper.readValue(jsonResultString,
					new TypeReference<Map<String, Object>>() {
					});
				
				// Only this key is read, so the ServerAddress, postkey and retcode of the returned
				// object stay null, null and 0.
				token = (String)map.get("token");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			tokenRespone = new TokenRespone();
			tokenRespone.setToken(token);
			
		}
			
		return tokenRespone;
	}
	
	public interface HttpTokenResultListener {
		void onResult(TokenRespone tokenRespone);
	}

}
