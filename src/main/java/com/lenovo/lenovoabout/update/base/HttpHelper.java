/*
 * Performs blocking HTTP GETs with one DefaultHttpClient whose connect and read timeouts are both
 * 6000 ms. It returns the body as a string and logs both the URL and the full response.
 */
package com.lenovo.lenovoabout.update.base;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper { 
	public static final int TIME_OUT_SO = 6000;
	public static final int TIME_OUT_HTTP_CONNECTION = 6000;
	HttpClient mHttpClient;
	
	public HttpHelper() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_HTTP_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SO);
		mHttpClient = new DefaultHttpClient(httpParameters);
	}
	public String get(String url) throws Exception {
		Log.d("HttpHelper", "Get: " + url);
		HttpGet get = new HttpGet(url);
		HttpResponse response= mHttpClient.execute(get);
		// Any status other than exactly 200, including 204 or 206, throws RuntimeException naming
		// the URL.
		if(response.getStatusLine().getStatusCode() != 200) {
			throw new RuntimeException("Fail to get url: " + url);
		}
		// EntityUtils decodes with the charset from the response's content type, falling back to
		// ISO-8859-1 when none is given.
		String result = EntityUtils.toString(response.getEntity());
		Log.d("HttpHelper", "Get.Result: " + result);
		return result;
	}
	
}
