/*
 * Describes one file to upload by path and type. exists and isLengthLimit are checked before a
 * send, and CommitMessageTask turns each attachment into a multipart part named after its type.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

import java.io.File;

/**
 * A file to send with a message.
 */
public class FileAttachment {
    /** Sent as the data type of the file; MSG is the message body's own. */
    public enum FileType {
        PIC, LOG, OTHER
    }

    /** 30M, the largest file the server takes. */
    private static final long LENGTH_LIMIT = 30 * 1024 * 1024;

    private String filePath;
    private FileType type;

    public FileAttachment(String filePath, FileType type) {
        this.filePath = filePath;
        this.type = type;
    }

    public boolean exists() {
        return filePath != null && new File(filePath).isFile();
    }

    /**
     * The limit is inclusive, so a file of exactly 31457280 bytes passes. Call exists first,
     * because a null path makes new File throw here.
     */
    public boolean isLengthLimit() {
        return new File(filePath).length() <= LENGTH_LIMIT;
    }

    public String getFilePath() {
        return filePath;
    }

    public FileType getType() {
        return type;
    }
}
