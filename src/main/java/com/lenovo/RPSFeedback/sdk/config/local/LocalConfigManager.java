/*
 * Holds the settings kept on the device. initialize() reads the package name, version name and
 * device identity from the Context once and keeps them in fields. The user info lives in private
 * shared preferences and is read again on each getUserInfo call. initialize must run before any
 * other method, because every accessor reads either the preferences handle or the captured fields,
 * which stay null until then. The feedback host is not cached: it comes from a system property
 * that falls back to a built-in default.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

/**
 * The settings kept on the device: the user info (stored in the shared preferences file
 * Constants.SharedPreference.COMMON), the device identity, the application, and the feedback
 * host.
 */
public class LocalConfigManager {
    private static final String TAG = "LocalConfigManager";
    /**
     * The system property that points the SDK at another feedback server, for example
     * -Drpsfeedback.host=http://localhost:8090/feedback for a server on this machine.
     */
    public static final String HOST_PROPERTY = "rpsfeedback.host";
    private static final String KEY_LOGIN_ID = "LoginID";
    private static final String KEY_LOGIN_ID_TYPE = "LoginIDType";

    private SharedPreferences sp;
    private String packageName;
    private String versionName;
    private String deviceId;
    private String deviceIdType;

    public void initialize(Context context) {
        sp = context.getSharedPreferences(Constants.SharedPreference.COMMON, Context.MODE_PRIVATE);
        packageName = context.getPackageName();
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, versionName stays null and initialization goes on to
            // read the device identity.
            TLog.e(TAG, "initialize", e);
        }
        deviceId = PlusUtil.DeviceIdentify.getDeviceId(context);
        deviceIdType = PlusUtil.DeviceIdentify.getDeviceIdType(context);
    }

    /**
     * @return the stored user info, or null if none is set
     */
    public UserInfo getUserInfo() {
        String loginID = sp.getString(KEY_LOGIN_ID, null);
        // Only a missing login ID means no user; a stored type without an ID is ignored.
        if (loginID == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginID(loginID);
        userInfo.setLoginIDType(sp.getString(KEY_LOGIN_ID_TYPE, null));
        return userInfo;
    }

    /**
     * Both keys are written in one synchronous commit, and the return value is commit's success
     * flag.
     */
    public boolean setUserInfo(UserInfo userInfo) {
        return sp.edit().putString(KEY_LOGIN_ID, userInfo.getLoginID())
                .putString(KEY_LOGIN_ID_TYPE, userInfo.getLoginIDType()).commit();
    }

    /**
     * Clears both keys, after which getUserInfo returns null.
     */
    public void clearUserInfo() {
        sp.edit().remove(KEY_LOGIN_ID).remove(KEY_LOGIN_ID_TYPE).commit();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Read on each request, so a change of the property applies to the next one.
     */
    public String getRpsFeedbackHost() {
        return System.getProperty(HOST_PROPERTY, Constants.SERVER_HOST);
    }
}
