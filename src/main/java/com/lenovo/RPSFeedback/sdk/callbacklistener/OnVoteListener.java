/*
 * Callback for vote outcomes, keyed by the voted message's ID.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

/**
 * Result of vote. Called on a task thread.
 */
public interface OnVoteListener {

    void onSuccess(String messageID);

    void onFail(String messageID, int errorCode);
}
