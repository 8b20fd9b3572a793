/*
 * Message metadata for the UploadParam part of a send. Each instance gets a random ID when it is
 * constructed, and setMessageID can replace it.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import java.util.UUID;

/**
 * What a send says about its message. The message ID is made here, so sendMessage can return it
 * before the upload. dataType and localFileName list the parts of the upload in order, joined by
 * commas.
 */
public class MsgInfo {
    /**
     * UUID.randomUUID gives a 36-character random ID, so the ID is made on the device without
     * asking the server.
     */
    private String messageID = UUID.randomUUID().toString();
    private String topicID;
    private String replyToID;
    private String title;
    private String label;
    /**
     * For example, a body with one picture would read "PIC,MSG", matching the part order.
     */
    private String dataType;
    private String localFileName;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public void setReplyToID(String replyToID) {
        this.replyToID = replyToID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }
}
