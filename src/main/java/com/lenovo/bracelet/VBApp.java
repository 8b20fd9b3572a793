/*
 * Application subclass that prepares process-wide state at startup and keeps it in static fields
 * for the rest of the app. onCreate configures the OSS upload client, writes fixed vibration
 * defaults into three preference files, and logs version and Build fields. It then installs the
 * crash handler and the account API with a logout listener, copies the area database on first
 * launch, restores the current user from preferences, and finally starts BleService. The static
 * appContext is set first in onCreate, and the static helpers here read it, so they must run after
 * onCreate. noteAppState gathers the same version and device data, plus user and device status,
 * into a timestamped log file and hands it to the media scanner.
 */
package com.lenovo.bracelet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.lenovo.analytics.SGTrackerManager;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.login.LoginActivity;
import com.lenovo.bracelet.setting.SetMyProfileActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AESUtils;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.lenovo.vb10sdk.utils.VB10SDKConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VBApp extends Application {
    private static final String TAG = "VBApp";
    public static final String RID = "lenovoid_example.lenovo.com";
    /**
     * Set from getApplicationContext in onCreate and null until then; scannerPath checks for null,
     * but initUserData, noteAppState and addAppState do not.
     */
    public static Context appContext;
    /**
     * Held so the logout listener can finish that screen; the listener checks for null, so it may
     * be left unset.
     */
    public static SetMyProfileActivity setMyProfileActivity;
    public static int ScanCount=0;
    public static int ConnectCount=0;
    public static int DisConnectCount=0;
    public static String appVersionName ;
    public static String appVersionCode;
    /**
     * Obtained when the class loads, before onCreate, and configured later by initService.
     */
    public static OSSService ossService = OSSServiceProvider.getService();
    /** OSS 签名所用的 access key 与 secret key */
    static final String ak = AESUtils.fromHex("487A516D4750696A366D4B4241526148");
    static final String sk = AESUtils.fromHex("49324C6278654558654E335133494975546876424D515673497676625954");
    /**
     * Set to true by the logout listener; nothing in this class sets it back to false.
     */
    public static boolean logout;
    @Override
    public void onTerminate() {
        L.Note(TAG,"onTerminate");
        super.onTerminate();
    }



    @Override
    public void onCreate() {
    	super.onCreate();
        appContext = getApplicationContext();
        // Runs before anything else in onCreate, so the endpoint, signer and timeouts are in place
        // for any later upload.
        initService();
        // Runs on every start, so these keys are overwritten with the same defaults at each
        // launch, whatever was stored before.
        initBandVibrat(appContext);
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                appVersionName = pi.versionName == null ? "null"
                        : pi.versionName;
                // The version code is turned into a string by concatenation, e.g. 12 becomes "12";
                // a missing versionName is logged as the text "null".
                appVersionCode = pi.versionCode + "";
                sb.append("App Version: " + "Code = " + appVersionCode + ", Name = "
                        + appVersionName + "\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "an error occured when collect package info", e);
        }
        sb.append("\nDevice Info \n");
        // getDeviceInfo returns a HashMap, so the Build fields are logged in no fixed order.
        for (Map.Entry<String, String> entry : getDeviceInfo(appContext).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append("    " + key + "=" + value + "\n");
        }
        L.Note(TAG,"启动 App " + sb.toString());
        // 初始化崩溃捕获
        AppCrashHandler.getInstance().init(getApplicationContext());
        LenovoIDApi.init(this, RID, null);
        LenovoIDApi.setLogoutFinishListener(new OnLogoutFinishListener() {

            @Override
            public void onLogoutFinish() {
                logout=true;
                // Requests ST data again with the final flag true; only the result flag is logged,
                // and the account info is ignored.
                LenovoIDApi.getStData(appContext, RID, new OnAuthenListener() {
                    @Override
                    public void onFinished(boolean flag, String authAccountInfo) {
                        L.i(TAG,"getStData flag = " + flag);
                    }
                },true);
                L.Note(TAG,"onLogoutFinish");
                SharedPreferences sp = appContext.getSharedPreferences(UserFiled.sp_users, Application.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                // Clearing sp_current makes initUserData skip restoring a user on the next start.
                ed.putString(UserFiled.sp_current, null);
                ed.commit();
                Intent it = new Intent(appContext,LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the existing task so the login screen
                // is the only activity left; NEW_TASK is also required because this starts from
                // the Application context.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                L.i(TAG,"onLogoutFinish reset ");
                // 下一个消息队列
                new Handler().post(new Runnable() {
                    public void run() {
                        // new Handler() binds to the looper of the thread running the listener, so
                        // reset runs on a later message, after the login start and the code below.
                        AppUtils.reset();
                    }
                });
                if (setMyProfileActivity != null) {
                    setMyProfileActivity.finish();
                }
            }
        });
        SharedPreferences sp = appContext.getSharedPreferences(UserFiled.sp_users, MODE_PRIVATE);
        // Defaults to true when the key is missing, so a fresh install copies the database once;
        // the flag is written false only after copyAeraDb returns.
        boolean isFirstLunch = sp.getBoolean("isFirstLunch", true);
        if (isFirstLunch) {
            L.Note(TAG,"isFirstLunch initCityCodeDb");
            copyAeraDb();
            sp.edit().putBoolean("isFirstLunch", false).commit();
        }
        // Loads the saved user into BraceletUtils and DeviceStatus before the tracker and the BLE
        // service start.
        VBApp.initUserData();
        SGTrackerManager.initialize(this);
        // 关闭DEBUG模式
        VB10SDKConfig.EnableDebug(false);
        // 关闭将SDK日志打到SD卡中
        VB10SDKConfig.EnableSDCardDebug(false);
        //启动时，就启动Service
        Intent bleIntent = new Intent(this, BleService.class);
        // Started last, after initUserData has restored the user and device MAC.
        startService(bleIntent);
    }

    /**
     * Writes the same four keys into config1, config2 and config3; the files differ only in
     * CheckState, which gets 3, 2 and 5.
     */
    private void initBandVibrat(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config1",Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("config2",Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences3 = context.getSharedPreferences("config3",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        SharedPreferences.Editor edit2 = sharedPreferences2.edit();
        SharedPreferences.Editor edit3 = sharedPreferences3.edit();
        edit.putInt("CheckState",3);
        edit2.putInt("CheckState",2);
        edit3.putInt("CheckState",5);

        edit.putBoolean("defSwitch", true);
        edit2.putBoolean("defSwitch", true);
        edit3.putBoolean("defSwitch", true);

        // progressValue is 500 and progress is 0 in all three files.
        edit.putInt("progressValue", 500);
        edit2.putInt("progressValue", 500);
        edit3.putInt("progressValue", 500);

        edit.putInt("progress", 0);
        edit2.putInt("progress", 0);
        edit3.putInt("progress", 0);

        // commit writes synchronously, so each of the three files is stored before onCreate
        // continues.
        edit.commit();
        edit2.commit();
        edit3.commit();



    }

    /**
     * 首次进入，将城市数据库从assets拷贝出来。
     */
	private void copyAeraDb() {
        // Builds <external storage>/Android/data/com.lenovo.bracelet/files/db with the package
        // name written out, and areaid_v.db is placed inside it.
        String dbPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data/"
                + "com.lenovo.bracelet" + "/files/" + "db";
        File dir = new File(dbPath, "areaid_v.db");
        // An existing copy is never replaced, so a changed asset is copied only when the file is
        // absent.
        if (!dir.exists()) {
            
            if (!dir.getParentFile().exists()) {
                dir.getParentFile().mkdirs();
            }

            InputStream is = null;
            try {
                is = appContext.getResources().getAssets().open("areaid_v.db");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null == is) {
                L.Note(TAG, "err . Asset areaid_v.db no find , return .");
            }
            FileUtils.inputStream2File(is, dir);
        }
	}

    /**
     * note app state.
     */
    public static void noteAppState() {
        // Reads the static appContext, so this must run after onCreate has set it.
        Context context = VBApp.appContext;
        L.i("VBApp","noteAppState");
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                sb.append("vbApp state log\n");
                // The header lines are added only when package info is found; sdf_ymdhmsS stamps
                // the capture moment.
                sb.append("catched @" + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis())+"\n");
                sb.append("App Version: " + "Code = " + versionCode + ", Name = "
                        + versionName + "\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "an error occured when collect package info", e);
        }
        sb.append("\nDevice Info \n");
        for (Map.Entry<String, String> entry : getDeviceInfo(context).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append("    " + key + "=" + value + "\n");
        }
        // Appends device status, the current user and all saved user preferences after the Build
        // fields.
        addAppState(sb);

        // Each call gets its own folder named to the second, e.g. a capture at 9:05:03 ends in
        // "-09-05-03"; two calls within the same second write to the same appState.log.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
        String time = sdf.format(System.currentTimeMillis());
        File path = new File(BraceletUtils.vbLogFolder + "/" + time);
        File stateLog = new File(path,"appState.log");
        if(!stateLog.getParentFile().exists() || !stateLog.getParentFile().isDirectory()) {
            stateLog.getParentFile().mkdirs();
        }
        FileUtils.saveString2File(stateLog, sb.toString());
        File filesDir =  context.getFilesDir();
        L.i("VBApp","filesDir = "+filesDir);
        // Lists the app's data directory, the parent of filesDir, for the log only.
        File[] files = filesDir .getParentFile().listFiles();
        for(int i = 0 ; i < files.length ; i++) {
            L.i("VBApp", files[i].getAbsolutePath() + ", isDirectory = " + files[i].isDirectory());
        }
        // Scans the new folder so the media scanner indexes the log file.
        scannerPath(stateLog.getParentFile().getAbsolutePath());
        L.i("VBApp","stateLogFile.getParent() = " + stateLog.getParent());
    }
    /**
     * Walks the tree depth first, recursing into subfolders and passing each regular file to
     * MediaScannerConnection.scanFile with no MIME type and no callback, so scan results are not
     * observed.
     */
    public static void scannerPath(String path) {
        if(appContext == null){
            L.e(TAG,"scannerPath but appContext is null.");
            return;
        }
        if(TextUtils.isEmpty(path)){
            L.e(TAG,"scannerPath but path is null.");
            return;
        }
        L.i("VBApp","scannerPath "+path);
        File f = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read; that case is
        // only logged.
        File[] files = f.listFiles();
        if(files != null){
            for(int i = 0 ; i < files.length ;i++){
                if(files[i].isDirectory()){
                    scannerPath(files[i].getAbsolutePath());
                }else{
                    MediaScannerConnection.scanFile(appContext, new
                                    String[] { files[i].getAbsolutePath()},
                            null,
                            null);
                }
            }
        }else{
            L.e(TAG,"listFiles is null!");
        }
    }
    /**
     * Sets up the shared OSS service: Beijing endpoint, private ACL by default, and ORIGIN_AKSK
     * auth, where each request is signed locally by the generator below.
     */
    void initService() {
        ossService.setApplicationContext(getApplicationContext());
        // 设置全局默认的endpoint
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        // 设置全局默认ACL
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        // ORIGIN_AKSK模式使用自己的aksk来访问OSS
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                    String ossHeaders, String resource) {
                // 本地用aksk计算Authorization
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n"
                        + ossHeaders + resource;
                // Signs the method, MD5, content type and date joined by newlines, followed
                // directly by the headers and resource, using ak and sk.
                return OSSToolKit.generateToken(ak, sk, content);
            }
        });
        // Stores the device clock in whole seconds; the division truncates, e.g. 12999 ms becomes
        // 12.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 = 15000 ms, used for both the connect and the socket timeout.
        conf.setConnectTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        // Caps the number of concurrent OSS requests at 50.
        conf.setMaxConnections(50); // 最大并发请求数
        ossService.setClientConfiguration(conf);
    }

    /**
     * 初始化用户数据
     */
    public static void initUserData() {
        L.Note(TAG,"initUserData");
        SharedPreferences sp = appContext.getSharedPreferences(UserFiled.sp_users,MODE_PRIVATE);
        // A null sp_current means no user is logged in, as after logout, and then the static user
        // fields are left untouched.
        String lid = sp.getString(UserFiled.sp_current,null);
        if(lid != null) {
            BraceletUtils.lenovoid = lid;
            // Each value is read from UserData with null as the fallback, so a missing key leaves
            // the static field null.
            DeviceStatus.deviceMac = UserData.get(UserFiled.bandMac,null);
            BraceletUtils.userid = UserData.get(UserFiled.userid,null);
            // Mirrors userid into the SDK's own preferences so the SDK sees the same user id.
            SharePreferencesUtils.putString(appContext,SharePreferencesUtils.USERID,BraceletUtils.userid);
            BraceletUtils.token = UserData.get(UserFiled.token,null);
        }
    }
    /**
     * 添加App表现状态
     */
    static void addAppState(StringBuffer sb){
        // Appends to the caller's buffer; it is called from noteAppState after the Build fields.
        sb.append("\nApp State\n");
        sb.append("    Device "+DeviceStatus.deviceName +" "+DeviceStatus.deviceMac+" "+DeviceStatus.getStatusString()+"\n");
        sb.append("    Current User "+BraceletUtils.lenovoid+"\n");
        // Dumps every key and value stored in the user data preferences.
        Map<String,String> map = (Map<String, String>) UserData.getUserDataSp(appContext).getAll();
        for(Map.Entry<String,String> entry:map.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append("        "+key+"="+value +"\n");
        }
        // name() gives the enum constant name of the account status.
        sb.append("    LenovoID "+ LenovoIDApi.getUserName(appContext)+" "+ LenovoIDApi.getStatus(appContext).name()+"\n");
    }

    /**
     * 收集设备参数信息
     */
    public static Map<String, String> getDeviceInfo(Context ctx) {
        Map<String, String> infos = new HashMap<String, String>();
        // Reflects over every declared field of Build, storing each field name with the toString
        // of its value.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // field.get(null) works only for static fields; a non-static field or a null value
                // throws, and the catch logs it and skips that entry so the remaining fields are
                // still collected.
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                L.e(TAG, "an error occured when collect crash info", e);
            }
        }
        return infos;
    }


}
