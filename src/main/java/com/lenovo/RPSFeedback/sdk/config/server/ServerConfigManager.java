/*
 * Stores the HTTP timeout and update interval that the server issues, in private shared
 * preferences, and decides when they are due for a refresh. ConfigurationUpdateTask sets the
 * in-memory updating flag around its request and calls update() on success. update() also stamps
 * the time that checkUpdateTimestamp measures from. initialize must run first.
 */
package com.lenovo.RPSFeedback.sdk.config.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.RPSFeedback.sdk.util.Constants;

/**
 * The settings the server gives (see ConfigurationUpdateTask), kept in the shared preferences file
 * Constants.SharedPreference.CONFIGUPDATE with the time of the last update.
 */
public class ServerConfigManager {
    private SharedPreferences sp;
    private boolean isUpdating = false;

    public void initialize(Context context) {
        sp = context.getSharedPreferences(Constants.SharedPreference.CONFIGUPDATE, Context.MODE_PRIVATE);
    }

    /**
     * The stored value is in seconds, so a stored 30 yields 30000 ms; the send task applies it to
     * both the connect and read timeouts.
     */
    public int getHttpTimeoutMillis() {
        return sp.getInt(Constants.ServerConfig.HttpTimeoutConst.CATEGORY,
                Constants.ServerConfig.HttpTimeoutConst.SECOND_DEFAULT) * 1000;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * @return true once the update interval has passed since the last update
     */
    public boolean checkUpdateTimestamp() {
        long last = sp.getLong(Constants.ServerConfig.UpdateIntervalConst.KEY_TIMESTAMP, 0);
        int interval = sp.getInt(Constants.ServerConfig.UpdateIntervalConst.CATEGORY,
                Constants.ServerConfig.UpdateIntervalConst.INTERVAL_MINUTE_DEFAULT);
        // With no stored timestamp, last is 0, so the first check is true. An interval of 60 needs
        // 3600000 ms to have passed, and the long literal keeps the multiplication in long
        // arithmetic.
        return System.currentTimeMillis() - last >= interval * 60000L;
    }

    /**
     * Stores the server's settings and the time of this update.
     */
    public void update(int httpTimeoutSecond, int updateIntervalMinute) {
        sp.edit().putInt(Constants.ServerConfig.HttpTimeoutConst.CATEGORY, httpTimeoutSecond)
                .putInt(Constants.ServerConfig.UpdateIntervalConst.CATEGORY, updateIntervalMinute)
                .putLong(Constants.ServerConfig.UpdateIntervalConst.KEY_TIMESTAMP, System.currentTimeMillis())
                .commit();
    }
}
