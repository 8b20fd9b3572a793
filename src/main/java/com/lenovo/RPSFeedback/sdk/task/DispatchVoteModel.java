/*
 * Carries a message ID together with the OnVoteListener meant for that message, as a plain mutable
 * holder whose two fields stay null until their setters run.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;

/**
 * What RPSFeedback.vote hands to TaskManager.dispatch.
 */
public class DispatchVoteModel {
    private String messageID;
    private OnVoteListener listener;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public OnVoteListener getListener() {
        return listener;
    }

    public void setListener(OnVoteListener listener) {
        this.listener = listener;
    }
}
