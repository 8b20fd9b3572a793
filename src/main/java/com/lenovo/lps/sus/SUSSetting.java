/*
 * Static setters and queries that pass global SDK settings to SusController, CommonUtils or
 * SUSConfig, and read or change the affair count held by SusManager.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

public final class SUSSetting {
    private SUSSetting () {}

    public static void setDebugModeFlag(boolean isDebugMode) {
        // Logging is switched first, so turning debug mode on also records the line below.
        SusController.setLogEnabled(isDebugMode);
        SusLog.debug("set isDebugModeFla=" + isDebugMode);
    }

    public static void setUpdateOnlyWLAN(boolean isOnlyWLANFlag) {
        SUSConfig.isOnlyWLANFlag = isOnlyWLANFlag;
        SusLog.debug("isOnlyWLANFlag=" + isOnlyWLANFlag);
    }

    public static void setPatchUpdateEnableFlag(boolean isPatchUpdateEnable) {
        CommonUtils.setPatchUpdateEnabled(isPatchUpdateEnable);
    }

    public static void setSDKDisableFlag(boolean isSDKDisableFlag) {
        SusController.setSDKDisableByUser(isSDKDisableFlag);
    }

    public static void setCheckNetworkMode(int networkMode, boolean isValidCheck) {
        SusController.setCheckNetworkMode(networkMode, isValidCheck);
    }

    public static void setCustDefActivityContextEnableFlag(boolean isCustDefActivityContextEnableFlag, Context activityContext) {
        SusLog.debug("setCustDefActivityContextEnableFlag entry");
        SusController.setCustActivityContext(isCustDefActivityContextEnableFlag, activityContext);
    }

    public static void setDevMode(int mode) {
        SusController.setLogLevel(mode);
    }

    /**
     * Returns the maximum read back from SusController after setting it, so the caller sees the
     * value actually stored.
     */
    public static int supportConcurrentUpdateAffair(int UpdateAffairsMaxNum) {
        SusController.setAffairMaxNum(UpdateAffairsMaxNum);
        return SusController.getAffairMaxNum();
    }

    public static int getUpdateAffairsMaxNum() {
        return SusController.getAffairMaxNum();
    }

    public static int getUpdateAffairsNum() {
        return SusManager.countAffairs();
    }

    public static void finishUpdateAffair(long uaId) {
        // Takes an id as returned by the SUSSIM entry points.
        SusManager.removeAffair(uaId);
    }

    public static void finishAllAffair() {
        // Hands everything to SusController.release rather than removing affairs one by one
        // through SusManager.
        SusController.release();
    }
}
