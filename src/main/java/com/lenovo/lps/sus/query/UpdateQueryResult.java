/*
 * Holds one parsed update-server reply: the fields inherited from QueryResult plus the old
 * version, channel, signature and patch details that UpdateAffair copies into a download callback.
 * The full constructor combines the server's patch flag with forcePatch and picks the size to
 * download, and clone gives the listener a separate object from the one UpdateAffair keeps.
 */
package com.lenovo.lps.sus.query;

import com.lenovo.lps.sus.QueryResult;

 public class UpdateQueryResult extends QueryResult implements Cloneable {
		public String oldVerCode     = null;
	    public String oldVerName     = null;
	    public String channelId      = null;
	    public String signMD52       = null;
	    /**
	     * The patch flag survives the constructor only when this is true, and onQueryResult also
	     * clears UpdateAffair.patchUpdate when it is false.
	     */
	    public boolean forcePatch    = false;
        public String patchInfo      = null;
        public String patchUrl       = null;
        public String patchMd5       = null;
        public String patchSignal    = null;
        /**
         * Always set to the constructor's downloadPKGRealSize argument, whatever the patch flag,
         * unlike the inherited downloadPKGRealSize.
         */
        public long downloadRealSize = 0L;
        public String patchFileName  = null;
        public String patchId        = null;
        public String patchVersion   = null;
	    
	    public UpdateQueryResult() {
	    }
	    
        public UpdateQueryResult(boolean patchUpdateEnableFlag, String oldVerCode,String oldVerName, String channelId, 
                String signMD52,
                String packageName,
                String appKey,
                String channelKey,
                String newVerCode,   
                String newVerName,   
                String verDescribe,  
                String resultType,
                String forceUpdate,  
                String custKey,      
                boolean forcePatch,   
                String patchInfo,     
                String patchUrl,      
				String patchMd5,
				String newFullPKGSignalFileMD5,
				String newFullPKGMD5,
				long   newFullPKGSize,
				String newFullPKGFileName,
				String newFullPKGID,
				String newFullPKGDownloadURL,
				String patchSignal,
				long downloadPKGRealSize,
				String patchFileName,
				String patchId,
				String patchVersion) {
		    this.oldVerCode = oldVerCode;
		    this.oldVerName = oldVerName;
		    this.channelId  = channelId;
		    this.signMD52   = signMD52;
		    
            this.packageName = packageName;
            this.appKey = appKey;
            this.channelKey  = channelKey;
            
		    this.newVerCode = newVerCode;
		    this.newVerName = newVerName;
		    this.verDescribe = verDescribe;
		    this.resultType = resultType;
		    this.forceUpdate = forceUpdate;
		    this.custKey = custKey;
		    this.newFullPKGSignalFileMD5   = newFullPKGSignalFileMD5;
		    this.newFullPKGMD5   = newFullPKGMD5;
		    this.newFullPKGSize = newFullPKGSize;
		    this.newFullPKGFileName = newFullPKGFileName;
		    this.newFullPKGID = newFullPKGID;
		    this.newFullPKGDownloadURL = newFullPKGDownloadURL;
		    
		    // Non-short-circuit AND of two booleans, so patching counts as enabled only when both
		    // are true; true & false gives false.
		    this.bPatchUpdateEnableFlag = patchUpdateEnableFlag & forcePatch;
		    // The inherited size to download is the patch size when patching, else the full
		    // package size: with a patch of 2000 and a full size of 9000, a false flag gives 9000.
		    if (bPatchUpdateEnableFlag) {
		        this.downloadPKGRealSize = downloadPKGRealSize;
		    }
		    else {
		        this.downloadPKGRealSize = newFullPKGSize;
		    }
		    
		    this.forcePatch = forcePatch;
		    this.patchInfo    = patchInfo;
		    this.patchUrl     = patchUrl;
		    this.patchMd5     = patchMd5;
		    this.patchSignal  = patchSignal;
		    this.downloadRealSize = downloadPKGRealSize;

		    this.patchFileName = patchFileName;
		    this.patchId       = patchId;
		    this.patchVersion  = patchVersion;
		}
	    
	    /**
	     * Returns a separate object made by QueryResult's clone and cast to this type;
	     * onQueryResult hands such a copy to the listener.
	     */
	    @Override
	    public Object clone()
	    {
	        return (UpdateQueryResult)super.clone();
	    }

    }
