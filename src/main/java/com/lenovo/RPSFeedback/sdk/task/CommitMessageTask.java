/*
 * Performs one send on a pool thread. init must come before the setters, because it creates the
 * header and upload param that getHeaderJson and getUploadParamJson return for setting the mode
 * and message ID. processHttpRequest copies the title and label into the MsgInfo, builds the
 * multipart body, and posts it with the server-configured timeout and no retries. It then reports
 * to the shared send listener, always tagged with the MsgInfo's message ID. A non-200 status is
 * reported as the HTTP code, a parsed failure as the server's code, and a local problem as an
 * ErrorCode value.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.api.ErrorCode;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseUpload;
import com.lenovo.RPSFeedback.sdk.model.server.MsgInfo;
import com.lenovo.RPSFeedback.sdk.model.server.UploadParam;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends a new message, a reply or attachments as one multipart POST to host/send?mode=MODE: the
 * parts Header, HardEnvironment, SoftEnvironment and UploadParam, one part per file, then (except
 * in ATTACH mode) the body as the part MSG, in the order of the upload's dataType list. The
 * outcome goes to TaskManager's OnSendMessageListener. Call init() before setting any fields.
 */
public class CommitMessageTask extends AbstractHttpRequestTask {
    private static final String TAG = "CommitMessageTask";
    /**
     * Created in init; its mode selects both the URL query and whether the MSG body part is sent.
     */
    private Header headerJson;
    private UploadParam uploadParamJson;
    private List<FileAttachment> attachment;
    private String msgBody;
    private String msgTitle;
    private String msgLabel;

    /**
     * The upload starts with the user info set on the SDK, null if there is none.
     */
    public void init() {
        // TaskManager's LocalConfigManager must already be initialized, because the header copies
        // its package name here.
        headerJson = new Header(TaskManager.getLocalCfgMgr());
        uploadParamJson = new UploadParam();
        // The user info is a snapshot taken now, so a later change of the stored user does not
        // affect a task that was already created.
        uploadParamJson.setUserInfo(TaskManager.getLocalCfgMgr().getUserInfo());
    }

    @Override
    protected void processHttpRequest() {
        MsgInfo msgInfo = uploadParamJson.getMsgInfo();
        // Title and label are copied at run time, so setters called after init but before run
        // still take effect.
        msgInfo.setTitle(msgTitle);
        msgInfo.setLabel(msgLabel);
        StringBuilder sendURL = new StringBuilder(TaskManager.getLocalCfgMgr().getRpsFeedbackHost());
        sendURL.append("/send?mode=");
        sendURL.append(headerJson.getMode());
        TLog.d(TAG, "processHttpRequest: sendURL:" + sendURL);

        MultipartEntity reqEntity = new MultipartEntity();
        try {
            // Text parts are encoded as UTF-8 explicitly, so non-ASCII titles and bodies are sent
            // intact.
            reqEntity.addPart("Header", new StringBody(JsonUtil.toJson(headerJson), Charset.forName("UTF-8")));
            reqEntity.addPart("HardEnvironment", new StringBody(JsonUtil.toJson(TaskManager.getHardEnvironment()),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("SoftEnvironment", new StringBody(JsonUtil.toJson(TaskManager.getSoftEnvironment()),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("UploadParam", new StringBody(uploadParamJson.toJsonString(), Charset.forName("UTF-8")));
            if (attachment != null) {
                for (FileAttachment file : attachment) {
                    // Each file part is named by its type, so two PIC files give two parts named
                    // PIC, in list order.
                    reqEntity.addPart(file.getType().name(), new FileBody(new File(file.getFilePath())));
                }
            }
            // ATTACH only adds files to an existing message, so it sends no MSG part.
            if (headerJson.getMode() != Header.Mode.ATTACH) {
                reqEntity.addPart(Constants.MsgConstants.DataType.MSG.name(),
                        new StringBody(msgBody, Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            TLog.e(TAG, "processHttpRequest:UnsupportedEncodingException body" + e.getMessage());
            // This failure is reported before any network work; no client exists yet, so there is
            // nothing to shut down.
            onFail(ErrorCode.ERROR_UNSUPPORTED_ENCODEING);
            return;
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Zero retries, and no retry even for a request that was already sent, so a failed POST is
        // reported once rather than uploaded again.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect and socket timeouts use the server-configured value; for example, 30 s
        // becomes 30000 ms.
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TaskManager.getServerConfig()
                .getHttpTimeoutMillis());
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, TaskManager.getServerConfig().getHttpTimeoutMillis());
        HttpPost request = new HttpPost(sendURL.toString());
        request.setParams(httpParams);
        request.setEntity(reqEntity);

        try {
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 leads to a parsed body; any other status, such as 500, is passed to
            // onFail as the error code itself.
            if (HttpStatus.SC_OK == statusCode) {
                HttpEntity resEntity = response.getEntity();
                String result = EntityUtils.toString(resEntity);
                TLog.d(TAG, "Entity:" + result);
                parseResponseResult(result);
                resEntity.consumeContent();
            } else {
                onFail(statusCode);
            }
        } catch (ClientProtocolException e) {
            TLog.e(TAG, "ClientProtocolException: " + e.getMessage());
            onFail(ErrorCode.ERROR_CLIENT_PROTOCOL);
        } catch (ParseException e) {
            TLog.e(TAG, "ParseException:" + e.getMessage());
            onFail(ErrorCode.ERROR_PARSE_RESPONSE);
        } catch (FileNotFoundException e) {
            // A file removed after sendMessage checked it.
            TLog.e(TAG, "FileNotFoundException:" + e.getMessage());
            onFail(ErrorCode.ERROR_FILE_NOT_FOUND);
        } catch (Exception e) {
            // Catch-all for I/O errors and timeouts, reported as one generic send failure.
            TLog.e(TAG, "Exception:" + e.getMessage());
            onFail(ErrorCode.ERROR_SEND_MESSAGE_FAIL);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Turns a 200 body into the listener call: success gives onSuccess, otherwise the server's
     * errorCode goes to onFail. The listener is read from TaskManager at report time, and with
     * none registered the result is dropped.
     */
    protected void parseResponseResult(String result) {
        HttpRPSResponseUpload rsp = JsonUtil.fromJson(result, HttpRPSResponseUpload.class);
        OnSendMessageListener listener = TaskManager.getSendMessageListener();
        if (listener != null) {
            if (rsp.isSuccess()) {
                listener.onSuccess(uploadParamJson.getMsgInfo().getMessageID());
            } else {
                listener.onFail(uploadParamJson.getMsgInfo().getMessageID(), rsp.getErrorCode());
            }
        }
    }

    /**
     * Shared path for local and HTTP-level failures, always tagged with this task's message ID.
     */
    private void onFail(int errorCode) {
        OnSendMessageListener listener = TaskManager.getSendMessageListener();
        if (listener != null) {
            listener.onFail(uploadParamJson.getMsgInfo().getMessageID(), errorCode);
        }
    }

    public Header getHeaderJson() {
        return headerJson;
    }

    public UploadParam getUploadParamJson() {
        return uploadParamJson;
    }

    public void setAttachment(List<FileAttachment> attachment) {
        this.attachment = attachment;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgLabel(String msgLabel) {
        this.msgLabel = msgLabel;
    }
}
