/*
 * Decides whether the connected wristband needs a Bluetooth or main-firmware upgrade, and fetches
 * the upgrade file when it does. check() asks the server for the Bluetooth version first and, only
 * if the band is already current, chains a second query for the device firmware through the same
 * listener factory; checkTest() instead downloads an INI index and handles both versions in one
 * pass. Versions are compared as case-insensitive strings, results go into the shared user
 * preferences, and the about-screen callback gets either onNoUpdate or onHasNewVersion. Upgrade
 * files live in the app's external hex folder, where stale files are cleared before each download,
 * and a finished or already-present file leads to a battery check that may open the update dialog.
 */
package com.lenovo.bracelet.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.model.FwVersionReleaseNote;
import com.lenovo.bracelet.net.model.FwVersionReleaseRet;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.lenovoabout.api.AboutManager;
import com.lenovo.vb10sdk.connection.XwConnection;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirewareChecker
{
    private static final String TAG = "FirewareChecker";
    /**
     * Set by the constructor and used for storage paths, toasts and network calls, so it must be
     * non-null before either check runs.
     */
    private Context mContext;

    /**
     * Filled lazily by getSp(); the DEVICE_VERSION branch of the version listener reads this field
     * directly and relies on check() having called getSp() before the first query was sent.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Raised to true at the start of both check paths; nothing in this class sets it back to
     * false.
     */
    public static boolean fromFirewareChecker = false;

    /**
     * Snapshot taken at the start of a check and read later by the asynchronous callbacks;
     * starting another check replaces it for any callbacks still pending.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * Index-file variant of the check: it needs a connected band, downloads the upgrade index,
     * then compares, stores and downloads in the success callback.
     */
    public void checkTest()
    {
        fromFirewareChecker = true;

        // A null result means no band is connected, so the user only gets a toast and no network
        // request is made.
        mDeviceInfo = BleService.getVBManager().getDeviceInfo();
        if (null == mDeviceInfo)
        {
            L.w(TAG, "deviceInfo == null ");
            T.show(mContext, "没有连接手环!!!");
        }
        else
        {
            L.Note(TAG, "deviceInfo = " + mDeviceInfo);

            // Download folder for the index and the upgrade files; checkNeedDownUpdateFile,
            // deleteOldFile and deleteTempFile rebuild the same path, so all four must stay in
            // step.
            final String localPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data/"
                    + this.mContext.getPackageName() + "/files" + "/hex";
            // All comparison work happens in the success callback; a failed index download is
            // silently ignored.
            NetRequest.downloadFile(this.mContext,
                    "https://firmware-index.example/indexs/vb10/upgradeInfo.ini", localPath,
                    null, null, new NetRequest.DownloadUpdateFileListener()
                    {

                        @Override
                        public void onDownloadSuccess()
                        {
                            // Parses the saved index, whose file name comes from
                            // NetRequest.getLastName applied to the index URL; a null map skips
                            // all further work.
                            Map<String, String> resultMap = FileUtils
                                    .readIni(localPath
                                            + "/"
                                            + NetRequest
                                                    .getLastName("https://firmware-index.example/indexs/vb10/upgradeInfo.ini"));
                            if (null != resultMap)
                            {
                                // needUpgrade is raised only by an outdated Bluetooth version, and
                                // both needDown flags decide whether a file must be fetched rather
                                // than reused.
                                boolean needDownBtFile = false, needDownFwFile = false, needUpgrade = false;

                                Set<Map.Entry<String, String>> entrySet = resultMap.entrySet();
                                for (Map.Entry<String, String> entry : entrySet)
                                {
                                    L.i(TAG, entry.getKey() + " , " + entry.getValue());
                                }

                                SharedPreferences sp = VBApp.appContext.getSharedPreferences(
                                        UserFiled.sp_users, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();

                                if (resultMap.containsKey("btVersion"))
                                {
                                    editor.putString(UserFiled.updateBtVersion, resultMap.get("btVersion"));

                                    L.Note(TAG, "服务器版本 : " + resultMap.get("btVersion") + ", 手环版本 : "
                                            + mDeviceInfo.getBtVersion());
                                    // Plain string comparison, not numeric: band "A05" against
                                    // server "A06" gives a negative result, so the else branch
                                    // marks a new release.
                                    if (mDeviceInfo.getBtVersion().toUpperCase()
                                            .compareToIgnoreCase(resultMap.get("btVersion").toUpperCase()) >= 0)
                                    {
                                        // 本地版本高于或等于服务器版本
                                        L.Note(TAG, "本地蓝牙版本不低于服务器版本!!!");
                                        // Clears the pending-release flag so that, if the main
                                        // firmware also turns out current, the firmware branch can
                                        // report that no update exists.
                                        editor.putBoolean(UserFiled.hasNewRelease, false);

                                        needDownBtFile = false;
                                    }
                                    else
                                    {
                                        // 本地版本低于服务器版本
                                        editor.putBoolean(UserFiled.hasNewRelease, true);
                                        needUpgrade = true;

                                        // An outdated band still needs no download when a local
                                        // .hex file already sorts at or above the server version.
                                        needDownBtFile = checkNeedDownUpdateFile(mContext,
                                                NetRequest.VersionType.BT_VERISON, resultMap.get("btVersion"));
                                        L.i(TAG, "needDownBtFile = " + needDownBtFile);

                                    }

                                }
                                // The Bluetooth MD5 is committed right away together with the
                                // edits staged so far.
                                if (resultMap.containsKey("btMd5"))
                                {
                                    editor.putString(UserFiled.updateBtMd5, resultMap.get("btMd5"));
                                    editor.commit();

                                    L.i(TAG, "put btmd5 : " + resultMap.get("btMd5"));
                                    L.i(TAG, "updateBtMd5 : "
                                            + sp.getString(UserFiled.updateBtMd5, null));

                                }
                                if (resultMap.containsKey("fwVersion"))
                                {
                                    editor.putString(UserFiled.updateFwVersion, resultMap.get("fwVersion"));

                                    L.Note(
                                            TAG,
                                            "服务器版本 : " + resultMap.get("fwVersion").trim().toUpperCase() + ", 手环版本 : "
                                                    + mDeviceInfo.getSoftVersion().trim().toUpperCase());
                                    if (mDeviceInfo.getSoftVersion().trim().toUpperCase()
                                            .compareToIgnoreCase(resultMap.get("fwVersion").trim().toUpperCase()) >= 0)
                                    {
                                        // 本地版本高于或等于服务器版本
                                        L.Note(TAG, "本地主控版本不低于服务器版本!!!");
                                        needDownFwFile = false;

                                        // Reads the stored flag: when no release is pending, the
                                        // callback is told there is nothing to update and the rest
                                        // of the callback is skipped, so no URLs are stored or
                                        // downloads started.
                                        boolean hasNewRelease = sp.getBoolean(UserFiled.hasNewRelease, false);
                                        if (!hasNewRelease)
                                        {

                                            AboutManager.firewareCallback.onNoUpdate();
                                            return;
                                        }
                                    }
                                    else
                                    {
                                        // 本地版本低于服务器版本
                                        editor.putBoolean(UserFiled.hasNewRelease, true);

                                        // Only the firmware download flag is set here; needUpgrade
                                        // stays tied to the Bluetooth comparison.
                                        needDownFwFile = checkNeedDownUpdateFile(mContext,
                                                NetRequest.VersionType.DEVICE_VERSION, resultMap.get("fwVersion"));

                                    }

                                }
                                if (resultMap.containsKey("fwMd5"))
                                {
                                    editor.putString(UserFiled.updateFwMd5, resultMap.get("fwMd5"));

                                    L.i(TAG, "put fwMd5 : " + resultMap.get("fwMd5"));

                                }

                                // Single commit for the firmware fields and any pending-release
                                // flag staged above.
                                editor.commit();
                                L.i(TAG, "updateBtMd5 : "
                                        + sp.getString(UserFiled.updateBtMd5, null));
                                L.i(TAG, "updateFwMd5 : "
                                        + sp.getString(UserFiled.updateFwMd5, null));

                                // The stored versions fall back to the band's own versions when
                                // the index lacked them.
                                if (null != AboutManager.firewareCallback)
                                {
                                    String fwVersion = sp.getString(UserFiled.updateFwVersion, mDeviceInfo
                                            .getSoftVersion().toUpperCase());
                                    String btVersion = sp.getString(UserFiled.updateBtVersion, mDeviceInfo
                                            .getBtVersion().toUpperCase());
                                    L.Note(TAG, "fwVersion = " + fwVersion + ", btVersion = " + btVersion);

                                    
                                    // Joins the firmware version, a "B" and the Bluetooth version
                                    // without its first character, e.g. "V107" and "A203" become
                                    // "V107B203".
                                    AboutManager.firewareCallback.onHasNewVersion(fwVersion + "B"
                                            + btVersion.substring(1, btVersion.length()));
                                    
                                    
                                }

                                // The Bluetooth file takes priority: when it is downloaded, the
                                // method returns and the firmware file is not handled in this
                                // pass.
                                if (resultMap.containsKey("btUrl"))
                                {
                                    editor.putString(UserFiled.updateBtUrl, resultMap.get("btUrl"));
                                    editor.commit();

                                    if (needDownBtFile)
                                    {
                                        String btFileName = resultMap.get("btVersion") + ".hex";
                                        // Rejects a version string that would place the file
                                        // outside the hex folder, e.g. one containing "../".
                                        if (!isInsideDir(localPath, btFileName))
                                        {
                                            L.w(TAG, "invalid btVersion : " + resultMap.get("btVersion"));
                                            return;
                                        }
                                        // Old files of the same type and any leftover .tmp files
                                        // are removed before the new download starts.
                                        deleteOldFile(mContext, NetRequest.VersionType.BT_VERISON);
                                        deleteTempFile(mContext);
                                        NetRequest.downloadFile(mContext, resultMap.get("btUrl"), localPath,
                                                btFileName, resultMap.get("btMd5"),
                                                downloadUpdateFileListener);
                                        return;
                                    }
                                    else
                                    {
                                        // The file is already present, so the power check and
                                        // update dialog run directly.
                                        if (needUpgrade)
                                        {
                                            localIsLatest();
                                        }
                                    }
                                }
                                // Reached only when no Bluetooth download was started.
                                if (resultMap.containsKey("fwUrl"))
                                {
                                    editor.putString(UserFiled.updateFwUrl, resultMap.get("fwUrl"));
                                    editor.commit();

                                    L.i(TAG, "needDownFwFile = " + needDownFwFile);
                                    if (needDownFwFile)
                                    {
                                        // Firmware images use the .bin suffix, matching the filter
                                        // in checkNeedDownUpdateFile and deleteOldFile.
                                        String fwFileName = resultMap.get("fwVersion") + ".bin";
                                        if (!isInsideDir(localPath, fwFileName))
                                        {
                                            L.w(TAG, "invalid fwVersion : " + resultMap.get("fwVersion"));
                                            return;
                                        }
                                        deleteOldFile(mContext, NetRequest.VersionType.DEVICE_VERSION);
                                        deleteTempFile(mContext);
                                        NetRequest.downloadFile(mContext, resultMap.get("fwUrl"), localPath,
                                                fwFileName, resultMap.get("fwMd5"),
                                                downloadUpdateFileListener);
                                    }
                                    else
                                    {
                                        // The dialog is offered here only when the Bluetooth
                                        // version was outdated; an outdated firmware with a
                                        // present file does not trigger it.
                                        if (needUpgrade)
                                        {
                                            localIsLatest();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadFailed()
                        {
                        }
                    });

        }
    }

    /**
     * The context is kept for the lifetime of this checker and is needed before any check method
     * is called.
     */
    public FirewareChecker(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * Resolves both paths canonically, so "." and ".." segments and symbolic links are resolved
     * before comparing; an IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String fileName)
    {
        try
        {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // The appended separator requires the target to be strictly below the folder:
            // "hex/A06.hex" passes, while "hex" itself or a sibling "hexold/x" fails.
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Server-query variant of the check; it needs a known band MAC address and device info,
     * otherwise it only logs.
     */
    public void check()
    {

        fromFirewareChecker = true;
        // An empty or null MAC address means no band was bound, and nothing is requested.
        String address = DeviceStatus.deviceMac;
        L.Note(TAG, "newGetVersion , DeviceStatus.deviceMac = " + DeviceStatus.deviceMac);
        if (!TextUtils.isEmpty(address))
        {
            mDeviceInfo = BleService.getVBManager().getDeviceInfo();
            if (null == mDeviceInfo)
            {
                L.w(TAG, "deviceInfo == null ");
            }
            else
            {
                L.Note(TAG, "deviceInfo = " + mDeviceInfo);

                // Records the time of this check; calling getSp() here also fills the cached
                // preferences field that the firmware branch of the listener reads later.
                getSp().edit().putLong("lasCheckTime", System.currentTimeMillis()).commit();
                // The Bluetooth version is always queried first; the listener chains the firmware
                // query itself.
                NetRequest.getVersion(mContext, NetRequest.VersionType.BT_VERISON, address,
                        initGetVersionListener(NetRequest.VersionType.BT_VERISON));
            }
        }
    }

    private SharedPreferences getSp()
    {
        if (sharedPreferences == null)
        {
            sharedPreferences = VBApp.appContext.getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Builds the response handler for one version type, so the same logic serves both the
     * Bluetooth query and the chained firmware query.
     */
    HttpAsynTask.HttpResultListener initGetVersionListener(final NetRequest.VersionType type)
    {
        return new HttpAsynTask.HttpResultListener()
        {

            @Override
            public void onResult(BaseHttpRespone httpBaseRespone)
            {
                // Only the return code "10000" counts as success; a null response or any other
                // code reports no update to the about callback.
                if (null != httpBaseRespone && httpBaseRespone.getRetcode().equalsIgnoreCase("10000"))
                {
                    L.i(TAG, "getVersion : " + httpBaseRespone.toString());
                    String retString = httpBaseRespone.getRetstring();
                    if (!TextUtils.isEmpty(retString))
                    {

                        // Strips the outer brackets only to test for an empty list: "[]" becomes
                        // "" and the response is ignored.
                        String s = retString.trim();
                        s = s.substring(1, s.length() - 1);
                        if (!TextUtils.isEmpty(s))
                        {
                            L.i(TAG, "解析retString");
                            // Gson parses the untrimmed string as a list, and only the first
                            // release entry is used.
                            List<FwVersionReleaseRet> listFw = BraceletUtils.gson.fromJson(retString,
                                    new TypeToken<List<FwVersionReleaseRet>>() {
                                    }.getType());
                            L.i(TAG, "" + listFw.get(0).toString());

                            SharedPreferences.Editor editor = getSp().edit();

                            if (type == NetRequest.VersionType.BT_VERISON)
                            {
                                L.Note(TAG, "服务器版本 : " + listFw.get(0).version + ", 手环版本 : "
                                        + mDeviceInfo.getBtVersion());

                                // Without a Bluetooth version there is nothing to compare against,
                                // so the trace is printed and the response dropped.
                                if (mDeviceInfo.getBtVersion() == null){
                                    Exception e = new Exception("FirewareChecker onResult() mDeviceInfo.getBtVersion() = null");
                                    e.printStackTrace();
                                    return;
                                }

                                // Case-insensitive string comparison; an equal or higher band
                                // version means no Bluetooth upgrade.
                                if (mDeviceInfo.getBtVersion().toUpperCase()
                                        .compareToIgnoreCase(listFw.get(0).version.toUpperCase()) >= 0)
                                {
                                    // 本地版本高于或等于服务器版本
                                    L.Note(TAG, "本地蓝牙版本不低于服务器版本!!!");
                                    editor.putBoolean(UserFiled.hasNewRelease, false);
                                    editor.commit();

                                    // The Bluetooth side is current, so the firmware version is
                                    // queried next with a fresh listener for DEVICE_VERSION.
                                    NetRequest.getVersion(mContext, NetRequest.VersionType.DEVICE_VERSION,
                                            DeviceStatus.deviceMac,
                                            initGetVersionListener(NetRequest.VersionType.DEVICE_VERSION));
                                    return;
                                }
                                else
                                {
                                    // 本地版本低于服务器版本

                                    editor.putString(UserFiled.updateBtVersion, listFw.get(0).version);
                                    // The Bluetooth release details are staged here and committed
                                    // below together with the pending-release flag.
                                    editor.putString(UserFiled.updateBtUrl, listFw.get(0).url);
                                    editor.putString(UserFiled.updateBtNote, listFw.get(0).note);
                                    editor.putString(UserFiled.updateBtMd5, listFw.get(0).md5);

                                    L.i(TAG, "updateBtMd5 : " + listFw.get(0).md5);
                                }

                            }
                            else if (type == NetRequest.VersionType.DEVICE_VERSION)
                            {
                                L.Note(
                                        TAG,
                                        "服务器版本 : " + listFw.get(0).version.trim().toUpperCase() + ", 手环版本 : "
                                                + mDeviceInfo.getSoftVersion().trim().toUpperCase());
                                // When the firmware is current, the method returns before any
                                // download; the flag stored by the Bluetooth step decides whether
                                // onNoUpdate is sent.
                                if (mDeviceInfo.getSoftVersion().trim().toUpperCase()
                                        .compareToIgnoreCase(listFw.get(0).version.trim().toUpperCase()) >= 0)
                                {
                                    // 本地版本高于或等于服务器版本
                                    L.Note(TAG, "本地主控版本不低于服务器版本!!!");

                                    // Uses the cached field directly rather than getSp(), which
                                    // depends on check() having initialised it.
                                    boolean hasNewRelease = sharedPreferences.getBoolean(UserFiled.hasNewRelease,
                                            false);
                                    L.i(TAG, "hasNewRelease = " + hasNewRelease);
                                    if (!hasNewRelease)
                                    {
                                        L.i(TAG, "已是最新版本!");
                                        if (null != AboutManager.firewareCallback)
                                        {
                                            AboutManager.firewareCallback.onNoUpdate();
                                        }
                                    }
                                    // Returns in both cases, so a current firmware never reaches
                                    // the download code below.
                                    return;
                                }
                                else
                                {
                                    // 本地版本低于服务器版本

                                    editor.putString(UserFiled.updateFwVersion, listFw.get(0).version);
                                    // Committed immediately so the stored version can be read back
                                    // for the callback message.
                                    editor.putString(UserFiled.updateFwUrl, listFw.get(0).url);
                                    editor.putString(UserFiled.updateFwNote, listFw.get(0).note);
                                    editor.putString(UserFiled.updateFwMd5, listFw.get(0).md5);
                                    editor.commit();

                                    
                                    if (null != AboutManager.firewareCallback)
                                    {
                                        // The stored Bluetooth version is either a value saved
                                        // earlier or the band's own version as fallback.
                                        String fwVersion = sharedPreferences.getString(UserFiled.updateFwVersion, mDeviceInfo
                                                .getSoftVersion().toUpperCase());
                                        String btVersion = sharedPreferences.getString(UserFiled.updateBtVersion, mDeviceInfo
                                                .getBtVersion().toUpperCase());
                                        L.Note(TAG, "fwVersion = " + fwVersion + ", btVersion = " + btVersion);

                                        
                                        // Same message format as in checkTest: firmware version,
                                        // "B", then the Bluetooth version minus its first
                                        // character.
                                        AboutManager.firewareCallback.onHasNewVersion(fwVersion + "B"
                                                + btVersion.substring(1, btVersion.length()));
                                    }
                                    
                                    
                                }
                            }

                            // Reached only when the server version was newer than the band's.
                            editor.putBoolean(UserFiled.hasNewRelease, true);
                            editor.commit();

                            // The release note is itself JSON and is parsed here only for the log.
                            FwVersionReleaseNote note = BraceletUtils.gson.fromJson(listFw.get(0).note,
                                    FwVersionReleaseNote.class);
                            L.i(TAG, "" + note);

                            if (type == NetRequest.VersionType.BT_VERISON)
                            {
                                // A matching or newer local .hex file means the download is
                                // skipped and the update dialog path runs at once.
                                boolean needDownUpdateFile = checkNeedDownUpdateFile(mContext,
                                        NetRequest.VersionType.BT_VERISON, listFw.get(0).version);
                                L.i(TAG, "needDownUpdateFile = " + needDownUpdateFile);
                                if (needDownUpdateFile)
                                {
                                    deleteOldFile(mContext, NetRequest.VersionType.BT_VERISON);
                                    deleteTempFile(mContext);
                                    // Unlike checkTest, this path hands the version and type to
                                    // downloadUpdateFile instead of an explicit folder and file
                                    // name.
                                    NetRequest.downloadUpdateFile(mContext, listFw.get(0).url, listFw.get(0).version,
                                            NetRequest.VersionType.BT_VERISON, listFw.get(0).md5,
                                            downloadUpdateFileListener);
                                }
                                else
                                {
                                    localIsLatest();
                                }
                            }
                            else if (type == NetRequest.VersionType.DEVICE_VERSION)
                            {
                                boolean needDownUpdateFile = checkNeedDownUpdateFile(mContext,
                                        NetRequest.VersionType.DEVICE_VERSION, listFw.get(0).version);
                                L.i(TAG, "needDownUpdateFile = " + needDownUpdateFile);
                                if (needDownUpdateFile)
                                {
                                    deleteOldFile(mContext, NetRequest.VersionType.DEVICE_VERSION);
                                    deleteTempFile(mContext);
                                    NetRequest.downloadUpdateFile(mContext, listFw.get(0).url, listFw.get(0).version,
                                            NetRequest.VersionType.DEVICE_VERSION, listFw.get(0).md5,
                                            downloadUpdateFileListener);
                                }
                                else
                                {
                                    localIsLatest();
                                }
                            }
                        }
                    }

                }
                else
                {

                    // Also covers a null response, so the about screen is always answered when the
                    // request fails.
                    if (null != AboutManager.firewareCallback)
                    {
                        AboutManager.firewareCallback.onNoUpdate();
                    }
                }
            }

        };
    }

    /**
     * 本地版本是最新的 , 不需要下载升级文件.
     */
    private void localIsLatest()
    {

        // The battery is queried only when XwConnection reports state 3; in any other state
        // nothing happens.
        if (XwConnection.getConnectionState() == 3)
        {
            BleService.getVBManager().getDevicePower(new IDevicePowerCallBack()
            {

                @Override
                public void onDevicePowerReceived(int level)
                {
                    L.i(TAG, "连接上手环 ， 获取电量：" + level);
                    // The dialog opens only above the battery threshold in BraceletUtils, and only
                    // when the main activity exists; the about screen is then closed.
                    if (level > BraceletUtils.vbBatteryLevel)
                    {
                        if (null != MainActivity.mMainActivity)
                        {
                            MainActivity.mMainActivity.showUpdateDeviceDialog(MainActivity.mMainActivity);
                            if (null != AboutManager.aboutActivity)
                            {
                                AboutManager.aboutActivity.finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 查找本地是否已有该版本的升级文件
     * 
     * @param serverVersion
     * @return true 本地无升级文件 或 本地升级文件版本低于服务器版本 ， false 本地已有该升级程序.
     */
    private static boolean checkNeedDownUpdateFile(Context mContext, final NetRequest.VersionType type,
            final String serverVersion)
    {
        // Result starts false but every branch below assigns it.
        boolean ret = false;
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");
        // Filters the hex folder by the suffix of the requested type; a missing folder makes list
        // return null.
        String[] list = fileDir.list(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String filename)
            {
                if (null == filename)
                {
                    L.i(TAG, filename + "filename , " + dir.getAbsolutePath());
                    return false;
                }
                String suffix = "";
                if (type == NetRequest.VersionType.BT_VERISON)
                {
                    suffix = ".hex";
                }
                else if (type == NetRequest.VersionType.DEVICE_VERSION)
                {
                    suffix = ".bin";
                }
                return filename.endsWith(suffix);
            }
        });

        if (null != list && list.length > 0)
        {
            // Sorting puts the lexically highest file last, e.g. "A05.hex" and "A06.hex" leave
            // "A06.hex" to compare.
            Arrays.sort(list);

            // The name still carries its suffix: "A06.hex" against server "A06" is longer with an
            // equal prefix, so it compares greater and no download is needed; against "A07" it is
            // lower and a download is requested.
            if (list[list.length - 1].compareToIgnoreCase(serverVersion) >= 0)
            {
                ret = false;
            }
            else
            {
                ret = true;
            }
        }
        else
        {
            // No file of this type exists locally, so a download is needed.
            ret = true;
        }

        return ret;
    }

    /**
     * 删除之前下载的相同类型的升级文件
     * 
     * @param mContext
     * @param type
     */
    private static void deleteOldFile(Context mContext, final NetRequest.VersionType type)
    {
        // Lists the hex folder with a suffix filter and deletes every match; a missing folder
        // yields a null list and nothing is deleted.
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");
        String[] list = fileDir.list(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String filename)
            {
                String suffix = null;
                if (type == NetRequest.VersionType.BT_VERISON)
                {
                    suffix = ".hex";
                }
                else if (type == NetRequest.VersionType.DEVICE_VERSION)
                {
                    suffix = ".bin";
                }

                // The suffix is set only for the two known version types.
                return filename.endsWith(suffix);
            }
        });

        File file = null;
        if (null != list && list.length > 0)
        {
            for (int i = 0; i < list.length; i++)
            {
                file = new File(fileDir, list[i]);
                file.delete();
            }
        }
    }

    /**
     * 删除之前下载的临时文件
     * 
     * @param mContext
     */
    private static void deleteTempFile(Context mContext)
    {
        // Removes every .tmp file from the hex folder regardless of version type; the result of
        // each delete is not checked.
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");
        String[] list = fileDir.list(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String filename)
            {
                String suffix = ".tmp";

                return filename.endsWith(suffix);
            }
        });

        File file = null;
        if (null != list && list.length > 0)
        {
            for (int i = 0; i < list.length; i++)
            {
                file = new File(fileDir, list[i]);
                file.delete();
            }
        }
    }

    /**
     * Shared by both check paths: after a finished download it runs the same battery gate as
     * localIsLatest before offering the update dialog.
     */
    NetRequest.DownloadUpdateFileListener downloadUpdateFileListener = new NetRequest.DownloadUpdateFileListener()
    {

        @Override
        public void onDownloadSuccess()
        {
            L.Note(TAG, "下载升级文件成功, 检测电量尝试升级");

            // Connection state 3 is required here as in localIsLatest; otherwise the downloaded
            // file simply waits.
            if (XwConnection.getConnectionState() == 3)
            {
                BleService.getVBManager().getDevicePower(new IDevicePowerCallBack()
                {

                    @Override
                    public void onDevicePowerReceived(int level)
                    {
                        L.i(TAG, "连接上手环 ， 获取电量：" + level);
                        // Same threshold as in localIsLatest; a low battery leaves the file in
                        // place without showing the dialog.
                        if (level > BraceletUtils.vbBatteryLevel)
                        {
                            if (null != MainActivity.mMainActivity)
                            {
                                MainActivity.mMainActivity.showUpdateDeviceDialog(MainActivity.mMainActivity);
                                if (null != AboutManager.aboutActivity)
                                {
                                    AboutManager.aboutActivity.finish();
                                }
                            }
                        }
                    }
                });
            }
        }

        // Download failures are ignored, so no callback or retry follows.
        @Override
        public void onDownloadFailed()
        {
        }

    };
}
