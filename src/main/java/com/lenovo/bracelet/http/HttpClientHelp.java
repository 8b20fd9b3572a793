/*
 * Sends HTTP requests through Apache HttpClient and turns the replies into strings, raw streams or
 * bitmaps. The two POST methods share one client that getHttpClient builds lazily under a lock,
 * and its timeouts are fixed by the first call. The download method builds a new client on each
 * call from the static httpParams, and the bitmap method reads through it. Form posts take field
 * names from BaseUrls.BASE_BODY_PARAMS and values from a BaseHttpBody, matched by index. A caught
 * failure is logged and reported as a null return, and any status other than 200 counts as a
 * failure.
 */
package com.lenovo.bracelet.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseUrls;
import com.lenovo.bracelet.utils.L;
import com.lenovo.vb10sdk.net.NetWorkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientHelp {
    private static final String TAG="HttpClientHelp";
    /**
     * Client shared by both POST methods. It stays null until getHttpClient first runs, and
     * nothing here ever resets it.
     */
    private static HttpClient customerHttpClient;

    /**
     * Settings used only by the download client that is built per call. The static block at the
     * end of the class fills them in.
     */
    private static HttpParams httpParams;

    public static final String CHARSET = "utf-8";
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private HttpClientHelp() {
    }

    /**
     * Posts the body's fields as a URL-encoded UTF-8 form using the shared client, and returns the
     * reply text.
     */
    public static String postFromServerByHttpClient(Context context, String url, BaseHttpBody baseBody) {
        HttpPost httpPost = null;
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = null;

        // A null body returns null at once and sends nothing.
        if (baseBody == null) {
            return null;

        }else{
        	try {
                httpPost = new HttpPost(url);
                //添加Params
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Values pair with names by index, so this array needs at least
                // BASE_BODY_PARAMS.length entries. Any extra entries are ignored.
                String[] baseParamsValues = baseBody.getBaseParamsValue();
                for(int i=0;i<BaseUrls.BASE_BODY_PARAMS.length;i++){
                	nameValuePairs.add(new BasicNameValuePair(BaseUrls.BASE_BODY_PARAMS[i], baseParamsValues[i]));
                	L.e("HttpClientHelp", baseParamsValues[i]+"-------------");
                }
                
                // Encodes the pairs as name=value joined by &, with UTF-8 percent-encoding.
                StringEntity entity = new UrlEncodedFormEntity(nameValuePairs,
                        CHARSET);
                entity.setContentType(CONTENT_TYPE);
                httpPost.setEntity(entity);

                HttpClient httpclient = getHttpClient(context);
                HttpResponse response = httpclient.execute(httpPost);
                // Even 201 or 204 counts as a failure here. abort() drops the request instead of
                // reading the error body.
                if (response.getStatusLine().getStatusCode() != 200) {
                    L.e("HttpClientHelp", "postFromServerByHttpClient:连接失败: " + response.getStatusLine().getStatusCode());
                    httpPost.abort();
                    return null;
                }
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    in = resEntity.getContent();
                    StringBuilder sbResult = new StringBuilder();
                    isr = new InputStreamReader(in, CHARSET);
                    br = new BufferedReader(isr);
                    String line;
                    // readLine strips line breaks, and the loop appends lines without them, so a
                    // body of "a\nb" comes back as "ab".
                    while ((line = br.readLine()) != null) {
                        sbResult.append(line);
                    }
                   // Set only after the whole body has been read, so an error partway through
                   // leaves result null.
                   result = sbResult.toString();
                }
                // When the response has no entity, this logs null, and null is returned.
                L.i("HttpClientHelp", "服务器返回："+result);

            } catch (UnsupportedEncodingException e) {
            	L.e("HttpClientHelp", e.getMessage() + "");
            } catch (ClientProtocolException e) {
            	L.e("HttpClientHelp", "ClientProtocolException ");
            } catch (IOException e) {
            	L.e("HttpClientHelp", "IOException");
            } finally {
                // Each close is guarded on its own, so one failure doesn't skip the others. Close
                // errors are dropped.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        

        // Null for a non-200 status, a missing entity or a caught error. Otherwise it is the
        // joined body text.
        return result;
    }

    /**
     * Builds a new client on every call, with the "http" and "https" schemes registered and the
     * shorter timeouts from httpParams. Returns the open response stream, which the caller must close.
     * Returns null on a non-200 status, a missing entity or an I/O error.
     */
    public static InputStream getFileFromServerByHttpClient(Context context, String url) {
        InputStream in = null;
        try {
            HttpGet httpGet = new HttpGet(url);

            SchemeRegistry schReg = new SchemeRegistry();
            // 8169 is the port used when an http URL names none.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8169));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // Both the manager and the client take httpParams, so the 4000 ms connect and read
            // timeouts apply here, not the shared client's settings.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
            HttpClient httpclient = new DefaultHttpClient(conMgr, httpParams);
            HttpResponse response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != 200) {
                L.e("HttpClientHelp", "getBitmapFromServerByHttpClient:连接失败: " + response.getStatusLine().getStatusCode());
                httpGet.abort();
                return null;
            }
            HttpEntity resEntity = response.getEntity();
            // The stream is returned still open. Reading it and closing it are left to the caller.
            if (resEntity != null) {
                in = resEntity.getContent();

            }
        } catch (ParseException e) {
        	L.e("HttpClientHelp", "连接失败" + e.toString());
        } catch (IOException e) {
            L.e("HttpClientHelp", "连接失败" + e.toString());
        }

        return in;
    }

    public static Bitmap getBitmapFromServerByHttpClient(Context context, String url) {
        InputStream in = getFileFromServerByHttpClient(context, url);
        if (in == null) {
            return null;
        }
        // decodeStream consumes the stream. It returns null when the bytes don't decode as an
        // image, and that null passes straight back to the caller.
        Bitmap bmp = BitmapFactory.decodeStream(in);
        if (null != in) {
            try {
                // Closing the entity stream also ends this response.
                in.close();
            } catch (IOException e) {
            }
        }
        return bmp;
    }

    /**
     * Sends a multipart entity built by the caller through the shared client, and returns the
     * reply as a single string with its line breaks removed, or null on failure.
     */
    public static String postBitmapToServerByHttpClient(Context context, String url, MultipartEntity entity) {
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String result = null;
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entity);

            HttpClient httpclient = getHttpClient(context);

            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() != 200) {
                L.e("HttpClientHelp", "postBitmapToServerByHttpClient:连接失败: " + response.getStatusLine().getStatusCode());
                httppost.abort();
                return null;
            }
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                in = resEntity.getContent();
                StringBuilder sbResult = new StringBuilder();
                isr = new InputStreamReader(in, CHARSET);
                br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    sbResult.append(line);
                }
                result = sbResult.toString();
            }
            L.i("HttpClientHelp", "服务器返回：" + result);

        } catch (ParseException e) {
            L.e("HttpClientHelp", "连接失败" + e.toString());
        } catch (IOException e) {
            L.e("HttpClientHelp", "连接失败" + e.toString());
        } catch (Exception e) {
            L.e("HttpClientHelp", "连接失败" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 添加httpClient
     */
    private synchronized static HttpClient getHttpClient(Context context) {
        // Lazy init under the class lock: the first caller builds the client, and every later call
        // gets that same instance. The settings below therefore reflect the context and network
        // state at that first call only.
        if (null == customerHttpClient) {
            HttpParams params = new BasicHttpParams();
            // 设置一些基本参数
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // With Expect: 100-continue, the client sends the headers first and waits for the
            // server's go-ahead before sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params,
                    "android");
            // 超时设置
            /* 从连接池中取连接的超时时间 */
            ConnManagerParams.setTimeout(params, 5000);
            /* 连接超时 */
            int ConnectionTimeOut;
            try {
                // Chosen only once. If isWifiDataEnable is true at the first call, the connect
                // timeout is 5000 ms, otherwise 4000 ms, and that value stays for every later
                // request.
                if(NetWorkUtils.isWifiDataEnable(context)){
                    ConnectionTimeOut = 5000;
                }else{
                    ConnectionTimeOut = 4000;
                }
            } catch (Exception e) {
                // If the network check throws, the code falls back to the longer 5000 ms.
                ConnectionTimeOut = 5000;
                e.printStackTrace();
            }
            HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut);
            /* 请求超时 */
            HttpConnectionParams.setSoTimeout(params, 10000);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            // 8168 is the port used when an http URL names none. Downloads use 8169 instead.
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 8168));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            customerHttpClient = new DefaultHttpClient(conMgr, params);
        }
        return customerHttpClient;
    }

    static {
        // Runs once when the class loads, so httpParams is ready before any download.
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
        HttpConnectionParams.setSoTimeout(httpParams, 4000);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // TCP_NODELAY sends small packets without delay, and each socket gets a 4096-byte buffer.
        HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
    }
}
