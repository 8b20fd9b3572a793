/*
 * Stores the about screen's settings in a private SharedPreferences file, read through getters
 * with fixed defaults and written by chainable setters that all put into one lazily created
 * editor. Values queued by setters are not seen by the getters until that editor is applied, which
 * commit() does first (backgroundDataEnable also applies it on its own). commit() then runs
 * checkConfigs(), which forces dependent flags off for the row, cmcc and no-background-data cases
 * and removes repeated sub app names, and finally reschedules a repeating broadcast alarm from the
 * stored interval. Typical use is edit(), a chain of setters, then commit().
 */
package com.lenovo.lenovoabout.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.update.base.CollectionHelper;
import com.lenovo.lenovoabout.update.base.SystemVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AboutConfig {

    private static final String TAG = "AboutConfig";
    /**
     * These defaults come from SystemVersion once, when the class is loaded, and only apply while
     * the matching key is absent from the preferences.
     */
    public static final boolean ROW_BY_DEFAULT = SystemVersion.isRow();
    public static final boolean CMCC_BY_DEFAULT = SystemVersion.isCmcc();
    public static final boolean CTA_BY_DEFAULT = SystemVersion.isCta();
    public static final boolean BACKGROUND_DATA_ENABLE_BY_DEFAULT = SystemVersion.isBackgroundDataEnabled();
    public final static String SHARED_PREFERENCES_NAME = "about_config";
    public final static String PREF_WEBSITE = "website";
    public final static String PREF_THEME = "theme";
    public final static String PREF_ACTIONBAR_THEME = "actionbar_theme";
    public final static String PREF_ROW = "row";
    public final static String PREF_CTA = "cta";
    public final static String PREF_SHOW_FEEDBACK = "show_feedback";
    public final static String PREF_SHOW_CHECK_UPDATE = "show_check_update";
    public final static String PREF_CMCC = "cmcc";
    public final static String PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE = "auto_check_update_on_about_activity_create";
    public final static String PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED = "auto_check_update_on_wifi_connected";
    public final static String PREF_AUTO_CHECK_UPDATE_ONLY_WIFI = "auto_check_update_only_wifi";
    public final static String PREF_BACKGROUND_DATA_ENABLE = "background_data_enable";
    public final static String PREF_CHANNEL = "channel";
    public final static String PREF_SECOND_CHECK_UPDATE_APP = "second_package_name";
    public final static String PREF_SUB_APPS = "sub_apps"; // Replace PREF_SECOND_CHECK_UPDATE_APP
    public final static String PREF_APP_ICON = "app_icon";
    public final static String PREF_UPDATE_NOTIFICATION_SMALL_ICON = "icon_update_status_bar";
    public final static String PREF_EMAIL = "email";
    public final static String PREF_QQ_GROUP = "qq_group";
    public final static String PREF_WEIBO = "weibo";
    public final static String PREF_WEIBO_URL = "weibo_url";
    /**
     * Stored in milliseconds; a negative value means no alarm is scheduled, and -1 is also what
     * the getter returns when the key is missing.
     */
    public final static String PREF_AUTO_CHECK_UPDATE_ALARM_TIME = "auto_check_update_alarm_time";
    public final static String PREF_MIN_CHECK_INTERVAL = "min_check_interval_time";
    public final static String PREF_WEIXIN = "winxin";
    public final static String PREF_BBS = "bbs";
    public static final String THEME_DARK = "dark";
    public static final String THEME_LIGHT = "light";
    /**
     * Broadcast action of the auto check update alarm.
     */
    public static final String ACTION_AUTO_CHECK_UPDATE_ALARM = "android.intent.action.START_SUS_Update";
    CollectionHelper mCollectionHelper = new CollectionHelper();
    Context mContext;
    SharedPreferences mSharedPreferences;
    /**
     * Editor shared by all setters; commit() applies it and drops it, so the next setter starts a
     * new one.
     */
    SharedPreferences.Editor mPendingEditor;
    boolean isDebugModeByDefault;

    public AboutConfig(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        isDebugModeByDefault = mContext.getResources().getBoolean(R.bool.ab_debug_mode);
    }

    /**
     * Creates the editor on first use and returns the same instance afterwards, so chained setters
     * accumulate in one batch instead of each opening its own.
     */
    SharedPreferences.Editor editor() {
        if (mPendingEditor == null) {
            mPendingEditor = mSharedPreferences.edit();
        }
        return mPendingEditor;
    }

    /**
     * 编辑配置
     *
     * @return AboutConfig
     */
    public AboutConfig edit() {
        // Only makes sure the editor exists; setters call editor() themselves, so calling edit()
        // first is optional.
        editor();
        return this;
    }

    /**
     * Applying first matters: apply() updates the in-memory preferences at once, so checkConfigs()
     * reads the values just set. The alarm is set last so it sees the interval after
     * checkConfigs() may have forced it to -1.
     */
    public void commit() {
        editor().apply();
        mPendingEditor = null;
        checkConfigs();
        setAutoCheckUpdateAlarm();
    }

    /**
     * Reads the committed values and writes corrections through a fresh editor that is applied at
     * the end. Rules: row, cmcc or background data off turn off both automatic checks and set the
     * alarm interval to -1; row or cmcc hide the check update entry; row also hides feedback and
     * empties the QQ group, weibo and weixin values; a hidden check update entry turns off
     * checking on activity create.
     */
    private void checkConfigs() {
        final boolean row = isRow();
        final boolean cmcc = isCmcc();
        final boolean backgroundDataEnable = isBackgroundDataEnabled();
        isCTA();

        if (row && cmcc) {
            Log.e(TAG, "commit: both row and cmcc");
        }

        final boolean isAutoCheckUpdateOnAboutActivityCreate = isAutoCheckUpdateOnAboutActivityCreate();
        final boolean isAutoCheckUpdateOnWiFiConnected = isAutoCheckUpdateOnWiFiConnected();
        final long autoCheckUpdateAlarmTime = getAutoCheckUpdateByTime();

        // Example: with row false, cmcc false and background data off, a stored interval of
        // 3600000 becomes -1, so commit() schedules no alarm.
        if (row || cmcc || !backgroundDataEnable) {
            if (isAutoCheckUpdateOnAboutActivityCreate) {
                Log.e(TAG, "commit: auto_check_update_on_about_create should be false when row or cmcc.");
                autoCheckUpdateOnAboutActivityCreate(false);
            }
            if (isAutoCheckUpdateOnWiFiConnected) {
                Log.e(TAG, "commit: auto_check_update_on_wifi_connected should be false when row or cmcc.");
                autoCheckUpdateOnWiFiConnected(false);
            }
            if (autoCheckUpdateAlarmTime > 0) {
                Log.e(TAG, "commit: auto_check_update_alarm_time < 0 when row or cmcc.");
                autoCheckUpdateByTime(-1);
            }
        }

        if ((row || cmcc) && isShowCheckUpdate()) {
            Log.e(TAG, "checkConfigs: CheckUpdate is invisible");
            showCheckUpdate(false);
        }

        if (row && isShowFeedback()) {
            Log.e(TAG, "checkConfigs: Feedback is invisible");
            showFeedback(false);
        }

        // The weibo URL and BBS values are left as they are; only these three are blanked.
        if (row) {
            QQGroup("");
            weibo("");
            weixin("");
        }

        // This reads the committed value, so a showCheckUpdate(false) queued just above is not
        // seen here; in those row and cmcc cases the earlier block has already turned this flag
        // off.
        if (!isShowCheckUpdate()) {
            autoCheckUpdateOnAboutActivityCreate(false);
        }

        checkSubApps();

        // Applies the corrections; the editor stays as mPendingEditor, so setters called later
        // keep adding to it until the next commit().
        editor().apply();
    }

    /**
     * Copies into an ArrayList because getSubApps() may return the immutable
     * Collections.emptyList(), on which iterator.remove() would throw. The set is seeded with this
     * app's own package, so that name is dropped along with later repeats, and first occurrences
     * keep their order: with own package a, [b, a, b, c] becomes [b, c]. The result is always
     * written back, even when nothing changed.
     */
    private void checkSubApps() {
        final List<String> oldSubApps = new ArrayList<>();
        oldSubApps.addAll(getSubApps());
        final HashSet<String> set = new HashSet<>();

        set.add(mContext.getPackageName());
        for (Iterator<String> iterator = oldSubApps.iterator(); iterator.hasNext(); ) {
            final String packageName = iterator.next();
            if (set.contains(packageName)) {
                Log.d(TAG, "checkConfigs: remove duplicate " + packageName);
                iterator.remove();
            } else {
                set.add(packageName);
            }
        }
        subApps(oldSubApps);
    }

    /**
     * 网址
     *
     * @param website website
     * @return AboutConfig
     */
    public AboutConfig website(String website) {
        editor().putString(PREF_WEBSITE, website);
        return this;
    }

    /**
     * 获取设置的网址
     *
     * @return website
     */
    public String getWebSite() {
        return mSharedPreferences.getString(PREF_WEBSITE, "");
    }

    /**
     * 主题
     *
     * @param theme THEME_LIGHT or THEME_DARK
     * @return AboutConfig
     */
    public AboutConfig theme(String theme) {
        // Any other value, including null, is stored as THEME_LIGHT; the equals calls are made on
        // the constants, so a null argument does not throw.
        if (!THEME_LIGHT.equals(theme) && !THEME_DARK.equals(theme)) {
            Log.e(TAG, "theme: ONLY THEME_LIGHT or THEME_DARK");
            theme = THEME_LIGHT;
        }
        editor().putString(PREF_THEME, theme);
        return this;
    }

    /**
     * 获取设置的主题
     *
     * @return theme
     */
    public String getTheme() {
        return mSharedPreferences.getString(PREF_THEME, THEME_LIGHT);
    }

    /**
     * actionBar主题 int类型
     *
     * @param theme 默认原生
     * @return AboutConfig
     */
    public AboutConfig actionBarTheme(int theme) {
        editor().putInt(PREF_ACTIONBAR_THEME, theme);
        return this;
    }

    /**
     * 获取ActionBar主题的int值
     *
     * @return theme, -1 if not set
     */
    public int getActionBarTheme() {
        return mSharedPreferences.getInt(PREF_ACTIONBAR_THEME, -1);
    }

    /**
     * row
     *
     * @param row row
     * @return AboutConfig
     */
    @Deprecated
    public AboutConfig row(boolean row) {
        editor().putBoolean(PREF_ROW, row);
        return this;
    }

    /**
     * Read by checkConfigs() after every commit; a stored value overrides ROW_BY_DEFAULT.
     */
    public boolean isRow() {
        return mSharedPreferences.getBoolean(PREF_ROW, ROW_BY_DEFAULT);
    }

    /**
     * cta
     *
     * @param cta cta
     * @return AboutConfig
     */
    @Deprecated
    public AboutConfig cta(boolean cta) {
        editor().putBoolean(PREF_CTA, cta);
        return this;
    }

    /**
     * 是否是CTA版本
     *
     * @return boolean
     */
    public boolean isCTA() {
        return mSharedPreferences.getBoolean(PREF_CTA, CTA_BY_DEFAULT);
    }

    /**
     * background data enable
     *
     * @param enable If set false, auto check update will be disabled.
     * @return AboutConfig
     */
    @Deprecated
    public AboutConfig backgroundDataEnable(boolean enable) {
        // Unlike the other setters this applies the whole pending editor at once, so any values
        // queued before it are saved too; commit() is still needed to run checkConfigs() and reset
        // the alarm.
        editor().putBoolean(PREF_BACKGROUND_DATA_ENABLE, enable).apply();
        return this;
    }

    public boolean isBackgroundDataEnabled() {
        return mSharedPreferences.getBoolean(PREF_BACKGROUND_DATA_ENABLE, BACKGROUND_DATA_ENABLE_BY_DEFAULT);
    }

    /**
     * 显示意见反馈
     *
     * @param show 当{@link #isRow()}为true时将会为false
     * @return AboutConfig
     */
    public AboutConfig showFeedback(boolean show) {
        editor().putBoolean(PREF_SHOW_FEEDBACK, show);
        return this;
    }

    /**
     * 是否显示意见反馈
     *
     * @return boolean
     */
    public boolean isShowFeedback() {
        // Defaults to true; checkConfigs() turns it off for row.
        return mSharedPreferences.getBoolean(PREF_SHOW_FEEDBACK, true);
    }

    /**
     * 显示检查更新
     *
     * @param show 当{@link #isRow()}或{@link #isCmcc()}为true时将会为false
     * @return AboutConfig
     */
    public AboutConfig showCheckUpdate(boolean show) {
        editor().putBoolean(PREF_SHOW_CHECK_UPDATE, show);
        return this;
    }

    /**
     * 是否显示检查更新
     *
     * @return boolean
     */
    public boolean isShowCheckUpdate() {
        return mSharedPreferences.getBoolean(PREF_SHOW_CHECK_UPDATE, true);
    }

    /**
     * 移动定制版
     *
     * @param cmcc cmcc
     * @return AboutConfig
     */
    @Deprecated
    public AboutConfig cmcc(boolean cmcc) {
        editor().putBoolean(PREF_CMCC, cmcc);
        return this;
    }

    /**
     * 是否是移动定制版
     *
     * @return boolean
     */
    public boolean isCmcc() {
        return mSharedPreferences.getBoolean(PREF_CMCC, CMCC_BY_DEFAULT);
    }

    /**
     * auto Check update on AboutActivity created.
     *
     * @param autoCheckUpdate 默认为true. 当{@link #isBackgroundDataEnabled()}false,
     *                        {@link #isCmcc()} 或 {@link #isRow()} 为 true, autoCheckUpdate 将会为 false.
     * @return AboutConfig
     */
    public AboutConfig autoCheckUpdateOnAboutActivityCreate(boolean autoCheckUpdate) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, autoCheckUpdate);
        return this;
    }

    /**
     * 是否在AboutActivity展示时自动检查更新
     *
     * @return boolean
     */
    public boolean isAutoCheckUpdateOnAboutActivityCreate() {
        // Defaults to true, while the WiFi-connected check below defaults to false and the
        // WiFi-only flag to true.
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_ABOUT_ACTIVITY_CREATE, true);
    }

    /**
     * auto Check update on WiFi connected.
     *
     * @param autoCheckUpdate 默认为false. 当{@link #isBackgroundDataEnabled()}false,
     *                        {@link #isCmcc()} 或 {@link #isRow()} 为 true, autoCheckUpdate 将会为 false.
     * @return AboutConfig
     */
    public AboutConfig autoCheckUpdateOnWiFiConnected(boolean autoCheckUpdate) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, autoCheckUpdate);
        return this;
    }

    /**
     * 当WiFi链接上是否自动更新
     *
     * @return boolean
     */
    public boolean isAutoCheckUpdateOnWiFiConnected() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ON_WIFI_CONNECTED, false);
    }

    /**
     * 只使用wifi自动更新
     *
     * @param onlyWiFi only use WiFi for auto check update
     * @return AboutConfig
     */
    public AboutConfig autoCheckUpdateOnlyWiFi(boolean onlyWiFi) {
        editor().putBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, onlyWiFi);
        return this;
    }

    /**
     * 是否是只使用wifi更新
     *
     * @return boolean
     */
    public boolean isAutoCheckUpdateOnlyWiFi() {
        return mSharedPreferences.getBoolean(PREF_AUTO_CHECK_UPDATE_ONLY_WIFI, true);
    }

    /**
     * 渠道
     *
     * @param channel
     * @return AboutConfig
     */
    public AboutConfig channel(String channel) {
        editor().putString(PREF_CHANNEL, channel);
        return this;
    }

    /**
     * 获取渠道
     *
     * @return channel, "all" if not set.
     */
    public String getChannel() {
        return mSharedPreferences.getString(PREF_CHANNEL, "all");
    }

    /**
     * 第二个更新应用的包名
     *
     * @param packageName 第二个更新应用的包名
     * @return AboutConfig
     * @deprecated use {@link #subApps(List)}
     */
    @Deprecated
    public AboutConfig secondCheckUpdateApp(String packageName) {
        // Replaces the whole sub app list with a one-element list rather than adding to it.
        subApps(Collections.singletonList(packageName));
        return this;
    }

    /**
     * 获取第二个检查更新APP包名
     *
     * @return String
     * @deprecated 使用 {@link #getSubApps()}
     */
    @Deprecated
    public String getSecondCheckUpdateAppPackageName() {
        final List<String> list = getSubApps();
        // First stored sub app, or an empty string when none are stored.
        return (list == null || list.isEmpty()) ? "" : list.get(0);
    }

    /**
     * 设置子包名用于检测更新
     *
     * @param packageNames 子包名用于检测更新
     * @return AboutConfig
     */
    public AboutConfig subApps(List<String> packageNames) {
        // Stored as one string joined with commas; getSubApps() splits it back on the same
        // separator.
        editor().putString(PREF_SUB_APPS, mCollectionHelper.join(packageNames, ","));
        return this;
    }

    /**
     * 获取子包名
     *
     * @return get sub packages name.
     */
    public List<String> getSubApps() {
        String packageNames = mSharedPreferences.getString(PREF_SUB_APPS, null);
        // A missing key gives an immutable empty list rather than null.
        if (packageNames == null) return Collections.emptyList();
        else {
            return mCollectionHelper.split(packageNames, ",");
        }
    }

    /**
     * app icon
     *
     * @param appIcon drawable resource id
     * @return AboutConfig
     */
    public AboutConfig appIcon(int appIcon) {
        editor().putInt(PREF_APP_ICON, appIcon);
        return this;
    }

    /**
     * 获取图标
     *
     * @return app icon int value. Return -1 if not set.
     */
    public int getAppIcon() {
        return mSharedPreferences.getInt(PREF_APP_ICON, -1);
    }

    /**
     * 更新通知图标
     *
     * @param icon icon
     * @return AboutConfig
     */
    public AboutConfig updateNotificationSmallIcon(int icon) {
        editor().putInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, icon);
        return this;
    }

    /**
     * 获取通知栏小图标
     *
     * @return icon of update notification
     */
    public int getUpdateNotificationSmallIcon() {
        // Falls back to the library's own update download drawable when no icon was set.
        return mSharedPreferences.getInt(PREF_UPDATE_NOTIFICATION_SMALL_ICON, R.drawable.ab_ic_notification_update_downoad);
    }

    /**
     * 用户反馈邮箱
     *
     * @param email user feedback email
     * @return AboutConfig
     */
    public AboutConfig email(String email) {
        editor().putString(PREF_EMAIL, email);
        return this;
    }

    /**
     * 获取邮件地址
     *
     * @return email
     */
    public String getEmail() {
        return mSharedPreferences.getString(PREF_EMAIL, "");
    }

    /**
     * qq群号
     *
     * @param QQGroup user feedback QQGroup
     * @return AboutConfig
     */
    public AboutConfig QQGroup(String QQGroup) {
        editor().putString(PREF_QQ_GROUP, QQGroup);
        return this;
    }

    /**
     * 获取QQ群号
     *
     * @return QQGroup
     */
    public String getQQGroup() {
        return mSharedPreferences.getString(PREF_QQ_GROUP, "");
    }

    /**
     * 微博URL
     *
     * @param weibo user feedback weibo
     * @return AboutConfig
     */
    public AboutConfig weibo(String weibo) {
        editor().putString(PREF_WEIBO, weibo);
        return this;
    }

    /**
     * 获取微博URL
     *
     * @return 微博地址
     */
    public String getWeibo() {
        return mSharedPreferences.getString(PREF_WEIBO, "");
    }

    /**
     * same as weibo, but change weibo url
     *
     * @param weiboUrl weibo url
     * @return AboutConfig
     */
    public AboutConfig weiboUrl(String weiboUrl) {
        editor().putString(PREF_WEIBO_URL, weiboUrl);
        return this;
    }

    /**
     * 获取微博地址
     *
     * @return weibo url
     */
    public String getWeiboUrl() {
        return mSharedPreferences.getString(PREF_WEIBO_URL, "");
    }

    /**
     * 获取微信
     *
     * @return weixin
     */
    public String getWeixin() {
        return mSharedPreferences.getString(PREF_WEIXIN, "");
    }

    /**
     * 微信
     */
    public AboutConfig weixin(String weixin) {
        editor().putString(PREF_WEIXIN, weixin);
        return this;
    }

    /**
     * 获取论坛链接
     *
     * @return BBS URL
     */
    public String getBBS() {
        return mSharedPreferences.getString(PREF_BBS, "");
    }

    /**
     * bbs URL
     */
    public AboutConfig BBS(String bbs) {
        editor().putString(PREF_BBS, bbs);
        return this;
    }

    /**
     * Cancelling matches the PendingIntent built by the same helper, so this removes the alarm
     * that setAutoCheckUpdateAlarm() scheduled.
     */
    void cancelAutoCheckUpdateAlarm() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAutoCheckUpdateAlarmPendingIntent());
    }

    private PendingIntent getAutoCheckUpdateAlarmPendingIntent() {
        // The fixed request code and action give this PendingIntent a stable identity, which lets
        // set and cancel refer to the same alarm; with flags 0 an existing matching one is
        // returned as is.
        return PendingIntent.getBroadcast(mContext, 12, new Intent(ACTION_AUTO_CHECK_UPDATE_ALARM), 0);
    }

    /**
     * Always cancels first, so a negative interval leaves no alarm behind. Example: interval
     * 3600000 first fires one hour of elapsed time after now and then every hour; ELAPSED_REALTIME
     * does not wake a sleeping device.
     */
    void setAutoCheckUpdateAlarm() {
        cancelAutoCheckUpdateAlarm();
        final long interval = getAutoCheckUpdateByTime();
        if (interval >= 0) {
            Log.d(TAG, "setAutoCheckUpdateAlarm");
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, interval + SystemClock.elapsedRealtime(),
                    interval, getAutoCheckUpdateAlarmPendingIntent());
        }
    }

    /**
     * 间隔多久后台检测一次. 当{@link #isBackgroundDataEnabled()}false,
     * {@link #isCmcc()} 或 {@link #isRow()} 为 true时会被设置为-1.
     *
     * @param interval 检测间隔ms，如果<0表示不启动该Alarm
     * @return AboutConfig
     */
    public AboutConfig autoCheckUpdateByTime(long interval) {
        editor().putLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, interval);
        return this;
    }

    /**
     * 获取间隔多久后台检测一次.
     * 如果是-1表明没有设置或者不检测.
     *
     * @return check interval in millisecond
     */
    public long getAutoCheckUpdateByTime() {
        return mSharedPreferences.getLong(PREF_AUTO_CHECK_UPDATE_ALARM_TIME, -1);
    }

    /**
     * 最小检测更新时间
     *
     * @param interval 最小检测间隔ms
     * @return AboutConfig
     */
    public AboutConfig minCheckIntervalTime(long interval) {
        editor().putLong(PREF_MIN_CHECK_INTERVAL, interval);
        return this;
    }

    /**
     * 获取最小检测更新时间
     *
     * @return the min check interval in milliseconds.
     */
    public long getMinCheckIntervalTime() {
        // Default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when nothing is stored.
        return mSharedPreferences.getLong(PREF_MIN_CHECK_INTERVAL, 24 * 60 * 60 * 1000);
    }

    /**
     * delete all configure
     */
    public void clean() {
        // Clears every key through the pending editor and applies it, so all getters return their
        // defaults afterwards; the scheduled alarm is left alone because setAutoCheckUpdateAlarm()
        // is not called here.
        editor().clear().apply();
    }

}
