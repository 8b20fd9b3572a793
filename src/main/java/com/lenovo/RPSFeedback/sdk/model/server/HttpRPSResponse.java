/*
 * Base response model. When success is false, errorCode holds the server's code, which
 * CommitMessageTask passes unchanged to the listener's onFail.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

/**
 * The server's answer: {"success":true} or {"success":false,"errorCode":n}. JsonUtil sets every
 * declared field from the JSON key of the same name.
 */
public class HttpRPSResponse {
    private boolean success;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
