/*
 * Builds and sends the update server's version queries, produces the local answers, and keeps the
 * SDK's switches, stored MD5s and patch-failure flags. It also schedules a delayed restart of the
 * whole-app update and hands downloaded packages to the system installer. The query path runs from
 * buildQueryParams or buildQueryParamsAlt through buildUrl, which puts getServerUrl in front of a
 * filled format; sendRequest then fetches that URL. The switches and the pending restart are
 * static fields shared by every caller in the process, so test mode or a stored domain affects
 * every URL built afterwards.
 */
package com.lenovo.lps.sus.protocol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.query.AppInfo2;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;

/**
 * Shared helpers of the SDK: query URLs for the update server, the plain HTTP fetch, the canned
 * answers, the download folder, stored file MD5s and the install intent.
 *
 * The server is reached at the domain stored under SusConstants.SERVER_DN_KEY in the
 * SUS_SETTINGS preferences (host or host:port; the server may change it with a CHANGESERVERDN
 * answer). With none stored, the production server is used, or the development server in test
 * mode.
 */
public final class CommonUtils {
    /**
     * MIME type that makes ACTION_VIEW resolve to the package installer rather than a generic
     * viewer.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String NOTIFICATION_CHANNEL = "sus_update";
    private static final String DEFAULT_DOWNLOAD_ROOT = "/mnt/sdcard";

    /**
     * Read only by getServerUrl, and only when no domain is stored, to choose between the two
     * built-in server URLs.
     */
    private static boolean testMode = false;
    private static boolean patchUpdateEnabled = UpdateFlags.defaultOff;
    private static boolean userSettingsEnabled = UpdateFlags.enabledByDefault;
    /**
     * Set by startUpdate and cleared by cancelPending or by the runnable itself, so a non-null
     * value means a restart is posted and has not yet run.
     */
    private static Runnable pendingUpdate = null;

    private CommonUtils() {
    }

    // ---- canned answers, in the form the server's SUSRESINFO takes

    public static String latestVersionResponse() {
        return "{\"RES\":\"LATESTVERSION\"}";
    }

    public static String notFoundResponse() {
        return "{\"RES\":\"NOTFOUND\"}";
    }

    public static String getExceptionResponse() {
        return "{\"RES\":\"EXCEPTION\"}";
    }

    /** The answer given locally when a query is not sent to the server. */
    public static String createCheckResult() {
        // Gives the LATESTVERSION answer, so a query that is not sent reads to callers as "already
        // up to date" instead of as a failure.
        return latestVersionResponse();
    }

    // ---- server URLs

