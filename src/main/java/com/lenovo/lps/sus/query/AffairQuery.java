/*
 * Builds the request URL for one update affair and runs it on a QueryThread. A caller sets the
 * public identification fields when needed, then calls buildUrl, which stores the URL in
 * requestUrl. startQuery then launches a thread with that URL, and cancelQuery or finishQuery stop
 * the thread and clear it so a later startQuery can launch a new one. Device and app values come
 * from static DeviceInfo and AppInfo fields shared by every instance.
 */
package com.lenovo.lps.sus.query;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.QueryThread;

/**
 * AffairQuery：Affair查询服务
 */
public class AffairQuery {
    /**
     * Passed as the same literal in every buildUrl branch.
     */
    static final String TAGS = "tags";
    private int queryType = 0;
    /**
     * Holds -1 only until the sole constructor stores the given id.
     */
    private long affairId = -1;
    public int status = 0;

    /**
     * appKey, packageName, channelKey and versionCode are read only by the CUSTINPUT branches of
     * buildUrl; the first two branches use AppInfo values instead.
     */
    public String appKey = null;
    public String packageName = null;
    public String channelKey = null;
    public int versionCode = 0;
    public String appFileMD5 = null;
    /**
     * A boxed Boolean passed to every branch of buildUrl.
     */
    public Boolean flag = false;

    /**
     * Non-null from startQuery until cancelQuery clears it; this is what keeps startQuery from
     * launching a second thread.
     */
    private QueryThread queryThread = null;
    /**
     * Written only by buildUrl and read by startQuery, so startQuery hands the thread null if
     * buildUrl has not run.
     */
    private String requestUrl = null;

    /**
     * 构造函数
     *
     * @param aId  事件id
     * @param type 查询类型
     */
    public AffairQuery(long aId, int type) {
        affairId = aId;
        queryType = type;
        SusLog.debug("Query constructor, affairId=" + affairId);
    }

