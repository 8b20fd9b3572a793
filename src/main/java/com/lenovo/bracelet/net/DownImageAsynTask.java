/*
 * AsyncTask that downloads a bitmap on a background thread and hands the result to the listener on
 * the UI thread in onPostExecute.
 */
package com.lenovo.bracelet.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lenovo.bracelet.http.HttpClientHelp;

/**
 * Fetches an image (the user's avatar) from the URL given to execute, off the UI thread.
 */
public class DownImageAsynTask extends AsyncTask<String, Void, Bitmap> {

    public interface HttpDownImageResultListener {
        void onResult(Bitmap result);
    }

    private Context context;
    private HttpDownImageResultListener l;

    public DownImageAsynTask(Context context, HttpDownImageResultListener l) {
        this.context = context;
        this.l = l;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only params[0] is used; a null URL or a task already cancelled gives a null bitmap
        // without any request.
        if (isCancelled() || params[0] == null) {
            return null;
        }
        return HttpClientHelp.getBitmapFromServerByHttpClient(context, params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Null results are passed on too, so the listener must handle a failed download.
        if (l != null) {
            l.onResult(result);
        }
    }
}
