/*
 * Builds the QueryParam part as a JSON string: the filter is always included, and userInfo only
 * when one was set.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "QueryParam" part of a query: the fetch filter, and the user whose own topics are asked for.
 */
public class QueryParam {
    private static final String TAG = "QueryParam";
    private ServerFetchFilter fetchFilter = new ServerFetchFilter();
    private UserInfo userInfo;

    public ServerFetchFilter getFetchFilter() {
        return fetchFilter;
    }

    public void setFetchFilter(ServerFetchFilter fetchFilter) {
        this.fetchFilter = fetchFilter;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // The filter is serialized with JsonUtil and then parsed again into a JSONObject, so
            // it nests as an object and not as an escaped string.
            json.put("fetchFilter", new JSONObject(JsonUtil.toJson(fetchFilter)));
            if (userInfo != null) {
                json.put("userInfo", new JSONObject(JsonUtil.toJson(userInfo)));
            }
        } catch (JSONException e) {
            // On a JSON error, whatever was added so far is still returned, possibly just "{}".
            TLog.e(TAG, "toJsonString", e);
        }
        return json.toString();
    }
}