    /**
     * 构建核心接口URL
     *
     * @param type            相应的事务类型
     * @param isAlternative   是否在url末尾追加服务器类型参数
     * @param usingServerType 追加到url末尾的服务器类型参数
     * @return url字符串
     */
    public String buildUrl(UpdateAffairType type, boolean isAlternative, String usingServerType) {
        // Cleared first so that a type no case matches cannot leave behind a URL from an earlier
        // call.
        requestUrl = null;

        switch (type) {

            // The two user-settings branches take identity from AppInfo and differ only in the
            // first argument, 0 here and 2 below.
            case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_USERSETTINGS:
                requestUrl = CommonUtils.buildQueryParams(0, 2, DeviceInfo.deviceId, AppInfo.appLabel,
                        AppInfo.packageName, String.valueOf(AppInfo.versionCode),
                        AppInfo.versionName, AppInfo.channelKey, TAGS, DeviceInfo.resolution,
                        DeviceInfo.dpi, DeviceInfo.deviceId, DeviceInfo.androidId,
                        DeviceInfo.osVersion, DeviceInfo.language, DeviceInfo.queryCount, DeviceInfo.deviceModel,
                        DeviceInfo.manufacturer,
                        DeviceInfo.basebandVersion, flag, DeviceInfo.terminalModel,
                        DeviceInfo.sim1Info, DeviceInfo.sim2Info, DeviceInfo.dnsIp, DeviceInfo.timeZoneId,
                        AppInfo.signMD5, DeviceInfo.imsi, DeviceInfo.simCountryIso,
                        DeviceInfo.networkCountryIso, DeviceInfo.ipAddress);
                break;
            case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_IGNOREUSERSETTINGS:
                requestUrl = CommonUtils.buildQueryParams(2, 2, DeviceInfo.deviceId, AppInfo.appLabel,
                        AppInfo.packageName, String.valueOf(AppInfo.versionCode),
                        AppInfo.versionName, AppInfo.channelKey, TAGS, DeviceInfo.resolution,
                        DeviceInfo.dpi, DeviceInfo.deviceId, DeviceInfo.androidId,
                        DeviceInfo.osVersion, DeviceInfo.language, DeviceInfo.queryCount, DeviceInfo.deviceModel,
                        DeviceInfo.manufacturer,
                        DeviceInfo.basebandVersion, flag, DeviceInfo.terminalModel,
                        DeviceInfo.sim1Info, DeviceInfo.sim2Info, DeviceInfo.dnsIp, DeviceInfo.timeZoneId,
                        AppInfo.signMD5, DeviceInfo.imsi, DeviceInfo.simCountryIso,
                        DeviceInfo.networkCountryIso, DeviceInfo.ipAddress);

                break;
            case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_NOUSERSETTINGS:
                // Uses this object's packageName, versionCode and channelKey, and passes null in
                // place of the app label and version name.
                requestUrl = CommonUtils.buildQueryParams(2, 2, DeviceInfo.deviceId, null,
                        packageName, String.valueOf(versionCode), null,
                        channelKey, TAGS, DeviceInfo.resolution,
                        DeviceInfo.dpi, DeviceInfo.deviceId, DeviceInfo.androidId,
                        DeviceInfo.osVersion, DeviceInfo.language, DeviceInfo.queryCount, DeviceInfo.deviceModel,
                        DeviceInfo.manufacturer,
                        DeviceInfo.basebandVersion, flag, DeviceInfo.terminalModel,
                        DeviceInfo.sim1Info, DeviceInfo.sim2Info, DeviceInfo.dnsIp, DeviceInfo.timeZoneId,
                        AppInfo.signMD5, DeviceInfo.imsi, DeviceInfo.simCountryIso,
                        DeviceInfo.networkCountryIso, DeviceInfo.ipAddress);
                break;
            case SUS_UPDATEAFFAIR_TYPE_BYAPPKEY_CUSTINPUT_NOUSERSETTINGS:
                // The only branch that calls buildQueryParamsAlt, and it sends appKey instead of a
                // package name.
                requestUrl = CommonUtils.buildQueryParamsAlt(2, 2, DeviceInfo.deviceId, null,
                        appKey, String.valueOf(versionCode), null,
                        channelKey, TAGS, DeviceInfo.resolution,
                        DeviceInfo.dpi, DeviceInfo.deviceId, DeviceInfo.androidId,
                        DeviceInfo.osVersion, DeviceInfo.language, DeviceInfo.queryCount, DeviceInfo.deviceModel,
                        DeviceInfo.manufacturer,
                        DeviceInfo.basebandVersion, flag, DeviceInfo.terminalModel,
                        DeviceInfo.sim1Info, DeviceInfo.sim2Info, DeviceInfo.dnsIp, DeviceInfo.timeZoneId,
                        AppInfo.signMD5, DeviceInfo.imsi, DeviceInfo.simCountryIso,
                        DeviceInfo.networkCountryIso, DeviceInfo.ipAddress);
                break;
            case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER:
                // Arguments are identical to those of the CUSTINPUT_NOUSERSETTINGS package-name
                // branch.
                requestUrl = CommonUtils.buildQueryParams(2, 2, DeviceInfo.deviceId, null,
                        packageName, String.valueOf(versionCode), null,
                        channelKey, TAGS, DeviceInfo.resolution,
                        DeviceInfo.dpi, DeviceInfo.deviceId, DeviceInfo.androidId,
                        DeviceInfo.osVersion, DeviceInfo.language, DeviceInfo.queryCount, DeviceInfo.deviceModel,
                        DeviceInfo.manufacturer,
                        DeviceInfo.basebandVersion, flag, DeviceInfo.terminalModel,
                        DeviceInfo.sim1Info, DeviceInfo.sim2Info, DeviceInfo.dnsIp, DeviceInfo.timeZoneId,
                        AppInfo.signMD5, DeviceInfo.imsi, DeviceInfo.simCountryIso,
                        DeviceInfo.networkCountryIso, DeviceInfo.ipAddress);
                break;
            default:
                break;
        }

        // The server type is appended as raw text with no separator; when isAlternative is false
        // or the type is null, the URL is returned unchanged.
        if (isAlternative && usingServerType != null) {
            requestUrl = requestUrl + usingServerType;
        }

        return requestUrl;
    }

    /**
     * 取消query线程
     */
    public void cancelQuery() {
        if (queryThread != null) {
            queryThread.cancel();
            // Dropping the reference lets the next startQuery create a fresh thread.
            queryThread = null;
        }
    }

    /**
     * 完成query
     */
    public void finishQuery() {
        SusLog.debug("query finish affairId=" + affairId);
        // Finishing is cancellation plus a log line.
        cancelQuery();
    }

    /**
     * 开始query
     *
     * @return 事件id
     */
    public long startQuery() {
        SusLog.debug("query start affairId=" + affairId);
        // 如果query线程还未启动，则启动新的query线程
        if (queryThread == null) {
            queryThread = new QueryThread(affairId, queryType, requestUrl);
            // A second call while a thread is held does nothing and still returns the same
            // affairId.
            queryThread.start();
        }

        return affairId;
    }
}
