/*
 * Holds one update-query answer as public string fields, filled either from a QueryResult or by
 * parsing a JSON response. The code in resultion decides whether the other fields carry meaning.
 * getVersionCode and getVersionName turn the raw VerCode and VerName into a number and a trimmed
 * name.
 */
package com.lenovo.lenovoabout.utils;

import com.lenovo.lps.sus.QueryResult;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public static final String RES_SUCCESS = "SUCCESS";
    public static final String RES_NOT_FOUND = "NOTFOUND";
    public static final String RES_EXCEPTION = "EXCEPTION";
    public static final String RES_LATES_VERSION = "LATESTVERSION";

    public UpdateInfo() {
    }

    /**
     * Copies the QueryResult fields directly and keeps the object itself in query_result. The two
     * sizes become strings by concatenation, and DownloadSize is filled only on this path.
     */
    public UpdateInfo(QueryResult qr) {
        query_result = qr;
        resultion = query_result.resultType;
        ChannelKey = query_result.channelKey;
        VerCode = query_result.newVerCode;
        VerName = query_result.newVerName;
        DownloadURL = query_result.newFullPKGDownloadURL;
        Size = query_result.newFullPKGSize + "";
        DownloadSize = query_result.downloadPKGRealSize + "";
        UpdateDesc = query_result.verDescribe;
        FileName = query_result.newFullPKGFileName;
        CustKey = query_result.custKey;
        ForceUpdate = query_result.forceUpdate;
        PackageId = query_result.packageName;
    }

    public String resultion;
    public String VerCode;
    public String ChannelKey;
    public String VerName;
    public String DownloadURL;
    public String Size;
    public String DownloadSize;
    public String UpdateDesc;
    public String FileName;
    public String CustKey;
    public String ForceUpdate;
    public String PackageId;

    public QueryResult query_result;

    /**
     * @return 版本号
     */
    public int getVersionCode() {
        // Any parse failure yields 0, including a null or non-numeric VerCode. For example, "12"
        // gives 12 and "12a" gives 0.
        try {
            return Integer.parseInt(VerCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 提取真正的版本名称，去除多余部分
     *
     * @return 格式化的版本名
     */
    public String getVersionName() {
        String version_name = VerName;
        if (version_name != null) {
            // Cuts at the first "(" only when it lies past index 0. For example, "2.1(build5)"
            // becomes "2.1", while "(x)" stays unchanged because indexOf returns 0.
            if (version_name.indexOf("(") > 0)
                version_name = version_name.substring(0, version_name.indexOf("("));
        }
        return version_name;
    }

    /**
     * 获取升级信息
     *
     * @param json 服务端响应数据，json字符串
     * @return 升级信息
     * @throws Exception 如果解析失败
     */
    @Deprecated
    public static UpdateInfo fromJSON(String json) throws Exception {
        UpdateInfo result = new UpdateInfo();
        JSONObject jo = new JSONObject(json);
        // RES is required, and a missing key makes JSONObject.getString throw JSONException. The
        // other fields are read only for SUCCESS, so NOTFOUND and every other code leave them
        // null.
        result.resultion = jo.getString("RES");

        if (RES_SUCCESS.equals(result.resultion)) {
            result.VerCode = getString(jo, "VerCode");
            result.ChannelKey = getString(jo, "ChannelKey");
            result.VerName = getString(jo, "VerName");
            result.DownloadURL = getString(jo, "DownloadURL");
            result.Size = getString(jo, "Size");
            result.UpdateDesc = getString(jo, "UpdateDesc");
            result.FileName = getString(jo, "FileName");
            result.CustKey = getString(jo, "CustKey");
            result.ForceUpdate = getString(jo, "ForceUpdate");
            result.PackageId = getString(jo, "PackageId");
        }

        return result;
    }

    @Deprecated
    private static String getString(JSONObject jo, String key) throws JSONException {
        String jsonObjectStr = jo.getString(key);
        // Empty values become null. Non-empty values are URL-decoded, so "+" becomes a space and
        // percent escapes are expanded.
        if (jsonObjectStr != null && jsonObjectStr.length() > 0) {
            return URLDecoder.decode(jsonObjectStr);
        }
        return null;
    }
}
