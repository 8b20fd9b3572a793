/*
 * Caller-side query options that travel in DispatchQueryMessageModel until their values are copied
 * into a ServerFetchFilter for the request.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * Which messages a query returns: at most limit messages, newest first, older than
 * fromMessageID when it is set. The other fields go to the server at their defaults: no time
 * bound, no field match, any hardware environment.
 */
public class FetchFilter {
    /**
     * Paging cursor: pass the ID of the last message of the previous page to get the next, older
     * page.
     */
    private String fromMessageID;
    /**
     * The page size of 20 applies when a caller never calls setLimit.
     */
    private int limit = 20;
    private boolean matchEnvironment;
    private String matchField;
    private String matchValue;
    private long timeLimitFar;
    private long timeLimitNear;

    public String getFromMessageID() {
        return fromMessageID;
    }

    public void setFromMessageID(String fromMessageID) {
        this.fromMessageID = fromMessageID;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean getMatchEnvironment() {
        return matchEnvironment;
    }

    public String getMatchField() {
        return matchField;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public long getTimeLimitFar() {
        return timeLimitFar;
    }

    public long getTimeLimitNear() {
        return timeLimitNear;
    }
}
