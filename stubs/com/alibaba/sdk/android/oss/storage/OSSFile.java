// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss; Maven Central serves only
// the 2.x SDK, whose classes differ): uploads a local file to its object key by one signed HTTP PUT on a background thread (the
// upload is not split into resumable parts here).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private File uploadFile;
    private String contentType;

    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucket.getBucketName();
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.uploadFile = file;
        this.contentType = contentType;
    }

    public void ResumableUploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(callback);
            }
        }).start();
    }

    private void upload(SaveCallback callback) {
        HttpURLConnection connection = null;
        try {
            SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = gmt.format(service.now());
            String resource = "/" + bucket.getBucketName() + "/" + objectKey;
            String auth = service.getTokenGenerator().generateToken("PUT", "", contentType, date, "", resource);
            connection = (HttpURLConnection) new URL("http://" + service.host(bucket) + "/" + objectKey).openConnection();
            connection.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
            connection.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(uploadFile.length());
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Authorization", auth);
            int total = (int) uploadFile.length(), sent = 0;
            InputStream in = new FileInputStream(uploadFile);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sent += len;
                    callback.onProgress(objectKey, sent, total);
                }
            } finally {
                in.close();
                out.close();
            }
            int status = connection.getResponseCode();
            if (status / 100 == 2) {
                callback.onSuccess(objectKey);
            } else {
                callback.onFailure(objectKey, new OSSException("HTTP " + status, status, null));
            }
        } catch (Exception e) {
            callback.onFailure(objectKey, new OSSException(String.valueOf(e), 0, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
