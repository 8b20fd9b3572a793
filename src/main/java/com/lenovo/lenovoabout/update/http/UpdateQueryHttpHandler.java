/*
 * Queries an update server for the app described by a LocalAppInfo. execute builds a GET URL from
 * that info plus a locale tag, fetches it through HttpHelper, and parses the response body into an
 * UpdateInfo. setLocalAppInfo must be called before execute, because execute reads fields of
 * mLocalAppInfo.
 */
package com.lenovo.lenovoabout.update.http;

import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.base.HttpHandler;
import com.lenovo.lenovoabout.update.base.HttpHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

@Deprecated
public class UpdateQueryHttpHandler implements HttpHandler<UpdateInfo> {
    LocalAppInfo mLocalAppInfo;
    HttpHelper mHttpHelper = new HttpHelper();

    /**
     * Builds the locale tag once and caches it in mLocal. Only Chinese gets the country appended:
     * language "zh" with country "CN" gives "zh_CN", while "en" with "US" gives just "en".
     */
    String getLocal() {
        if (mLocal == null) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            mLocal = language;
            if (language != null && language.equalsIgnoreCase("zh")) {
                mLocal = new StringBuilder(String.valueOf(language)).append("_").append(country).toString();
            }
        }
        return mLocal;
    }

    String mLocal;

    public static final String URL_QUERY_UPDATE = "http://updates.example/adpserver/GetVIByPNFNorUser?" +
            "SDKVer=0&ReqType=normal&" +
            "PackageName=%s&AppKey=%s&AppVerCode=%s&ChannelKey=%s&Lang=%s";

    public void setLocalAppInfo(LocalAppInfo local_app) {
        mLocalAppInfo = local_app;
    }

    @Override
    public UpdateInfo execute() throws Exception {
        String url = createQueryUpdateUrl(
                mLocalAppInfo.package_name,
                mLocalAppInfo.app_key,
                mLocalAppInfo.version_code,
                mLocalAppInfo.app_channel, getLocal());
        String result = mHttpHelper.get(url);
        return toUpdateInfo(result);
    }

    String createQueryUpdateUrl(String package_name, String app_key, int version_code, String channel, String local)
            throws UnsupportedEncodingException {
        // Only the channel is URL-encoded as UTF-8. version_code is turned into a string so that
        // it fills a %s slot like the other arguments.
        String url = String.format(URL_QUERY_UPDATE,
                package_name, app_key, version_code + "", URLEncoder.encode(channel, "utf-8"), local);
        return url;
    }

    public UpdateInfo toUpdateInfo(String json) throws Exception {
        return UpdateInfo.fromJSON(json);
    }
}
