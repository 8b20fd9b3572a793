/*
 * Wire form of a query filter, serialized by JsonUtil inside QueryParam. It has only setters, so
 * whoever builds it must copy every value; fields left unset go out as null, 0 or false.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

/**
 * The fetch filter sent in the "QueryParam" part: the FetchFilter's values, plus what is fetched
 * (topics, or the replies of the topic fetchID) and whose topics (user ALL or OWN).
 */
public class ServerFetchFilter {
    public enum FetchType {
        TOPIC, REPLY
    }

    private FetchType fetchType;
    private String fetchID;
    /**
     * Carries a USER name, "ALL" or "OWN", as DispatchQueryMessageModel.getUser returns it.
     */
    private String user;
    private String fromMessageID;
    /**
     * Unlike FetchFilter, this field has no default of 20, so a limit that is not copied is sent
     * as 0.
     */
    private int limit;
    private boolean matchEnvironment;
    private String matchField;
    private String matchValue;
    private long timeLimitFar;
    private long timeLimitNear;

    public void setFetchType(FetchType fetchType) {
        this.fetchType = fetchType;
    }

    public void setFetchID(String fetchID) {
        this.fetchID = fetchID;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setFromMessageID(String fromMessageID) {
        this.fromMessageID = fromMessageID;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMatchEnvironment(boolean matchEnvironment) {
        this.matchEnvironment = matchEnvironment;
    }

    public void setMatchField(String matchField) {
        this.matchField = matchField;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public void setTimeLimitFar(long timeLimitFar) {
        this.timeLimitFar = timeLimitFar;
    }

    public void setTimeLimitNear(long timeLimitNear) {
        this.timeLimitNear = timeLimitNear;
    }
}
