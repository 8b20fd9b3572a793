/*
 * Collects facts about the host app into static fields that UpdateAffair reads when it builds a
 * query: package name, label, version, channel key from manifest meta-data, the MD5 of the
 * installed APK and of its signing certificate, and a three-state patch-update switch. init stores
 * the first context it receives and then runs loadAppInfo, swallowing any exception, so the fields
 * keep whatever was set before a failure. init must run before an update affair is built, or that
 * affair copies null and zero values.
 */
package com.lenovo.lps.sus.query;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.Md5Util;
import com.lenovo.lps.sus.protocol.SusLog;

/**
 * Holds information about the host application.
 */
public final class AppInfo {
    /**
     * Set only while still null, so later init calls keep this first context and just reload the
     * fields from it.
     */
    static Context appContext       = null;
    static String appLabel          = null;
    static String appKey            = null;
    public static String packageName    = null;
    static String channelKey        = null;
    static int    versionCode       = 0;
    static String versionName       = null;
    static String signMD5           = null; // Signatrue of the Cert,

    static String appFileMD5        = null;
    /**
     * Three states: null when the SUS_PATCHUPDATE meta-data is absent or empty, true for "yes" in
     * any letter case, false for any other value; tryPatchUpdate blocks patching only on false.
     */
    static Boolean patchUpdateEnabled = null;
    
    static String APP_KEY_META      = "SUS_APPKEY"; // meta_data name="SUS_APPKEY" value=""
    static String CHANNEL_META      = "SUS_CHANNEL"; // meta_data name="SUS_CHANNEL" value=""   
    static String VERTYPE_META      = "SUS_VERTYPE"; 
    static String PATCHUPDATE_META      = "SUS_PATCHUPDATE";
    
    private AppInfo() {        
    }
    
    public static void init(Context context) {
        if(null == appContext) {
            appContext = context;
        }
        
        if(null != appContext) {
            try {
                loadAppInfo();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Fills the fields in a fixed order and returns false at the first step that cannot finish (no
     * context, empty APK MD5, empty signature MD5), leaving every later field, including
     * patchUpdateEnabled, at its previous value.
     */
    private static boolean loadAppInfo() {
        String newChannelKey   = null;
        String newVerType      = null;
        String PATCHXML        = null;
        
        if(null == appContext) {
            return false;
        }
         packageName = appContext.getPackageName();
        
        PackageManager packageManager = appContext.getPackageManager();
        
        PackageInfo packageInfo = null;
        // If the package lookup fails, label and version keep their previous values (null and 0 on
        // the first load).
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if(null != packageInfo) {
                appLabel    = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        String pkg = packageName;
        try {
            // Bundle.getString yields null for a missing key, so absent meta-data leaves these
            // locals null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            if(null != applicationInfo) {
                Bundle metaData = applicationInfo.metaData;
                if(null != metaData) {
                    appKey        = metaData.getString(APP_KEY_META);
                    newChannelKey = metaData.getString(CHANNEL_META);
                    newVerType    = metaData.getString(VERTYPE_META);
                    PATCHXML    = metaData.getString(PATCHUPDATE_META);
                }
            }
        } catch (Exception e) {
        }
        
        // A non-empty SUS_VERTYPE overrides SUS_CHANNEL, and the result is lower-cased: CHANNEL
        // "Store" with no VERTYPE gives "store", while VERTYPE "Beta" gives "beta".
        channelKey = newChannelKey;
        if(null != newVerType && newVerType.length() > 0) {
        	channelKey = newVerType;
        }
        
        if(null != channelKey && channelKey.length() > 0) {
        	channelKey = channelKey.toLowerCase();
        }
        
        appFileMD5 = Md5Util.getFileMd5(CommonUtils.getAppSourcePath(appContext, pkg));
        SusLog.debug("appFileMD5=" + appFileMD5);
        if (null ==  appFileMD5 || appFileMD5.length() == 0) {
            SusLog.error("appFileMD5 is fail!");
            return false;
        }
        
        signMD5 = Md5Util.getSignatureMd5(appContext, pkg);  // Signatrue of the Cert,
        SusLog.debug("signMD5=" + signMD5);
        if (null == signMD5 || signMD5.length() == 0) {
            SusLog.error("myAppSignalFileMD5 is fail!");
            return false;
        }
        
        if(null != PATCHXML && PATCHXML.length() > 0) {
            if("yes".equals(PATCHXML.toLowerCase()))
            {
            	patchUpdateEnabled = true;
            }
            else
            {
            	patchUpdateEnabled = false;
            }
            
            SusLog.debug("ePUXML="+PATCHXML+"; flag="+patchUpdateEnabled);
        }
        
        return true;
    }
}
