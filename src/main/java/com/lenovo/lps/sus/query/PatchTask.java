/*
 * A plain holder of one update's details, filled once by the constructor and read through public
 * fields.
 */
package com.lenovo.lps.sus.query;

/**
 * What the update prompt shows for one found update: version, description and download size.
 */
public class PatchTask {
    public long affairId = -1;
    public String versionCode = null;
    public String versionName = null;
    public String description = null;
    public long fileSize = 0L;

    /**
     * Arguments are stored as given, with no checks, and the field initializers are always
     * overwritten here.
     */
    public PatchTask(long affairId, String versionCode, String versionName, String description, long fileSize) {
        this.affairId = affairId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.description = description;
        this.fileSize = fileSize;
    }
}
