/*
 * Callback through which a query reports either one page of messages or a numeric failure code to
 * the caller.
 */
package com.lenovo.RPSFeedback.sdk.callbacklistener;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

/**
 * Result of queryAllTopic, queryMyTopic and queryTopicReply. Called on a task thread.
 */
public interface OnQueryMessageListener {

    void onSuccess(QueryMessageResult result);

    /**
     * @param errorCode an HTTP status, a code of ErrorCode, or the server's own error code
     */
    void onFail(int errorCode);
}
