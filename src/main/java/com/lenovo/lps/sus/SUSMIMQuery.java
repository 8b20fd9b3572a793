/*
 * Runs one latest-version query for a given package and reports the result through the supplied
 * listener. The constructor does one of three things: it answers at once with a locally built
 * check result, it reports invalid input, or it builds an update affair from its arguments. start
 * then hands that affair to SusManager, getUpdateAffairId exposes its id, and finish ends it. When
 * the delay flag is set, a static timestamp shared by all instances allows at most one real query
 * per 30 minutes.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.protocol.UpdateResponses;
import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.AppInfo2;
import com.lenovo.lps.sus.query.UpdateAffair;
import com.lenovo.lps.sus.query.UpdateAffairType;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

public class SUSMIMQuery {
    private UpdateAffair affair = null;
    /**
     * Starts at 0, so the first delayed query always passes the 30-minute check.
     */
    private static long lastQueryTime = 0;

    public SUSMIMQuery(Context context, String packageName, int versionCode, String channelKey, boolean bAllowDelayFlag, SUSListener listener) {
        SusLog.debug("SUSMIMQuery constructor,packageName=" + packageName + "; channelKey=" + channelKey + "; versionCode=" + versionCode
                + "; bAllowDelayFlag=" + bAllowDelayFlag);
        // A null context or package name skips all work, sends SUS_FAIL_INVALIDPARAM with id -100
        // and leaves affair null.
        if (context != null && packageName != null) {
            if (bAllowDelayFlag) {
                // Under this network condition no request is made: a locally created result
                // reaches the listener with id -100 before the constructor returns, and affair
                // stays null.
                if (AppInfo2.isNetworkConnected(context) && AppInfo2.getNetworkType(context) <= 1) {
                    String statusCodeStringResult = CommonUtils.createCheckResult();
                    SusManager.notifyListener(-100L, listener, EventType.SUS_QUERY_RESP, statusCodeStringResult, UpdateResponses.parseCheckResult(statusCodeStringResult));
                    return;
                } else {
                    long now = System.currentTimeMillis();
                    // queries within 30 minutes of the last one are answered locally
                    if (now - lastQueryTime <= 1800000L) {
                        String statusCodeStringResult = CommonUtils.createCheckResult();
                        SusManager.notifyListener(-100L, listener, EventType.SUS_QUERY_RESP, statusCodeStringResult, UpdateResponses.parseCheckResult(statusCodeStringResult));
                        return;
                    } else {
                        // Only a query that goes out moves the timestamp, so locally answered
                        // calls do not extend the window. With the last query at T, a call at
                        // T+1,000,000 ms is answered locally and a call at T+1,900,000 ms goes
                        // out.
                        lastQueryTime = now;
                    }
                }
            }
            AffairConfig am = new AffairConfig(
                    false,
                    UpdateAffairType.SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
                    false,
                    packageName,
                    null,
                    versionCode,
                    channelKey,
                    bAllowDelayFlag,
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    0,
                    false,
                    false,
                    true,
                    true,
                    true);
            affair = SusController.createAffair(context, listener, am);
        } else {
            SusManager.notifyListener(-100L, listener, EventType.SUS_FAIL_INVALIDPARAM, "The inputted parameters is wrong!", null);
        }
    }

    public void finish() {
        if(affair != null) {
            affair.finish();
            affair = null;
        }
    }

    public long getUpdateAffairId() {
        // -1 means there is no affair, either because the constructor returned early or because
        // finish already ran.
        return (affair != null) ? affair.getAffairId() : -1L;
    }

    public long start() {
        return SusManager.addAffair(affair);
    }
}
