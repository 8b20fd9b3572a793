/*
 * Read-only model of a topic or reply. It has only getters, so instances come from
 * deserialization; topicID, createTime and extra are filled but have no getter.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

/**
 * A topic or a reply as the server returns it; JsonUtil fills the fields by name.
 */
public class Message {
    private String messageID;
    private String topicID;
    private String replyToID;
    private String title;
    private String body;
    private String label;
    private long createTime;
    private int voteCount;
    private UserInfo userInfo;
    /**
     * The attachments of this message; index i of each MessageFile list describes the same file.
     */
    private MessageFile file;
    /** JSON text of the environments the message was sent from. */
    private String extra;

    public String getMessageID() {
        return messageID;
    }

    public String getReplyToID() {
        return replyToID;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLabel() {
        return label;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public MessageFile getFile() {
        return file;
    }
}
