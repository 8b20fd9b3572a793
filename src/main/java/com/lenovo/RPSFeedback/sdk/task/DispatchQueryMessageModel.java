/*
 * Bundles a query's settings: the caller's filter and listener, the header mode, what to fetch,
 * the reply target, and whose topics. Every field has a setter, and two have defaults: the filter
 * is a fresh FetchFilter with a limit of 20, and the user is ALL.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;

/**
 * What RPSFeedback's queries hand to TaskManager.dispatch.
 */
public class DispatchQueryMessageModel {
    /** Whose topics: everyone's, or the user's (or device's) own. */
    public enum USER {
        ALL, OWN
    }

    private FetchFilter filter = new FetchFilter();
    private Header.Mode mode;
    private ServerFetchFilter.FetchType fetchType;
    /**
     * The listener travels with each query, unlike sends, whose listener CommitMessageTask reads
     * from TaskManager.
     */
    private OnQueryMessageListener listener;
    private String messageID;
    /** A reply query sets no user and asks for the replies of messageID. */
    private USER user = USER.ALL;

    public FetchFilter getFilter() {
        return filter;
    }

    public void setFilter(FetchFilter filter) {
        this.filter = filter;
    }

    public Header.Mode getMode() {
        return mode;
    }

    public void setMode(Header.Mode mode) {
        this.mode = mode;
    }

    public ServerFetchFilter.FetchType getFetchType() {
        return fetchType;
    }

    public void setFetchType(ServerFetchFilter.FetchType fetchType) {
        this.fetchType = fetchType;
    }

    public OnQueryMessageListener getListener() {
        return listener;
    }

    public void setListener(OnQueryMessageListener listener) {
        this.listener = listener;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * @return the user's name as sent to the server, "ALL" or "OWN"
     */
    public String getUser() {
        // Returns the enum name, so the default gives "ALL"; after setUser(null) this call throws
        // a NullPointerException.
        return user.name();
    }

    public void setUser(USER user) {
        this.user = user;
    }
}
