/*
 * Uploads an image on a background thread as a multipart POST. The first parameter goes in as a
 * UTF-8 text part, and the optional second one is a file path sent as a JPEG file part. The
 * server's response string is handed to the listener on the UI thread through onPostExecute.
 */
package com.lenovo.bracelet.net;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.bracelet.http.HttpClientHelp;
import com.lenovo.bracelet.http.base.BaseUrls;
import com.lenovo.bracelet.utils.L;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UpImageAsynTask extends AsyncTask<String, Void, String> {

	private Context context;

	public UpImageAsynTask(Context context,
			HttpImageResultListener httpResultListener) {
		super();
		this.context = context;
		this.httpResultListener = httpResultListener;
	}

	private HttpImageResultListener httpResultListener;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result reaches the listener whenever doInBackground skipped the post.
		if (httpResultListener != null) {
			httpResultListener.onResult(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {

		String response = null;
		// Nothing is posted, and null is returned, if the task was cancelled or the first
		// parameter is null.
		if (!isCancelled() && params[0] != null) {
			// 创建一个MultipartEntity对象
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// A failure while building the parts is caught here, including a call that passes only
			// one parameter, so the post still goes out with whatever parts were already added.
			try {
				// 为MultipartEntity对象添加body
				// 图片的路径
				entity.addPart(BaseUrls.PARAMS_IMAGE[0], new StringBody(
						params[0], "multipart/form-data",
						Charset.forName("utf-8")));

				if (params[1] != null) {
					L.e("imageAsyn", "params[1] = "+params[1]);
					ContentBody cbFile = new FileBody(new File(params[1]),
							"image/jpg");
					entity.addPart(BaseUrls.PARAMS_IMAGE[1], cbFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			response = HttpClientHelp.postBitmapToServerByHttpClient(context,
					com.lenovo.vb10sdk.net.BaseUrls.server("http://203.0.113.1:8169/userimageupload.fcgi"), entity);
		}

		return response;
	}

	public interface HttpImageResultListener {
		public void onResult(String result);
	}

}
