/*
 * Callback for send outcomes. Both methods carry the message ID, so a caller can match results
 * from several concurrent sends.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

/**
 * Result of each sendMessage, with the message ID that sendMessage returned (for an attachment,
 * the ID of the message the files were added to). Called on a task thread.
 */
public interface OnSendMessageListener {

    void onSuccess(String messageID);

    void onFail(String messageID, int errorCode);
}
