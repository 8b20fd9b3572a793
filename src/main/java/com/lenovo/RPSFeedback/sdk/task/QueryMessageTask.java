/*
 * Sends a message query to the feedback server as a multipart POST and hands the decoded result to
 * a listener. init() must run first: it clears the listener and builds fresh Header and QueryParam
 * objects, which the caller then fills through the getters before the task runs.
 * processHttpRequest() posts four JSON parts to the configured host: the header, the hardware and
 * software environment taken from TaskManager's shared state, and the query parameters. On HTTP
 * 200 it passes the body to parseResponseResult(). Every failure path ends in the listener's
 * onFail with either the HTTP status or a local code.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseQuery;
import com.lenovo.RPSFeedback.sdk.model.server.QueryParam;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;
import com.lenovo.feedback.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QueryMessageTask extends AbstractHttpRequestTask {
    private static final String TAG = "QueryMessageTask";
    /**
     * Stays null until a non-null listener is set, and every callback is skipped while it is null.
     */
    private OnQueryMessageListener queryMessageListener;
    private Header headerJson;
    private QueryParam queryParamJson;
    /**
     * These two fields bracket only the execute() call, so the logged time is the network round
     * trip alone and excludes building the request and parsing the reply.
     */
    long mBeginTime = 0;
    long mEndTime = 0;

    /**
     * Needs TaskManager to have been constructed and initialised, because the Header is built from
     * its shared local config manager.
     */
    public void init() {
        TLog.d(TAG, "init()");
        queryMessageListener = null;
        headerJson = new Header(TaskManager.getLocalCfgMgr());
        queryParamJson = new QueryParam();
    }

    /**
     * Decodes the JSON reply. On success it calls onSuccess with the result; otherwise it calls
     * onFail with the server's own error code, which is distinct from the HTTP status. Without a
     * listener the reply is still parsed but nothing is delivered.
     */
    protected void parseResponseResult(String result) {
        HttpRPSResponseQuery queryResult = JsonUtil.fromJson(result, HttpRPSResponseQuery.class);
        if (queryMessageListener != null) {

            if (queryResult.isSuccess()) {
                {
                    /**
                     * Avoid NPE
                     */
                    QueryMessageResult msgResult = queryResult.getQueryMessageResult();
                    // A null message list is replaced with a zero-length array, so a listener can
                    // loop over getMessages() without a null check.
                    if(msgResult.getMessages()==null){
                        msgResult.setMessages(new Message[0]);
                    }
                    /**
                     * DEBUG
                     */
                    if(msgResult!=null){
                    	LogUtil.log(getClass(), "======>" + "LeftCount:" + msgResult.getLeftCount() + ",TotalCount:" + msgResult.getTotalCount());
                    	LogUtil.log(getClass(), "======>" + "parseResponseResult:" + msgResult.toString());
                    }
                    queryMessageListener.onSuccess(msgResult);
                }
            } else {
                queryMessageListener.onFail(queryResult.getErrorCode());
            }
        }
    }

    @Override
    protected void processHttpRequest() {
        // For a host H, the URL becomes "H/query?mode=" followed by the mode currently set on the
        // header, so the mode must be set before the task runs.
        StringBuilder queryURL = new StringBuilder(TaskManager.getLocalCfgMgr().getRpsFeedbackHost());
        queryURL.append("/query?mode=");
        queryURL.append(getHeaderJson().getMode());

        if (TLog.isTestMode()) {
            TLog.d(TAG, "processHttpRequest: queryURL:" + queryURL);
        }

        if (TLog.isTestMode()) {
            TLog.d(TAG, "header: " + JsonUtil.toJson(getHeaderJson()) + " " + "hardEnvironmentJson: "
                    + JsonUtil.toJson(TaskManager.getHardEnvironment()) + " " + "softEnvironmentJson: "
                    + JsonUtil.toJson(TaskManager.getSoftEnvironment()) + " " + "queryParamJson: "
                    + getQueryParamJson().toJsonString());
        }

        // The four part names are the keys under which the JSON strings travel, and each part is
        // sent as UTF-8 text.
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            reqEntity.addPart("Header", new StringBody(JsonUtil.toJson(getHeaderJson()), Charset.forName("UTF-8")));
            reqEntity.addPart("HardEnvironment", new StringBody(JsonUtil.toJson(TaskManager.getHardEnvironment()),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("SoftEnvironment", new StringBody(JsonUtil.toJson(TaskManager.getSoftEnvironment()),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("QueryParam", new StringBody(getQueryParamJson().toJsonString(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            TLog.e(TAG, "processHttpRequest:UnsupportedEncodingException body" + e1.getMessage());
            onFail(1231);
        }

        /* manually no connection retry */
        DefaultHttpRequestRetryHandler rh = new DefaultHttpRequestRetryHandler(0, false);

        // A new client is made for each call, and its connection manager is shut down in the
        // finally block so no connection outlives this request.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.setHttpRequestRetryHandler(rh);
        HttpParams httpParams = new BasicHttpParams();
        HttpPost request = new HttpPost(queryURL.toString());
        // The same server-configured timeout applies to both connecting and waiting for data on
        // the socket.
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TaskManager.getServerConfig()
                .getHttpTimeoutMillis());
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, TaskManager.getServerConfig().getHttpTimeoutMillis());
        request.setParams(httpParams);
        request.setEntity(reqEntity);
        HttpEntity resEntity;

        try {
        	mBeginTime=System.currentTimeMillis(); 
            HttpResponse response = httpClient.execute(request);
            mEndTime=System.currentTimeMillis();
            LogUtil.log(QueryMessageTask.class, "visit the Avatar \uff0ctakes time\uff1a"+(mEndTime -mBeginTime)+"ms");
            int statusCode = response.getStatusLine().getStatusCode();

            // Only status 200 is parsed. Any other status, for example 404, reaches the listener
            // unchanged as onFail(404), on the same channel as the local codes below.
            if (HttpStatus.SC_OK == statusCode) {
                resEntity = response.getEntity();

                String result = EntityUtils.toString(resEntity);

                if (TLog.isTestMode()) {
                    TLog.d(TAG, "Entity:" + result);
                }
                parseResponseResult(result);

                // The entity is released only after parsing, so the body string has already been
                // read out.
                resEntity.consumeContent();
            } else {
                onFail(statusCode);
            }

        } catch (ClientProtocolException e) {
            TLog.e(TAG, "ClientProtocolException: " + e.getMessage());
            onFail(1200);
        } catch (ParseException e) {
            TLog.e(TAG, "ParseException:" + e.getMessage());
            onFail(1230);
        } catch (Exception e) {
            TLog.e(TAG, "Exception:" + e.getMessage());
            onFail(1220);
        } finally {
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Lets every error path report without repeating the null check on the listener.
     */
    private void onFail(int resultCode) {
        if (queryMessageListener != null) {
            queryMessageListener.onFail(resultCode);
        }
    }

    public OnQueryMessageListener getQueryMessageListener() {
        return queryMessageListener;
    }

    /**
     * Passing null leaves the current listener in place rather than clearing it.
     */
    public void setQueryMessageListener(OnQueryMessageListener queryMessageListener) {
        if (queryMessageListener != null) {
            this.queryMessageListener = queryMessageListener;
        }

    }

    /**
     * These getters return the live objects that are serialised into the request, so changes made
     * by the caller after init() shape what gets sent.
     */
    public Header getHeaderJson() {
        return headerJson;
    }

    public QueryParam getQueryParamJson() {
        return queryParamJson;
    }

}
