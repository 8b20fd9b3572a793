/*
 * Posts one request body to the server on a background thread and hands the parsed response to a
 * listener on the UI thread. doInBackground sends params[0] through HttpClientHelp and parses the
 * text with BaseHttpRespone.reValue; onPostExecute then calls onResult.
 */
package com.lenovo.bracelet.http;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.utils.L;

public class HttpAsynTask extends
		AsyncTask<BaseHttpBody, Void, BaseHttpRespone> {

	public interface HttpResultListener {
		public void onResult(BaseHttpRespone t);
	}

	private Context context;
	private HttpResultListener l;

	public HttpAsynTask(Context context, HttpResultListener l) {
		this.context = context;
		this.l = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(BaseHttpRespone result) {
		super.onPostExecute(result);
		// The listener can receive null, for example when the body was null; the response is
		// logged only when a listener is set and the result is non-null.
		if (l != null) {
			l.onResult(result);

			if (result != null) {
				L.i("HttpAsynTask", "\n" + (result == null ? "" : result.toString()));
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected BaseHttpRespone doInBackground(BaseHttpBody... params) {
		if (isCancelled()) {
			return null;
		}
		// Only the first body is sent; any extra ones are ignored.
		if (params[0] == null) {
			return null;
		}
		String result = HttpClientHelp
				.postFromServerByHttpClient(context,
						com.lenovo.vb10sdk.net.BaseUrls.server("http://203.0.113.10:8168/fcgi-bin/platform/bin/rest.fcgi"),
						params[0]);
		L.Note("HttpAsynTask", result + "");
		return BaseHttpRespone.reValue(result);
	}

}
