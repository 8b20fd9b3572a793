/*
 * Server calls go through params, which pairs a name array with values in order and turns them
 * into a JSON string, and then through post. post wraps that string with the module, the current
 * token and a timestamp in seconds, and runs an HttpAsynTask whose listener gets the answer.
 * getToken is the one call that sends no token, and it uses TokenAsynTask instead. Downloads skip
 * this path: the avatar goes through DownImageAsynTask, and update files go through an inline
 * AsyncTask that verifies a file before replacing the old one.
 */
package com.lenovo.bracelet.net;

import static com.lenovo.vb10sdk.net.BaseUrls.OPTIONS_THIRD_LOGIN;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.HttpClientHelp;
import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseUrls;
import com.lenovo.bracelet.http.token.TokenAsynTask;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.SettingInfo;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's server calls. Each request is a BaseHttpBody: the module as nsp_svc, the parameters
 * (named as in BaseUrls.PARAMS_*, "options" first) as JSON in nsp_params, and the session token.
 */
public class NetRequest {
    private static final String TAG = "NetRequest";

    public enum VersionType {
        BT_VERISON, DEVICE_VERSION
    }

    public interface DownloadUpdateFileListener {
        void onDownloadSuccess();

        void onDownloadFailed();
    }

    /**
     * Pairs names[i] with values[i] for each value, so names needs at least as many entries as
     * values or an ArrayIndexOutOfBoundsException is thrown; extra names are left out. For
     * example, names {a, b, c} with values (x, y) give {"a":"x","b":"y"}. A name that repeats
     * keeps only its last value, and a JSONException is logged while the object built so far is
     * returned.
     */
    private static String params(String[] names, String... values) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < values.length; i++) {
                object.put(names[i], values[i]);
            }
        } catch (JSONException e) {
            L.e(TAG, "params", e);
        }
        return object.toString();
    }

    /**
     * BraceletUtils.token is read when the call is made. The timestamp is in whole seconds, so
     * 12345678 ms is sent as "12345".
     */
    private static void post(Context context, String module, String params, HttpAsynTask.HttpResultListener l) {
        L.i(TAG, "post " + module + " " + params);
        new HttpAsynTask(context, l).execute(new BaseHttpBody(module, params, BraceletUtils.token,
                "" + System.currentTimeMillis() / 1000, null, null));
    }

    /**
     * True when the retstring holds something between its brackets ("[]" and "{}" do not count).
     */
    public static boolean isAvailable(String retstring) {
        // Only outer whitespace is trimmed, so " {}\n" counts as empty while any three or more
        // remaining characters count as content.
        return !TextUtils.isEmpty(retstring) && retstring.trim().length() > 2;
    }

    public static void getToken(Context context, String userid, TokenAsynTask.HttpTokenResultListener l) {
        // No session token is sent here, because this call obtains one; the user ID goes with the
        // third-login options and the app ID.
        String p = params(BaseUrls.PARAMS_THIRD_LOGIN, OPTIONS_THIRD_LOGIN, BaseUrls.appid, userid);
        new TokenAsynTask(context, l).execute(new BaseHttpBody(BaseUrls.MODULE_TOKEN, p, null,
                "" + System.currentTimeMillis() / 1000, null, null));
    }

    public static void getUserInfo(Context context, HttpAsynTask.HttpResultListener l) {
        // The three getters differ only in their name and options constants, and each sends only
        // the options value.
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_GET_USERINFO, BaseUrls.OPTIONS_GET_USERINFO), l);
    }

    public static void getGoalInfo(Context context, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_GET_USERTARGET, BaseUrls.OPTIONS_GET_USERTARGET), l);
    }

    public static void getSettingInfo(Context context, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_GET_SETTING, BaseUrls.OPTIONS_GET_SETTING), l);
    }

    public static void uploadUserInfo(Context context, String gender, UserInfo userInfo, HttpAsynTask.HttpResultListener l) {
        // Gender is sent as its own parameter beside the UserInfo JSON, which Gson turns into a
        // string nested inside the outer JSON.
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_SUBMIT_USERINFO,
                BaseUrls.OPTIONS_SUBMIT_USERINFO, gender, BraceletUtils.gson.toJson(userInfo)), l);
    }

    public static void uploadGoalInfo(Context context, GoalInfo goalInfo, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_SUBMIT_USERTARGET,
                BaseUrls.OPTIONS_SUBMIT_USERTARGET, BraceletUtils.gson.toJson(goalInfo)), l);
    }

    public static void uploadSettingInfo(Context context, SettingInfo settingInfo, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_SUBMIT_SETTING,
                BaseUrls.OPTIONS_SUBMIT_SETTING, BraceletUtils.gson.toJson(settingInfo)), l);
    }

    public static void unBindByAddress(Context context, String mac, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SETTING, params(BaseUrls.PARAMS_DIRECT_UNBIND, BaseUrls.OPTIONS_DIRECT_DISBIND, mac), l);
    }

    /**
     * Asks for the newest BT ("ble") or firmware ("st") release for the band with this MAC.
     */
    public static void getVersion(Context context, VersionType type, String mac, HttpAsynTask.HttpResultListener l) {
        // Any type other than BT_VERISON, null included, takes the firmware branch; the last value
        // is PARAMS_VERSION[2] for BT and PARAMS_VERSION[3] for firmware.
        boolean bt = type == VersionType.BT_VERISON;
        post(context, BaseUrls.MODULE_UPDATE, params(BaseUrls.PARAMS_CHECK_NEW_VERSION,
                bt ? BaseUrls.OPTIONS_CHECK_BT_NEW_VERSION : BaseUrls.OPTIONS_CHECK_DEVICE_NEW_VERSION,
                mac, BaseUrls.PARAMS_VERSION[bt ? 2 : 3]), l);
    }

    /**
     * The day's steps; reached is "1" when they meet the step goal.
     */
    public static void uploadSportData(Context context, String date, int steps, float calories, float distance,
            HttpAsynTask.HttpResultListener l) {
        // The goal comes from stored user data, and a stored value that is not an integer throws
        // NumberFormatException before anything is sent. With a goal of 10000, 9999 steps send "0"
        // and 10000 steps send "1".
        int goal = Integer.parseInt(UserData.get(UserFiled.goalStep, UserFiled.goalStepDefaultValue));
        // Calories and distance are sent as Java's float text, so 12.5f becomes "12.5".
        post(context, BaseUrls.MODULE_SPORT, params(BaseUrls.PARAMS_SUBMIT_SPORT_STATISTICS,
                BaseUrls.OPTIONS_SUBMIT_SPORT_STATISTICS, "" + steps, "" + calories, "" + distance,
                steps >= goal ? "1" : "0", date), l);
    }

    public static void uploadSportDetail(Context context, String date, String detail, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SPORT, params(BaseUrls.PARAMS_SUBMIT_SPORT_DETAIL,
                BaseUrls.OPTIONS_SUBMIT_SPORT_DETAIL, detail, date), l);
    }

    public static void getSportData(Context context, String dateBegin, String dateEnd, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SPORT, params(BaseUrls.PARAMS_GET_SPORT_STATISTICS,
                BaseUrls.OPTIONS_GET_SPORT_STATISTICS, dateBegin, dateEnd, "1"), l);
    }

    public static void getSportDetail(Context context, String dateBegin, String dateEnd, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SPORT, params(BaseUrls.PARAMS_GET_SPORT_DETAIL,
                BaseUrls.OPTIONS_GET_SPORT_DETAIL, dateBegin, dateEnd, "1"), l);
    }

    /**
     * The night's sleep as counts of 3-minute slots, as the database keeps them; reached is "1"
     * from eight hours (160 slots) on, quality is the deep share of the total in percent.
     */
    public static void uploadSleepData(Context context, String date, String awakeTime, String lightTime,
            String deepTime, HttpAsynTask.HttpResultListener l) {
        // All three counts must parse as ints; otherwise NumberFormatException is thrown and
        // nothing is sent.
        int total = Integer.parseInt(awakeTime) + Integer.parseInt(lightTime) + Integer.parseInt(deepTime);
        int goal = 8 * 60 / 3;
        // Integer division truncates: awake 10, light 100 and deep 50 give a total of 160, a
        // reached value of "1" and a quality of 5000 / 160 = 31. A total of zero gives a quality
        // of 0 instead of dividing by zero.
        int quality = total == 0 ? 0 : Integer.parseInt(deepTime) * 100 / total;
        post(context, BaseUrls.MODULE_SLEEP, params(BaseUrls.PARAMS_SUBMIT_SLEEP_STATISTICS,
                BaseUrls.OPTIONS_SUBMIT_SLEEP_STATISTICS, date, "" + total, awakeTime, lightTime, deepTime,
                total >= goal ? "1" : "0", "" + quality), l);
    }

    public static void uploadSleepDetail(Context context, String date, String detail, HttpAsynTask.HttpResultListener l) {
        // Values are matched to names by position, so sending date before detail here must follow
        // the order of PARAMS_SUBMIT_SLEEP_DETAIL; uploadSportDetail sends detail first.
        post(context, BaseUrls.MODULE_SLEEP, params(BaseUrls.PARAMS_SUBMIT_SLEEP_DETAIL,
                BaseUrls.OPTIONS_SUBMIT_SLEEP_DETAIL, date, detail), l);
    }

    public static void getSleepDetail(Context context, String dateBegin, String dateEnd, HttpAsynTask.HttpResultListener l) {
        post(context, BaseUrls.MODULE_SLEEP, params(BaseUrls.PARAMS_GET_SLEEP_DETAIL,
                BaseUrls.OPTIONS_GET_SLEEP_DETAIL, dateBegin, dateEnd, "1"), l);
    }

    /**
     * The signed-in user's avatar; without a session token there is none to fetch and the listener
     * gets null.
     */
    public static void dowloadLoadImage(Context context, DownImageAsynTask.HttpDownImageResultListener l) {
        // The null is delivered at once on the caller's thread, so l must not be null on this
        // path, unlike in DownImageAsynTask.
        if (TextUtils.isEmpty(BraceletUtils.token)) {
            l.onResult(null);
            return;
        }
        // The token is the value of the first name in PARAMS_IMAGE in the query string.
        new DownImageAsynTask(context, l).execute(BaseUrls.DOWNIMAGE_URL + "?"
                + BaseUrls.PARAMS_IMAGE[0] + "=" + BraceletUtils.token);
    }

    /** The part of the URL after its last '/'. */
    public static String getLastName(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string is returned; "a/b/v2.hex" gives
        // "v2.hex", and a URL ending in '/' gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Downloads an update file into the hex folder as "<version>.hex" (BT) or "<version>.bin"
     * (firmware).
     */
    public static void downloadUpdateFile(Context context, String url, String version, VersionType type, String md5,
            DownloadUpdateFileListener l) {
        // The name is the version plus AppUtils.suffix(type), so downloading the same version
        // again replaces the earlier file.
        downloadFile(context, url, AppUtils.hexDir(context).getPath(), version + AppUtils.suffix(type), md5, l);
    }

    /**
     * Downloads url into localDir under fileName (the URL's last name when null). The bytes go to
     * a ".tmp" file first, which becomes the file only when complete and, if an md5 is given,
     * matching it.
     */
    public static void downloadFile(final Context context, final String url, final String localDir, String fileName,
            final String md5, final DownloadUpdateFileListener l) {
        // The target File is fixed before the task starts, so onPostExecute logs the same path the
        // background work used.
        final File file = new File(localDir, fileName == null ? getLastName(url) : fileName);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                InputStream in = HttpClientHelp.getFileFromServerByHttpClient(context, url);
                // The partial download goes next to the target, for example v2.hex.tmp, and the
                // target is not touched until the download succeeds.
                File tmp = new File(file.getPath() + ".tmp");
                if (!FileUtils.inputStream2File(in, tmp)) {
                    tmp.delete();
                    return false;
                }
                try {
                    // Compared case-insensitively, so hex digits in either case match; a null md5
                    // skips the check.
                    if (md5 != null && !md5.equalsIgnoreCase(MD5Utils.fileMD5(tmp.getPath()))) {
                        L.w(TAG, "md5 mismatch " + url);
                        tmp.delete();
                        return false;
                    }
                } catch (IOException e) {
                    // Failing to read the temp file for its digest counts as a failed download.
                    tmp.delete();
                    return false;
                }
                // The old file is removed first because renameTo may not replace an existing file;
                // if the rename still fails, the result is false and the old file is already gone.
                file.delete();
                return tmp.renameTo(file);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // Runs on the UI thread; with a null listener only this log line is produced.
                L.i(TAG, "download " + url + " -> " + file + " : " + ok);
                if (l != null) {
                    if (ok) {
                        l.onDownloadSuccess();
                    } else {
                        l.onDownloadFailed();
                    }
                }
            }
        }.execute();
    }
}
