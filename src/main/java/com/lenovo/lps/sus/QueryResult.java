/*
 * Plain public fields filled in by the SDK; the version code and name come as strings, and only
 * the package sizes are numbers.
 */
package com.lenovo.lps.sus;

/**
 * The answer of the update server to one query, as handed to the listener with SUS_QUERY_RESP.
 * resultType is one of the SUSConstant.QUERYRESULT_* values; the package fields are filled only
 * for SUCCESS.
 */
public class QueryResult implements Cloneable {
    public String packageName = null;
    public String appKey = null;
    public String channelKey = null;
    public String newVerCode = null;
    public String newVerName = null;
    public String verDescribe = null;
    public String resultType = null;
    public String forceUpdate = null;
    public String custKey = null;
    public String newFullPKGSignalFileMD5 = null;
    public String newFullPKGMD5 = null;
    public long newFullPKGSize = 0L;
    public String newFullPKGFileName = null;
    public String newFullPKGID = null;
    public String newFullPKGDownloadURL = null;
    /** True when the download is a patch against the installed package. */
    public boolean bPatchUpdateEnableFlag = false;
    /** Bytes actually downloaded: the patch size on the patch path, else the full package size. */
    public long downloadPKGRealSize = 0L;

    @Override
    public Object clone() {
        try {
            // super.clone copies every field. They are strings, longs and booleans, so the copy
            // shares nothing that can change.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; the AssertionError only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
    }
}
