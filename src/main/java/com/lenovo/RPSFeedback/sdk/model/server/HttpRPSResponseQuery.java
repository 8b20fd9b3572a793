/*
 * Query response model that adds the page of messages, of the type
 * OnQueryMessageListener.onSuccess takes; on failure only the inherited errorCode matters.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;

/**
 * The server's answer to a query, with the page under the key "queryMessageResult".
 */
public class HttpRPSResponseQuery extends HttpRPSResponse {
    private QueryMessageResult queryMessageResult;

    public QueryMessageResult getQueryMessageResult() {
        return queryMessageResult;
    }

    public void setQueryMessageResult(QueryMessageResult queryMessageResult) {
        this.queryMessageResult = queryMessageResult;
    }
}
