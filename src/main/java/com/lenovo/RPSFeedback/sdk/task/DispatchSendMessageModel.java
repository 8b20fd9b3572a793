/*
 * Bundles one send's settings: the header mode and the message ID, title, body, label and files
 * that CommitMessageTask takes through its setters.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;

import java.util.List;

/**
 * What RPSFeedback.sendMessage hands to TaskManager.dispatch.
 */
public class DispatchSendMessageModel {
    private Header.Mode mode;
    /**
     * For an attachment send, this is the ID of the message the files are added to, which the send
     * listener then reports.
     */
    private String messageID;
    private String title;
    private String body;
    private String label;
    /**
     * In CommitMessageTask a null or empty list sends no file parts; otherwise each entry becomes
     * one part named by its type.
     */
    private List<FileAttachment> fileAttachments;

    public Header.Mode getMode() {
        return mode;
    }

    public void setMode(Header.Mode mode) {
        this.mode = mode;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<FileAttachment> getFileAttachments() {
        return fileAttachments;
    }

    public void setFileAttachments(List<FileAttachment> fileAttachments) {
        this.fileAttachments = fileAttachments;
    }
}
