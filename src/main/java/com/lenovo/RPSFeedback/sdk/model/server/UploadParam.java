/*
 * Builds the UploadParam part of a send as JSON with msgInfo and userInfo objects. The MsgInfo is
 * created with the instance, so its message ID exists before the upload.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "UploadParam" part of a send: the message's info and its sender.
 */
public class UploadParam {
    private static final String TAG = "UploadParam";
    private MsgInfo msgInfo = new MsgInfo();
    private UserInfo userInfo;

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // Both parts are parsed again into JSONObjects, so they nest as objects and not as
            // quoted strings.
            json.put("msgInfo", new JSONObject(JsonUtil.toJson(msgInfo)));
            json.put("userInfo", new JSONObject(JsonUtil.toJson(userInfo)));
        } catch (JSONException e) {
            // A JSON error is logged, and the partly built object is returned.
            TLog.e(TAG, "toJsonString", e);
        }
        return json.toString();
    }
}
