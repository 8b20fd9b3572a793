/*
 * Sends one vote for a single messageID as an HTTP POST, with an empty multipart body, to the vote
 * endpoint of the configured feedback host, and reports the outcome to an OnVoteListener.
 * processHttpRequest builds the URL, disables retries, applies the server-configured timeout and
 * runs the request. A 200 reply goes to parseResponseResult, which turns the body into an
 * HttpRPSResponse and calls onSuccess, or onFail with the server's error code. A non-200 status or
 * an exception goes through onFail with a local code. messageID and voteListener come from the
 * setters and must be set before the request runs.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponse;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * @Description: the task to vote the given messageID
 * 
 * @see AbstractHttpRequestTask
 * 
 */
public class VoteTask extends AbstractHttpRequestTask {

	private final static String TAG = "VoteTask";

	private OnVoteListener voteListener;
	private String messageID;

	@Override
	protected void processHttpRequest() {
		// Build the vote URL from the feedback host and the messageID
		StringBuilder voteURL = new StringBuilder(TaskManager
				.getLocalCfgMgr().getRpsFeedbackHost());
		voteURL.append("/vote?messageID=");
		// The id is appended verbatim; a null id becomes the literal text "null" in the query.
		voteURL.append(messageID);

		if (TLog.isTestMode()) {
			TLog.d(TAG, "processHttpRequest voteURL:" + voteURL);
		}
		// The body carries no parts; the vote is expressed entirely by the URL.
		MultipartEntity reqEntity = new MultipartEntity();

		// Pass in http post, parameters.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				0, false);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Zero retries and no resending of a request once sent, so a failed attempt is never
		// repeated within this call.
		httpClient.setHttpRequestRetryHandler(retryHandler);

		HttpPost request = new HttpPost(voteURL.toString());

		// Set timeout params.
		HttpParams httpParams = new BasicHttpParams();
		// The same configured value bounds both connection setup and waiting for response data.
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				TaskManager.getServerConfig()
						.getHttpTimeoutMillis());
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, TaskManager
				.getServerConfig().getHttpTimeoutMillis());
		request.setParams(httpParams);
		request.setEntity(reqEntity);

		try {
			HttpResponse response = httpClient.execute(request);

			// Get status code.
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				// The Http request success.

				HttpEntity resEntity = response.getEntity();
				// Reads the whole body into memory before parsing.
				String res = EntityUtils.toString(resEntity);

				if (TLog.isTestMode()) {
					TLog.d(TAG, "Entity:" + res);
				}
				// Parsing runs before consumeContent, so if parsing throws, the generic catch
				// below handles it and the finally block still releases the connection.
				parseResponseResult(res, messageID);
				resEntity.consumeContent();
				
			} else {
				// The Http request fail.
				this.onFail(statusCode);
			}

		} catch (ClientProtocolException e) {
			TLog.e(TAG, "ClientProtocolException: " + e.getMessage());
			// Each exception kind maps to its own fixed code. ClientProtocolException and
			// ParseException must stay ahead of the generic catch, or they would be swallowed by
			// it.
			this.onFail(1200);

		} catch (ParseException e) {
			TLog.e(TAG, "ParseException:" + e.getMessage());
			this.onFail(1230);

		} catch (Exception e) {
			TLog.e(TAG, "Exception:" + e.getMessage());
			// Everything else, including I/O timeouts and errors thrown while parsing the body,
			// reports 1210.
			this.onFail(1210);
		} finally {
			// The client is created for each call, so its connection manager is shut down here
			// every time.
			if (null != httpClient)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * called by the processHttpRequest() when the vote request fail.
	 * 
	 * @param errorCode
	 *            the code that indicate the fail reason
	 */
	private void onFail(int errorCode) {
		// Without a listener, failures are dropped silently.
		if (null != voteListener) {
			voteListener.onFail(messageID, errorCode);
		}
	}

	/**
	 * 
	 * called by the processHttpRequest() when the vote request success.
	 * 
	 * @param jsonString
	 *            the http response entity in String type.
	 * @param messageID
	 *            the message identifier
	 */
	protected void parseResponseResult(String jsonString, String messageID){
		if (TLog.isTestMode()) {
			TLog.d(TAG, "parseResponseResult: messageID:" + messageID);
		}
		// fromJson does not throw on malformed JSON; it returns a response holding whatever fields
		// it managed to copy.
		HttpRPSResponse rsp = JsonUtil.fromJson(jsonString, HttpRPSResponse.class);
		
		if (null != voteListener) {
			boolean isSuccess = rsp.isSuccess();

			if (isSuccess) {
				voteListener.onSuccess(messageID);
			} else {
				// The server's own error code is forwarded unchanged, unlike the local codes used
				// in processHttpRequest.
				int error = rsp.getErrorCode();
				voteListener.onFail(messageID, error);
			}

		}
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public OnVoteListener getVoteListener() {
		return voteListener;
	}

	public void setVoteListener(OnVoteListener voteListener) {
		this.voteListener = voteListener;
	}

}
