/*
 * Fetches the download URL once on a background thread to learn the file's name from
 * Content-Disposition and its size from Content-Length, without reading the body. run builds a
 * fresh client and GET with a 6 s connect and 10 s read timeout. Any failure (an exception, no
 * response, or a status other than 200 or 206) goes through abortRequest and ends the thread
 * silently. Only when both a name and a positive size were found does it post
 * SUS_DOWNLOAD_REQUESTSTART_EVENT to SusManager, which routes it by "UpdateAffairId" to that
 * affair's download callback.
 */
package com.lenovo.lps.sus.task;

import android.os.Message;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.EventCodes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileInfoThread extends Thread {

    private static final int HTTP_OK = 200;
    private static final int HTTP_PARTIAL_CONTENT = 206;

    private long updateAffairId = -1;
    private String downloadUrl = null;

    private String fileName = null;
    private long fileSize = 0;

    private HttpParams httpParams = null;
    private HttpGet httpGet = null;
    private HttpClient httpClient = null;
    private HttpResponse httpResponse = null;

    public FileInfoThread(long updateAffairId, String downloadUrl) {
        SusLog.debug("PreDownloadThread constructor updateAffairId=" + updateAffairId);

        this.updateAffairId = updateAffairId;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Aborts the in-flight GET and drops the client and response references; every early exit
     * after the request is built goes through here.
     */
    private void abortRequest() {
        if (httpGet != null) {
            httpGet.abort();
            httpGet = null;
        }

        if (httpClient != null) {
            httpClient = null;
        }

        if (httpResponse != null) {
            httpResponse = null;
        }
    }

    public void logExit() {
        SusLog.debug("exit GetFileInfoThread");
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // A null or empty URL ends the thread before any network work, so no message is posted.
        if (downloadUrl == null || downloadUrl != null && downloadUrl.length() == 0) {
            return;
        }

        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpClient = new DefaultHttpClient(httpParams);

        httpGet = new HttpGet(downloadUrl);
        // Both exception types leave httpResponse null, which the check below treats as a failed
        // request.
        try {
            httpResponse = httpClient.execute(httpGet);
        } catch (IllegalArgumentException e1) {
            ;
        } catch (IOException e2) {
            ;
        }

        if (httpResponse == null) {
            abortRequest();
            return;
        }

        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode != HTTP_OK && statusCode != HTTP_PARTIAL_CONTENT) {
            abortRequest();
            return;
        }

        Header disposition = httpResponse.getFirstHeader("Content-Disposition");
        if (disposition != null) {
            String tmp = disposition.getValue();
            // A match at index 0 is rejected, so the header needs text before the parameter.
            // Example: for attachment; filename="app.apk" the match is at 12, and skipping
            // "filename" plus one character for '=' leaves "app.apk" with its quotes.
            if (tmp != null && tmp.indexOf("filename") > 0) {
                try {
                    String name = tmp.substring(tmp.indexOf("filename") + "filename".length() + 1, tmp
                            .length()).trim();
                    // A quoted value keeps the text up to the closing quote ("app.apk" gives
                    // app.apk), or everything after the opening quote if none closes it. An
                    // unquoted value is cut at the first ';', so a.apk; size=5 gives a.apk.
                    if (name.startsWith("\"")) {
                        int end = name.indexOf('"', 1);
                        name = end > 0 ? name.substring(1, end) : name.substring(1);
                    } else if (name.indexOf(';') >= 0) {
                        name = name.substring(0, name.indexOf(';')).trim();
                    }
                    this.fileName = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    ;
                }
            }

            // Content-Length is read only inside the Content-Disposition branch, so without that
            // header fileSize stays 0 and no message is sent; values CommonUtils.isNumeric rejects
            // are ignored.
            Header length = httpResponse.getFirstHeader("Content-Length");
            if (length != null) {
                tmp = length.getValue();
                if (tmp != null && CommonUtils.isNumeric(tmp)) {
                    this.fileSize = Long.valueOf(tmp).longValue();
                }
            }
        }

        // have get file info, notify handlemessage run
        if (this.fileName != null && 0 < fileSize) {
            // SusManager.findCallback locates the affair through the "UpdateAffairId" key, so the
            // key names here must match what the receiver reads.
            Message msg = new Message();
            msg.what = EventCodes.getCode(EventCodes.SUS_DOWNLOAD_REQUESTSTART_EVENT);
            msg.getData().putLong("UpdateAffairId", updateAffairId);
            msg.getData().putLong("fileSize", fileSize);
            msg.getData().putString("fileName", fileName);

            SusManager.sendMessage(msg);
        }
    }

}
