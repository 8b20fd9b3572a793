/*
 * Sends form-encoded POST requests and plain GET downloads over Apache HttpClient, and turns a GET
 * download into a Bitmap. POST requests go through one lazily built, synchronized shared client
 * whose timeouts are fixed when it is first created. GET downloads instead build a fresh client on
 * each call from the static httpParams. getBitmapFromServerByHttpClient calls
 * getFileFromServerByHttpClient and closes the stream it gets back. Every public method logs
 * failures and returns null rather than throwing checked exceptions.
 */
package com.lenovo.vb10sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient
 * 
 */
public class HttpClientHelp {
	/**
	 * Created on the first getHttpClient call and reused by every later POST, so its settings
	 * never change after that.
	 */
	private static HttpClient customerHttpClient;

	public static final String CHARSET = "utf-8";
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	private static final String TAG = "HttpClientHelp";
	/**
	 * Shared by every getFileFromServerByHttpClient call; the POST client builds its own params
	 * instead.
	 */
	private static HttpParams httpParams;
	
	static {
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 4000);//设置连接超时  
		HttpConnectionParams.setSoTimeout(httpParams, 4000);//设置请求超时  
		HttpConnectionParams.setTcpNoDelay(httpParams, true);  
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096); //设置socket缓冲区大小

	}
	
	/**
	 * Only static members, so the class is never instantiated.
	 */
	private HttpClientHelp() {
	}

	/**
	 * 从服务器端得到数据
	 * 
	 * @param path
	 * @return
	 */
	public static String postFromServerByHttpClient(Context context, String path,
			BaseHttpBody httpBody) {
		// A null body gives null at once, with no network call.
		if(httpBody == null){
			return null;
		}
		String result = null;
		HttpPost httpPost = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try {
			httpPost = new HttpPost(path);
			List<NameValuePair> nvpts = new ArrayList<NameValuePair>();
			// The values array must be at least as long as BaseUrls.BASE_BODY_PARAMS, because it
			// is indexed by that array's positions; a shorter array throws
			// ArrayIndexOutOfBoundsException, which no catch below handles.
			String[] params = httpBody.getBaseParamsValue();
			for (int i = 0; i < BaseUrls.BASE_BODY_PARAMS.length; ++i) {
				nvpts.add(new BasicNameValuePair(BaseUrls.BASE_BODY_PARAMS[i], params[i]));
				Log.e(TAG, BaseUrls.BASE_BODY_PARAMS[i]+"-------------");
			}
			
			// UrlEncodedFormEntity encodes the name and value pairs as UTF-8, giving a body like
			// a=1&b=2.
			StringEntity entities = new UrlEncodedFormEntity(nvpts, CHARSET);
			entities.setContentType(CONTENT_TYPE);
			httpPost.setEntity(entities);

			HttpClient client = getHttpClient(context);
			HttpResponse httpResponse = client.execute(httpPost);
			// Only a 200 response is read; any other status leaves result null and aborts the
			// request, freeing its connection.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					inputStream = httpEntity.getContent();
					StringBuilder sb = new StringBuilder();
					inputStreamReader = new InputStreamReader(inputStream,
							CHARSET);
					reader = new BufferedReader(inputStreamReader);
					String tempLine = null;
					// readLine drops line terminators, so a response "a\nb" comes back as "ab".
					while ((tempLine = reader.readLine()) != null) {
						sb.append(tempLine);
					}
					result = sb.toString();
				}
				Log.i(TAG, "服务器返回：" + result);
			} else {
				Log.e(TAG, "postFromServerByHttpClient:连接失败: "
						+ httpResponse.getStatusLine().getStatusCode());
				httpPost.abort();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "连接失败" + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns the response body stream still open, and the caller must close it; null on a non-200
	 * status, a missing entity or an I/O error.
	 */
	public static InputStream getFileFromServerByHttpClient(Context context, String string) {
		HttpGet httpGet = null;
		InputStream inputStream = null;
		try {
			httpGet = new HttpGet(string);
			SchemeRegistry schReg = new SchemeRegistry();
			// Only the http scheme is registered here, with 8169 as its default port when the URL
			// gives none.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8169));
			
			ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(httpParams, schReg);
			DefaultHttpClient di = new DefaultHttpClient(connMgr,httpParams);
			HttpResponse httpResponse = di.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					inputStream = httpEntity.getContent();					
				}
			} else {
				Log.e(TAG, "getBitmapFromServerByHttpClient:连接失败: "
						+ httpResponse.getStatusLine().getStatusCode());
				httpGet.abort();
			}
		} catch (ParseException e) {
			Log.e(TAG, "连接失败" + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "连接失败" + e.toString());
		} 
		
		return inputStream;
	}
	/**
	 * 从服务器端得到图片
	 * 
	 * @param string
	 * @return
	 */
	public static Bitmap getBitmapFromServerByHttpClient(Context context, String string) {
		// The returned stream may be null on any of the failures described for
		// getFileFromServerByHttpClient.
		InputStream inputStream = getFileFromServerByHttpClient(context, string);
		Bitmap bit =  BitmapFactory.decodeStream(inputStream);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e1) {
			}
		}
		return bit;
	}

	/**
	 * http客户端网络访问工具
	 * 
	 * @return
	 */
	private static synchronized HttpClient getHttpClient(Context context) {
		// Lazy creation under the method's synchronized lock means concurrent first callers build
		// only one client.
		if (customerHttpClient == null) {
			final HttpParams p = new BasicHttpParams();

			// Caps at 5000 ms how long a request waits for a connection from the pool.
			ConnManagerParams.setTimeout(p, 5 * 1000);
			
			// Connection timeout of 5 seconds on WiFi, 4 seconds otherwise; socket timeout of 10 seconds.
			int connectionTimeout = 5 * 1000;
			try {
				// The network check runs once at creation; if it throws, the 5000 ms default is
				// kept.
				if (!NetWorkUtils.isWifiDataEnable(context)) {
					connectionTimeout = 4 * 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	        HttpConnectionParams.setConnectionTimeout(p, connectionTimeout);
	        HttpConnectionParams.setSoTimeout(p, 10 * 1000);

			HttpProtocolParams.setVersion(p, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(p, CHARSET);
			HttpProtocolParams.setUseExpectContinue(p, true);
			HttpProtocolParams.setUserAgent(p, "android");

			SchemeRegistry schReg = new SchemeRegistry();
			// URLs without an explicit port use 8168 for http and 443 for https.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8168));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			
	        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(p, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, p);
		}
		
		return customerHttpClient;
	}
}
