/*
 * Plain holder for a sender identity. LocalConfigManager persists its two fields, and UploadParam
 * and QueryParam serialize it into request JSON.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * The sender of a message: a login ID and the kind of that ID (for example an e-mail account, or
 * "DEVICE_..." when the SDK falls back to the device identity).
 */
public class UserInfo {
    private String loginID;
    private String loginIDType;

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getLoginIDType() {
        return loginIDType;
    }

    public void setLoginIDType(String loginIDType) {
        this.loginIDType = loginIDType;
    }
}