    private static SharedPreferences settings() {
        // Returns null before the controller has an application context, and each getter and
        // setter that relies on it then falls back instead of throwing.
        Context context = SusController.getAppContext();
        return (context == null) ? null
                : context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE);
    }

    public static String getServerDN() {
        SharedPreferences pref = settings();
        return (pref == null) ? null : pref.getString(SusConstants.SERVER_DN_KEY, null);
    }

    public static void saveServerDN(String serverDN) {
        SharedPreferences pref = settings();
        if (pref != null) {
            // commit() writes synchronously, so a getServerUrl call made right after this one
            // already sees the new domain.
            pref.edit().putString(SusConstants.SERVER_DN_KEY, serverDN).commit();
        }
    }

    /** Base URL of the update server, ending in "/adpserver/". */
    public static String getServerUrl() {
        String dn = getServerDN();
        if (dn != null && dn.length() > 0) {
            return "http://" + dn + SusConstants.ADP_SERVER_PATH;
        }
        return testMode ? SusConstants.DEV_SERVER_URL : SusConstants.PRODUCTION_SERVER_URL;
    }

    /** The same URL at another server domain; null when url is not an update-server URL. */
    public static String buildUrlWithDN(String url, String serverDN) {
        // Everything from the server path onward, including the query string, is kept, and the
        // scheme and old host are dropped; an https URL therefore comes back as http.
        int path = (url == null) ? -1 : url.indexOf(SusConstants.ADP_SERVER_PATH);
        if (path < 0 || serverDN == null) {
            return null;
        }
        return "http://" + serverDN + url.substring(path);
    }

    /** A host name or address, with an optional port. */
    public static boolean isValidDN(String serverDN) {
        return serverDN != null && serverDN.matches("[A-Za-z0-9.\\-]+(:[0-9]{1,5})?");
    }

    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL u = new URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol()))
                    && u.getHost() != null && u.getHost().length() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static String encode(Object value) {
        if (value == null) {
            // A null argument becomes an empty parameter rather than the text "null", so optional
            // fields can be passed as null.
            return "";
        }
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Query URL for a package. queryMode 0 asks with the user's settings (GetVIByPNUser); any
     * other mode asks GetVIByPN, or GetVIByPNBG for a delayed background query (delayFlag).
     * appLabel is not sent.
     */
    public static String buildQueryParams(int queryMode, int reqType, String uuid, String appLabel,
            String packageName, String verCode, String verName, String channelKey, String tags,
            String resolution, String dpi, String devId, String androidId, String osVer, String lang,
            String count, String model, String manufacturer, String baseband, Boolean delayFlag,
            String terminal, String sim1, String sim2, String dnsIp, String timeZone, String certMd5,
            String imsi, String simIso, String netIso, String ip) {
        String format = SusConstants.GET_VI_BY_PN_URL_FORMAT;
        // queryMode 0 takes precedence over delayFlag: mode 0 with delayFlag TRUE still uses the
        // user format, while mode 1 with TRUE uses the background format and mode 1 with null or
        // FALSE uses plain GetVIByPN.
        if (queryMode == 0) {
            format = SusConstants.GET_VI_BY_PN_USER_URL_FORMAT;
        } else if (Boolean.TRUE.equals(delayFlag)) {
            format = SusConstants.GET_VI_BY_PNBG_URL_FORMAT;
        }
        return buildUrl(format, reqType, packageName, uuid, verCode, verName, channelKey, tags,
                resolution, dpi, devId, androidId, osVer, lang, count, model, manufacturer, baseband,
                delayFlag, terminal, sim1, sim2, dnsIp, timeZone, certMd5, imsi, simIso, netIso, ip);
    }

    /** Query URL for an app key (GetVIByAK); the arguments are those of buildQueryParams. */
    public static String buildQueryParamsAlt(int queryMode, int reqType, String uuid, String appLabel,
            String appKey, String verCode, String verName, String channelKey, String tags,
            String resolution, String dpi, String devId, String androidId, String osVer, String lang,
            String count, String model, String manufacturer, String baseband, Boolean delayFlag,
            String terminal, String sim1, String sim2, String dnsIp, String timeZone, String certMd5,
            String imsi, String simIso, String netIso, String ip) {
        // Ignores queryMode, so the app-key query has a single form; appLabel is not sent here
        // either.
        return buildUrl(SusConstants.GET_VI_BY_AK_URL_FORMAT, reqType, appKey, uuid, verCode, verName,
                channelKey, tags, resolution, dpi, devId, androidId, osVer, lang, count, model,
                manufacturer, baseband, delayFlag, terminal, sim1, sim2, dnsIp, timeZone, certMd5, imsi,
                simIso, netIso, ip);
    }

    private static String buildUrl(String format, int reqType, String key, String uuid, String verCode,
            String verName, String channelKey, String tags, String resolution, String dpi, String devId,
            String androidId, String osVer, String lang, String count, String model, String manufacturer,
            String baseband, Boolean delayFlag, String terminal, String sim1, String sim2, String dnsIp,
            String timeZone, String certMd5, String imsi, String simIso, String netIso, String ip) {
        Context context = SusController.getAppContext();
        // The network type is read at build time and sent as the last parameter; with no context
        // it is sent as NETWORK_NONE.
        int networkType = (context == null) ? AppInfo2.NETWORK_NONE : AppInfo2.getNetworkType(context);
        // String.format fills the placeholders by position, so each format constant must list its
        // 29 placeholders in exactly this order, key first and network type last. Locale.US keeps
        // the numbers in ASCII digits, and a null delayFlag is sent as "N".
        return getServerUrl() + String.format(Locale.US, format, encode(key), encode(uuid),
                encode(terminal), encode(sim1), encode(sim2), encode(dnsIp), encode(timeZone),
                encode(reqType), encode(verCode), encode(verName), encode(channelKey), encode(tags),
                encode(resolution), encode(dpi), encode(devId), encode(androidId), encode(osVer),
                encode(lang), encode(count), encode(model), encode(manufacturer), encode(baseband),
                encode(Boolean.TRUE.equals(delayFlag) ? "Y" : "N"), encode(certMd5), encode(imsi),
                encode(simIso), encode(netIso), encode(ip), encode(networkType));
    }

    /**
     * GET of url. Returns the body when readBody is set, "" when it is not, and null on any
     * failure or a status other than 200. Must not run on the main thread.
     */
    public static String sendRequest(String url, boolean readBody, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Redirects and every other non-200 status also give null, since the check looks only
            // for HTTP_OK.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            if (!readBody) {
                // Returning "" rather than null lets a caller that needs no body still tell a 200
                // apart from a failure.
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[SusConstants.BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            SusLog.debug("sendRequest fail url=" + url + "; e=" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                // disconnect() runs on each path, including both early returns, so the connection
                // is released once the method ends.
                connection.disconnect();
            }
        }
    }

    // ---- settings

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    /** Any level above 0 turns the debug log on. */
    public static void setLogLevel(int level) {
        // Any level of 0 or below turns the debug log off again.
        SusLog.setDebugEnabled(level > 0);
    }

    public static void setPatchUpdateEnabled(boolean enabled) {
        patchUpdateEnabled = enabled;
    }

    public static boolean isPatchUpdateSupported() {
        return patchUpdateEnabled;
    }

    public static void setUserSettingsEnabled(boolean enabled) {
        userSettingsEnabled = enabled;
    }

    /** A version the user chose not to be prompted for again is skipped while user settings count. */
    public static boolean shouldSkipPrompt() {
        return userSettingsEnabled;
    }

    public static Properties loadProperties(Context context, String fileName) {
        File file = new File(fileName);
        // Also returns null for a directory; fileName is used as a path exactly as given.
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    // ---- restart of a pending update

    public static boolean isUpdateInProgress() {
        return pendingUpdate != null;
    }

    public static void cancelPending() {
        Handler handler = SusManager.getMessageHandler();
        // Removes the posted runnable only when the handler still exists, but clears the field in
        // either case, so isUpdateInProgress then reports false.
        if (handler != null && pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = null;
    }

    /**
     * Starts the whole-app update again after SusConstants.RETRY_DELAY_MS, with the user's settings
     * or ignoring them.
     */
    public static void startUpdate(final boolean withUserSettings, long affairId) {
        Handler handler = SusManager.getMessageHandler();
        // With no message handler nothing is scheduled and pendingUpdate keeps its earlier value.
        // affairId is used only in the log line.
        if (handler == null) {
            return;
        }
        SusLog.debug("startUpdate later, affairId=" + affairId);
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                // Cleared before the update starts, so code reached from AsyncStartVersionUpdate
                // already sees no pending restart.
                pendingUpdate = null;
                Context context = SusController.getAppContext();
                if (withUserSettings) {
                    SUS.AsyncStartVersionUpdate(context);
                } else {
                    SUS.AsyncStartVersionUpdate_IgnoreUserSettings(context);
                }
            }
        };
        handler.postDelayed(pendingUpdate, SusConstants.RETRY_DELAY_MS);
    }

    public static void reset() {
        cancelPending();
    }

    // ---- affairs, files and storage

    public static String affairKey(long affairId) {
        // For example, affair 7 is stored as "UpdateAffair7".
        return "UpdateAffair" + affairId;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isNumeric(String value) {
        // Digits only, with no sign or decimal point, so "-1" and "1.0" are rejected and an empty
        // string is rejected by the length check.
        return value != null && value.length() > 0 && value.matches("[0-9]+");
    }

    public static boolean isWlan() {
        Context context = SusController.getAppContext();
        return context != null && AppInfo2.isWlanConnected(context);
    }

    public static String getDefaultDownloadPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // With external storage mounted the folder sits under a fixed root rather than the
            // path the platform reports; otherwise it goes under the app's private files
            // directory.
            return DEFAULT_DOWNLOAD_ROOT + "/" + SusConstants.DOWNLOAD_DIR_NAME;
        }
        return new File(context.getFilesDir(), SusConstants.DOWNLOAD_DIR_NAME).getAbsolutePath();
    }

    /** Free bytes where the default download folder is, or would be created. */
    public static long getAvailableSize() {
        Context context = SusController.getAppContext();
        if (context == null) {
            return 0L;
        }
        File dir = new File(getDefaultDownloadPath(context));
        // Walks up to the nearest existing ancestor, so a download folder that has not been
        // created yet is measured on the volume its parent is on.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return (dir == null) ? 0L : dir.getUsableSpace();
    }

    public static boolean hasEnoughMemory(long bytes) {
        Runtime runtime = Runtime.getRuntime();
        // Heap headroom is the maximum heap minus the part in use; for example, max 256 MB, total
        // 64 MB and free 16 MB gives 48 MB used and 208 MB headroom.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free >= bytes;
    }

    public static String formatSize(long bytes) {
        // 1536 bytes gives "1.50KB" and 1048576 bytes gives "1.00MB"; the MB form starts at
        // exactly 1024*1024 bytes.
        if (bytes >= 1024L * 1024L) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
    }

    public static boolean isValidFile(String path) {
        File file = (path == null) ? null : new File(path);
        // An empty file is treated as invalid, the same as a missing path or a directory.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Applies an octal mode such as "644" through the owner/everyone permissions java.io.File has. */
    public static void chmod(String mode, String path) {
        File file = new File(path);
        // The mode is parsed as octal, so a non-octal string such as "9" throws
        // NumberFormatException.
        int bits = Integer.parseInt(mode, 8);
        // The second argument is ownerOnly: a group or other bit gives access to everyone. For
        // "644" this makes the file readable by everyone, writable by the owner only, and not
        // executable, because 0644 & 0111 is 0.
        file.setReadable((bits & 0444) != 0, (bits & 0044) == 0);
        file.setWritable((bits & 0222) != 0, (bits & 0022) == 0);
        file.setExecutable((bits & 0111) != 0, (bits & 0011) == 0);
    }

    public static String getAppSourcePath(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static File getApkFile(Context context, String packageName) {
        String path = getAppSourcePath(context, packageName);
        File file = (path == null) ? null : new File(path);
        // Null both for an unknown package and for a source path that no longer exists on disk.
        return (file != null && file.exists()) ? file : null;
    }

    private static String versionKey(String prefix, String packageName, String channelKey, String versionCode) {
        // Builds "prefix_package_channel_version"; because this is string concatenation, a null
        // channelKey appears as the text "null" in the key.
        return prefix + "_" + packageName + "_" + channelKey + "_" + versionCode;
    }

    public static String getStoredFileMd5(Context context, String packageName, String channelKey, String versionCode) {
        // Null until storeFileMd5 has run for the same package, channel and version code.
        return context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE)
                .getString(versionKey(SusConstants.PATCH_UPDATE_CUR_APP_MD5_KEY, packageName, channelKey, versionCode), null);
    }

    public static void storeFileMd5(Context context, String packageName, String channelKey, String versionCode, String md5) {
        context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE).edit()
                .putString(versionKey(SusConstants.PATCH_UPDATE_CUR_APP_MD5_KEY, packageName, channelKey, versionCode), md5)
                .commit();
    }

    /** A patch from oldVersion to newVersion failed once; that update then goes as a full package. */
    public static boolean isPatchUpdateDisabled(Context context, String packageName, String channelKey,
            String oldVersion, String newVersion) {
        // The version part is "old_new": package "a.b", channel "c" and versions 49 to 50 give
        // "<flag key>_a.b_c_49_50", so each version pair carries its own flag, which defaults to
        // false.
        return context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE).getBoolean(
                versionKey(SusConstants.PATCH_UPDATE_ERROR_FLAG_KEY, packageName, channelKey, oldVersion + "_" + newVersion), false);
    }

    public static void disablePatchUpdate(Context context, String packageName, String channelKey,
            String oldVersion, String newVersion) {
        context.getSharedPreferences(SusConstants.SETTINGS_KEY, Context.MODE_PRIVATE).edit().putBoolean(
                versionKey(SusConstants.PATCH_UPDATE_ERROR_FLAG_KEY, packageName, channelKey, oldVersion + "_" + newVersion), true)
                .commit();
    }

    // ---- resources by name

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The app's string of that name, or null when it has none. */
    public static String getStringResource(Context context, String name) {
        int id = getResourceId(context, "string", name);
        return (id == 0) ? null : context.getString(id);
    }

    // ---- install

    /** From Android 7 on, the installer gets a content URI from the app's FileProvider, not the file's. */
    private static Intent installIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The FileProvider authority is the package name plus ".fileprovider", so the app has to
        // declare a provider under that authority that covers the download folder.
        intent.setDataAndType((Build.VERSION.SDK_INT >= 24)
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path))
                : Uri.fromFile(new File(path)), APK_MIME_TYPE);
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Hands the package to the system installer, which asks the user. */
    public static void installApk(Context context, String path) {
        try {
            context.startActivity(installIntent(context, path));
        } catch (RuntimeException e) {
            SusLog.error("installApk fail, path=" + path + "; e=" + e.getMessage());
        }
    }

    /** A notification builder on the SDK's channel. */
    public static Notification.Builder notificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on each call; creating a channel that already exists with the same id does not
            // create a second one.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    SusConstants.SUS_TAG, NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, NOTIFICATION_CHANNEL);
        }
        return new Notification.Builder(context);
    }

    /** A notification that opens the installer for the downloaded package when tapped. */
    public static void showInstallNotification(Context context, String path) {
        Notification notification = notificationBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getStringResource(context, "SUS_NOTIFICATION_INSTALLAPK_TITLE"))
                .setContentText(getStringResource(context, "SUS_NOTIFICATION_INSTALLAPK"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, installIntent(context, path),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the path's hash as the id, so a second notification for the same file replaces the
        // first.
        manager.notify(path.hashCode(), notification);
    }
}
