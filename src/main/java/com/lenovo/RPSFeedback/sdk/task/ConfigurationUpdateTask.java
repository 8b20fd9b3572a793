/*
 * Refreshes the server settings on a pool thread. It sets the updating flag, requests host/config,
 * stores both values on a 200 response, and clears the flag in finally, so a failure never leaves
 * the flag set. Failures are only logged: the stored settings and timestamp stay as they were, so
 * checkUpdateTimestamp keeps returning true and the next check can retry.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reads the server's settings from host/config, a JSON object with the keys HttpTimeout (seconds)
 * and UpdateInterval (minutes), into TaskManager's ServerConfigManager.
 */
public class ConfigurationUpdateTask extends AbstractHttpRequestTask {
    private static final String TAG = "ConfigurationUpdateTask";

    @Override
    protected void processHttpRequest() {
        TaskManager.getServerConfig().setUpdating(true);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(new HttpGet(TaskManager.getLocalCfgMgr().getRpsFeedbackHost()
                    + "/config"));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                // A missing key falls back to its default, so a body of {} still stores the
                // defaults and a new timestamp; a non-200 response stores nothing.
                TaskManager.getServerConfig().update(
                        json.optInt(Constants.ServerConfig.HttpTimeoutConst.CATEGORY,
                                Constants.ServerConfig.HttpTimeoutConst.SECOND_DEFAULT),
                        json.optInt(Constants.ServerConfig.UpdateIntervalConst.CATEGORY,
                                Constants.ServerConfig.UpdateIntervalConst.INTERVAL_MINUTE_DEFAULT));
            }
        } catch (Exception e) {
            TLog.e(TAG, "processHttpRequest", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
            TaskManager.getServerConfig().setUpdating(false);
        }
    }
}
