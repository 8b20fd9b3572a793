/*
 * Page payload of a query response, deserialized inside HttpRPSResponseQuery. A leftCount of 0
 * means this page is the last.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * One page of a query: the messages, how many more match after this page, and how many match in
 * all.
 */
public class QueryMessageResult {
    private Message[] messages;
    private int leftCount;
    private int totalCount;

    public Message[] getMessages() {
        return messages;
    }

    public void setMessages(Message[] messages) {
        this.messages = messages;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
