/*
 * Holds a message's attachment metadata as three lists that are read together. Index all three
 * with the same position: for example, getFileUrl().get(1) is where getFileName().get(1) is
 * served.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

import java.util.List;

/**
 * The files of a message, aligned by index. JsonUtil fills every field from a JSON array, so each
 * field must be a generic List.
 */
public class MessageFile {
    private List<FileAttachment.FileType> fileType;
    private List<String> fileName;
    private List<String> fileUrl;

    public List<FileAttachment.FileType> getFileType() {
        return fileType;
    }

    public List<String> getFileName() {
        return fileName;
    }

    /** Where the server serves each file. */
    public List<String> getFileUrl() {
        return fileUrl;
    }
}
