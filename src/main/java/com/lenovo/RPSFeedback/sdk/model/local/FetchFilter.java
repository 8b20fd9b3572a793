package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * Which messages a query returns: at most limit messages, newest first, older than
 * fromMessageID when it is set, created between timeLimitFar and timeLimitNear (milliseconds,
 * 0 for no bound), whose field matchField equals matchValue, and, with matchEnvironment, sent
 * from the same hardware environment.
 */
public class FetchFilter {
    private String fromMessageID;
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

    public void setMatchEnvironment(boolean matchEnvironment) {
        this.matchEnvironment = matchEnvironment;
    }

    public String getMatchField() {
        return matchField;
    }

    public void setMatchField(String matchField) {
        this.matchField = matchField;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public long getTimeLimitFar() {
        return timeLimitFar;
    }

    public void setTimeLimitFar(long timeLimitFar) {
        this.timeLimitFar = timeLimitFar;
    }

    public long getTimeLimitNear() {
        return timeLimitNear;
    }

    public void setTimeLimitNear(long timeLimitNear) {
        this.timeLimitNear = timeLimitNear;
    }
}
