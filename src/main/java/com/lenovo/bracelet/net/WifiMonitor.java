/*
 * Broadcast receiver that schedules the version check and an upload of the user's data to the
 * server at most once per half day. onReceive sets the shared mContext and posts the
 * VersionCheckTask r2 to a handler after 36 seconds. For a logged-in user whose last upload is at
 * least half a day old, it also takes the lock and posts r to a background HandlerThread after 18
 * seconds. r uploads pending goal and user info, then, when allowed, daily step and sleep totals
 * and their 3-minute details, each resuming from a day tag that UserData stores as responses
 * arrive; it then records lastUploadTime and releases the lock. The static file helpers manage
 * update packages under the app's external files/hex folder for VersionCheckTask.
 */
package com.lenovo.bracelet.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lenovo.bracelet.Test2;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.DeviceActionReceiver;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.SleepChartData;
import com.lenovo.bracelet.http.HttpAsynTask.HttpResultListener;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest.VersionType;
import com.lenovo.bracelet.net.model.GoalInfo;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class WifiMonitor extends BroadcastReceiver {

    private static final String TAG = "mWifiMonitor";
    /**
     * Shared by the upload code, VersionCheckTask and the file helpers. It is set from
     * VBApp.appContext in onReceive and in VersionCheckTask.run, and stays null until one of them
     * runs.
     */
    static Context mContext;
    /**
     * Built without a looper argument, so it posts to the looper of the thread that first loads
     * this class. r2 runs there.
     */
    private static Handler handler = new Handler() {
    };
    /** r, the uploads with their sleeps, runs on its own thread, off the main thread. */
    private static final Handler uploadHandler;
    static {
        // Started once when the class loads, so every upload posted by any broadcast runs on this
        // one thread, one after another.
        HandlerThread uploadThread = new HandlerThread(TAG);
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }
    public static final boolean checkUpgrade = false;
    /**
     * One day in milliseconds, 86,400,000, which still fits in int arithmetic before it is widened
     * to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;

    /**
     * 是否正在处理数据上传任务
     */
    private static volatile boolean lock = false;
    /**
     * 判定是否需要上传
     */
    private static boolean needUpload;

    private SharedPreferences sp;

    /**
     * 收到广播后安排版本检查任务和数据上传任务.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        {
            // Every broadcast action is handled the same way; the action is only logged.
            L.Note(TAG + "xx", "WifiMonitor onReceive : " + intent.getAction());
            // A null application context means nothing can run, so neither task is posted.
            if (VBApp.appContext == null) {
                L.i(TAG, "App has destoryed ");
                return;
            } else {
                // Each accepted broadcast posts another r2 after 36 seconds even if one is still
                // pending, so a burst of broadcasts runs several version checks.
                mContext = VBApp.appContext;
            }

            // 36 秒后执行版本检查任务
            handler.postDelayed(r2, 36000L);
            // Uploads run only for a real account: a null lenovoid or the default user skips them,
            // while the version check above is still posted.
            if (BraceletUtils.lenovoid != null
                    && !BraceletUtils.lenovoid
                    .equals(UserFiled.sp_default_user)) {
                // lock stays true from scheduling until r finishes, so broadcasts in between are
                // ignored instead of queuing a second upload.
                if (lock) {
                    L.Note(TAG, "one task locked, try again next time.");
                    return;
                }

                // Example: last upload at 08:00 and a broadcast at 19:00 gives 11 hours, below
                // half a DAY, so nothing is scheduled; at 20:00 it is exactly 12 hours and the
                // upload is scheduled.
                needUpload = checkNeedUpdate(VBApp.appContext);

                if (!needUpload) {
                    L.Note(TAG, "task has done today, abort.");
                    return;
                }
                // Taken before posting; r releases it on both of its return paths.
                lock = true;
                // 延迟 18 秒后上传
                uploadHandler.postDelayed(r, 18000L);
            }
        }
    }

    /**
     * One shared instance, so its mDeviceInfo and preference fields are reused by every check.
     */
    public static Runnable r2 = new VersionCheckTask();

    public static void serverCheck() {
        if (Test2.TestUpgradeManual) {
        }
    }

    /**
     * 删除旧的蓝牙或固件的升级文件
     *
     * @param mContext
     * @param type     ： 文件类型
     */
    static void deleteOldFile(Context mContext, final VersionType type) {
        // The folder is <external storage>/Android/data/<package>/files/hex. list() returns null
        // when the folder does not exist, and the null check below turns that into a no-op.
        File downloadFileLocation = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");

        String[] fileNameArray = downloadFileLocation
                .list(new FilenameFilter() {
                    @Override
                    public boolean accept(File arg0, String filename) {
                        String suffix = null;
                        // Bluetooth packages end in .hex and firmware packages end in .bin.
                        if (type == VersionType.BT_VERISON) {
                            suffix = ".hex";
                        } else if (type == VersionType.DEVICE_VERSION) {
                            suffix = ".bin";
                        }
                        return filename.endsWith(suffix);
                    }
                });

        if (fileNameArray != null && fileNameArray.length > 0) {
            for (int i = 0; i < fileNameArray.length; i++) {
                File f = new File(downloadFileLocation, fileNameArray[i]);
                // The result of delete() is ignored, so a file that cannot be deleted stays in
                // place.
                f.delete();
            }
        }
    }

    /**
     * 删除临时文件
     *
     * @param mContext
     */
    static void deleteTempFile(Context mContext) {
        File downloadFileLocation = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");

        String[] fileNameArray = downloadFileLocation
                .list(new FilenameFilter() {
                    @Override
                    public boolean accept(File arg0, String filename) {
                        // .tmp files are removed whatever the update type.
                        String suffix = ".tmp";
                        return filename.endsWith(suffix);
                    }
                });

        if (fileNameArray != null && fileNameArray.length > 0) {
            for (int i = 0; i < fileNameArray.length; i++) {
                File f = new File(downloadFileLocation, fileNameArray[i]);
                f.delete();
            }
        }
    }

    /**
     * 检查是否需要下载升级文件
     *
     * @param mContext
     * @return true: 需要下载。 false ： 不需要下载
     */
    static boolean checkNeedDownUpdateFile(Context mContext, final VersionType type,
                                           final String serverVersion) {
        // Defaults to true, so an empty or missing folder leads to a download.
        boolean needDownUpdateFile = true;
        File downloadFileLocation = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + "Android/data/"
                + mContext.getPackageName() + "/files", "hex");

        String[] fileNameArray = downloadFileLocation
                .list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        boolean match = false;
                        if (filename == null) {
                            L.i(TAG, filename + "filename , " + dir.getAbsolutePath());
                        } else {
                            // Any other type leaves the suffix empty, which every name ends with,
                            // so all files match.
                            String suffix = "";
                            if (type == VersionType.BT_VERISON) {
                                suffix = ".hex";
                            } else if (type == VersionType.DEVICE_VERSION) {
                                suffix = ".bin";
                            }
                            match = filename.endsWith(suffix);
                        }
                        return match;
                    }
                });

        // Names are sorted as strings, and only the last one, suffix included, is compared with
        // the server version. Example: files A0102.bin and A0103.bin with server A0103: A0103.bin
        // starts the same and is longer, so it compares greater and no download is needed; with
        // server A0104, '3' < '4' and the download goes ahead.
        if (fileNameArray != null && fileNameArray.length > 0) {
            // 升序
            Arrays.sort(fileNameArray);
            // 如果服务器最新固件，比本数最新固件大.
            if (fileNameArray[fileNameArray.length - 1]
                    .compareToIgnoreCase(serverVersion) < 0) {
            } else {
                needDownUpdateFile = false;
            }
        }
        return needDownUpdateFile;
    }

    /**
     * 上传数据.
     *
     * @return true 被调用并成功执行。
     */
    private static boolean uploadData() {
        // Returns false only for a missing or default account. Otherwise it runs the four uploads
        // in turn and returns true whatever their responses, since each request reports back
        // through its own listener.
        L.Note(TAG, "uploadData");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return false;
        } else {
            L.i(TAG, "now start upload data.");
        }

        // Order: daily step totals, step details, daily sleep totals, sleep details. The two
        // daily-total loops pause 500 ms per day on the upload thread.
        uploadSportData();
        uploadSportDetail();
        uploadSleepData();
        uploadSleepDetail();
        return true;
    }

    /**
     * 上传标记为待上传的目标信息和用户信息
     */
    protected static void uploadUserData() {
        L.Note(TAG, "uploadUserData");
        if (BraceletUtils.lenovoid != null
                && !BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {

            // Each flag is stored as text; anything other than "true", ignoring case, counts as
            // false under Boolean.parseBoolean.
            boolean needUploadGoalInfo = Boolean
                    .parseBoolean(UserData.get(mContext, UserFiled.needUploadGoalInfo, "false"));
            boolean needUploadUserInfo = Boolean.parseBoolean(UserData.get(mContext, UserFiled.needUploadUserInfo, "false"));
            Boolean.parseBoolean(UserData.get(mContext, UserFiled.needUploadSettingInfo, "false"));

            if (needUploadGoalInfo) {
                uploadGoalInfo();
            }

            if (needUploadUserInfo) {
                uploadUsetInfo();
            }
        }
    }

    private static void uploadUsetInfo() {
        L.Note(TAG, "uploadUsetInfo");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }
        final UserInfo usetInfo = UserData.getUsetInfo();

        // The gender is sent as text next to the full user info object.
        NetRequest.uploadUserInfo(mContext, "" + usetInfo.gender, usetInfo,
                new HttpResultListener() {

                    @Override
                    public void onResult(BaseHttpRespone httpBaseRespone) {
                        if (httpBaseRespone != null) {
                            L.d(TAG,
                                    "uploadUserInfo:"
                                            + httpBaseRespone.toString());
                            // Only retcode 10000 clears the pending flag. Any other code, or a
                            // null response, sets it true so the next run tries again.
                            if ("10000".equals(httpBaseRespone.getRetcode())) {
                                L.i(TAG, "上传用户信息成功");
                                UserData.put(UserFiled.needUploadUserInfo,
                                        "false");
                            } else {
                                L.i(TAG, "上传用户信息出错");
                                UserData.put(UserFiled.needUploadUserInfo,
                                        "true");
                            }

                        } else {
                            L.d(TAG,
                                    "uploadUserInfo: request failed");
                            UserData.put(UserFiled.needUploadUserInfo, "true");
                        }
                    }
                });
    }

    private static void uploadGoalInfo() {
        L.Note(TAG, "uploadGoalInfo");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }

        // goalStep is stored as text and parsed as an int, falling back to
        // UserFiled.goalStepDefaultValue when it is missing.
        int mGoalStepCount = Integer.parseInt(UserData.get(
                UserFiled.goalStep, UserFiled.goalStepDefaultValue));
        GoalInfo gInfo = new GoalInfo(mGoalStepCount, null);

        NetRequest.uploadGoalInfo(mContext, gInfo, new HttpResultListener() {
            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                if (httpBaseRespone != null) {
                    // Success leaves needUploadGoalInfo as it was; only failures write it, setting
                    // it true.
                    if ("10000".equals(httpBaseRespone.getRetcode())) {
                        L.i(TAG, "上传目标信息成功");
                    } else {
                        L.i(TAG, "上传目标信息出错");
                        UserData.put(UserFiled.needUploadGoalInfo, "true");
                    }
                } else {
                    L.i(TAG, "uploadGoalInfo 访问出错！");
                    UserData.put(UserFiled.needUploadGoalInfo, "true");
                }
            }
        });
    }

    /**
     * Shared formatter for the yyyy-MM-dd dates sent to the server; the upload methods use it from
     * the upload thread.
     */
    static SimpleDateFormat sdfDay = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * 1. 查询起始日期到今天的每日步数. 2. 逐日上传, 上传成功后记录该日的 tag, 下次上传从此开始.
     */
    private static void uploadSportData() {
        L.Note(TAG, "uploadSportData");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }

        // Without a stored tag, the step upload starts from the day 30 days ago.
        String defaultTag = TimeTools.getDayTag(System.currentTimeMillis()
                - DAY * 30);
        String tagStart = UserData.get(mContext, "uploadSportDataTag",
                defaultTag);

        // 取两个记录中较大的那个
        String tagStart2 = UserData
                .get(UserFiled.lastSyncStepHistoryDay, tagStart);
        // Keeps the larger of the two tags by string comparison; with digit tags of equal length,
        // that is the later day.
        if (tagStart.compareToIgnoreCase(tagStart2) > 0) {

        } else {
            tagStart = tagStart2;
        }

        long endTime = System.currentTimeMillis();
        String endTag;
        endTag = TimeTools.getDayTag(endTime);
        SparseIntArray mStepDays = BrandDB.getInstance(mContext)
                .queryStepDays(tagStart, endTag);

        // No stored step days in the range means nothing is sent and no tag changes.
        if (mStepDays == null || mStepDays.size() <= 0) {
            return;
        }

        String date;
        int steps;
        // Calories and distance are sent as 0 for every day.
        float calories = 0;
        float distance = 0;
        for (int i = 0; i < mStepDays.size(); i++) {
            // Day tags come from the integer keys of the query result, turned back into strings.
            final String tag = "" + mStepDays.keyAt(i);
            date = sdfDay.format(TimeTools.getTimeMillisByDayTag(""
                    + mStepDays.keyAt(i)));
            steps = mStepDays.valueAt(i);
            NetRequest.uploadSportData(mContext, date, steps, calories,
                    distance, new HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            if (httpBaseRespone != null) {
                                L.i(TAG, httpBaseRespone.toString());
                                // Any non-null response advances the stored tag to this day,
                                // whatever its retcode; a null response leaves the tag unchanged.
                                UserData.put(mContext,
                                        "uploadSportDataTag", tag);
                            } else {
                                L.i(TAG, "访问失败");
                            }

                        }
                    });
            try {
                // This 500 ms pause runs on the upload thread once per day. A 30-day backlog
                // therefore holds that thread for about 15 seconds.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 继续上传今天之前的运动明细.
     */
    private static void uploadSportDetail() {
        L.Note(TAG, "uploadSportDetail");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }
        // The detail upload starts from the oldest tag in BrandDB when no tag has been stored yet.
        String defaultTag = BrandDB.getInstance(mContext).getMinTag();
        String tagStart = UserData.get(mContext, "uploadSportDetailTag",
                defaultTag);

        // 取两个记录中较大的那个
        String tagStart2 = UserData
                .get(UserFiled.lastSyncStepHistoryDay, tagStart);
        if (tagStart.compareToIgnoreCase(tagStart2) > 0) {

        } else {
            tagStart = tagStart2;
        }

        // The first tag is always sent, even when it is today. After that the loop steps one DAY
        // at a time and stops once the next tag's time is no longer more than a DAY before now; if
        // getTimeMillisByDayTag gives midnight, the loop ends after yesterday's tag.
        while (true) {
            uploadSportDetail(tagStart);
            tagStart = TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(tagStart) + DAY);
            if (TimeTools.getTimeMillisByDayTag(tagStart) < (System.currentTimeMillis() - DAY)) {

            } else {
                break;
            }
        }
    }

    /**
     * 上传单天的明细. 直接从LongSparseArray<Integer> 转换成字符串.
     *
     * @param tagCurr
     */
    private static void uploadSportDetail(String tagCurr) {
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }

        LongSparseArray<Integer> dayTimePart = BrandDB.getInstance(mContext)
                .queryStepDayTimePart(tagCurr);

        String strDetail = null;
        // Each day splits into 24*60/3 = 480 slots of 3 minutes, 180,000 ms each.
        long tStart = TimeTools.getTimeMillisByDayTag(tagCurr);
        long tInterval = 1000 * 60 * 3;

        if (dayTimePart != null && dayTimePart.size() > 0) {
            L.i(TAG, "dayTimePart.size() = " + dayTimePart.size());
            int[] counts = new int[24 * 60 / 3];
            int index;
            for (int i = 0; i < dayTimePart.size(); i++) {

                // An entry's slot is its offset from the day start in 3-minute steps: an entry 7
                // minutes after the start lands in slot 2. Entries past slot 479 are logged and
                // skipped. When two entries fall in one slot, the later one in array order wins.
                index = (int) ((dayTimePart.keyAt(i) - tStart) / tInterval);
                if (index >= counts.length) {
                    L.i(TAG, "err . 构建明细数据出错，数组越界");
                } else {
                    counts[index] = dayTimePart.valueAt(i);
                }
            }

            // Arrays.toString gives "[0, 5, 0, ...]"; removing the brackets sends "0, 5, 0, ...",
            // 480 comma-separated values.
            String arrayStr = Arrays.toString(counts);
            strDetail = arrayStr.substring(1, arrayStr.length() - 1);
            L.i(TAG, tagCurr + "," + strDetail);
        }

        final String tag = tagCurr;
        // A day with no entries is not sent, and its tag is not stored.
        if (strDetail != null) {
            String date = sdfDay.format(TimeTools
                    .getTimeMillisByDayTag(tagCurr));
            NetRequest.uploadSportDetail(mContext, date, strDetail,
                    new HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            if (httpBaseRespone != null) {
                                L.i(TAG, httpBaseRespone.toString());
                                UserData.put(mContext,
                                        "uploadSportDetailTag", tag);
                            } else {
                                L.i(TAG, "访问失败");
                            }
                        }
                    });
        }

    }

    /**
     * 从上次上传成功的 tag 开始, 逐日上传睡眠数据, 允许上传失败, 跳过.
     */
    private static void uploadSleepData() {

        L.Note(TAG, "uploadSleepData");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }

        // 上次上传成功的日期
        String defaultTag = TimeTools.getDayTag(System.currentTimeMillis()
                - DAY * 30);
        // Same 30-day default start as the step totals, but under its own tag key.
        String tagStart = UserData.get(mContext, "uploadSleepDataTag",
                defaultTag);

        // 取两个记录中较大的那个
        String tagStart2 = UserData
                .get(UserFiled.lastSyncSleepHistoryDay, tagStart);
        if (tagStart.compareToIgnoreCase(tagStart2) > 0) {

        } else {
            tagStart = tagStart2;
        }

        // Sleep days are queried by time range, from the start tag's time up to now.
        SparseArray<SleepChartData> dayPart = BrandDB.getInstance(mContext)
                .querySleepDayPart(TimeTools.getTimeMillisByDayTag(tagStart),
                        System.currentTimeMillis());

        if (dayPart == null || dayPart.size() <= 0) {
            return;
        }

        String date;
        for (int i = 0; i < dayPart.size(); i++) {
            final String tag = "" + dayPart.keyAt(i);
            date = sdfDay.format(TimeTools.getTimeMillisByDayTag(tag));
            SleepChartData sleepData = dayPart.valueAt(i);

            // Awake, light and deep values are sent as decimal text.
            final String awakeTime = "" + sleepData.getAwakeValue();
            final String lightTime = "" + sleepData.getLightValue();
            final String deepTime = "" + sleepData.getDeepValue();

            NetRequest.uploadSleepData(mContext, date, awakeTime, lightTime,
                    deepTime, new HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            if (httpBaseRespone != null) {
                                L.i(TAG, httpBaseRespone.toString());
                                // Any non-null response advances the sleep tag to this day.
                                UserData.put(mContext,
                                        "uploadSleepDataTag", tag);
                            } else {
                                L.i(TAG, "访问失败");
                            }
                        }
                    });
            L.i(TAG, "上传" + tag + "睡眠数据");
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 继续上传今天之前的睡眠明细.
     */
    private static void uploadSleepDetail() {
        L.Note(TAG, "uploadSleepDetail");
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }
        // Same start rule as the step details: the stored tag or the oldest BrandDB tag, raised to
        // lastSyncSleepHistoryDay when that is later.
        String defaultTag = BrandDB.getInstance(mContext).getMinTag();
        String tagStart = UserData.get(mContext, "uploadSleepDetailTag",
                defaultTag);

        // 取两个记录中较大的那个
        String tagStart2 = UserData.get(UserFiled.lastSyncSleepHistoryDay,
                tagStart);
        if (tagStart.compareToIgnoreCase(tagStart2) > 0) {

        } else {
            tagStart = tagStart2;
        }

        // Same day-by-day loop as uploadSportDetail: the first tag is always sent, and later ones
        // only while they are more than a DAY before now.
        while (true) {
            uploadSleepDetail(tagStart);
            tagStart = TimeTools.getDayTag(TimeTools.getTimeMillisByDayTag(tagStart) + DAY);
            if (TimeTools.getTimeMillisByDayTag(tagStart) < (System.currentTimeMillis() - DAY)) {

            } else {
                break;
            }
        }
    }

    private static void uploadSleepDetail(String tagCurr) {
        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            return;
        }

        // Builds the same 480-slot, comma-separated string as the step details, from the sleep
        // detail entries of one day.
        LongSparseArray<Integer> dayTimePart = BrandDB.getInstance(mContext)
                .querySleepDetailByTag(tagCurr);

        String strDetail = null;
        long tStart = TimeTools.getTimeMillisByDayTag(tagCurr);
        long tInterval = 1000 * 60 * 3;

        if (dayTimePart != null && dayTimePart.size() > 0) {
            L.i(TAG, "dayTimePart.size() = " + dayTimePart.size());
            int[] counts = new int[24 * 60 / 3];
            int index;
            for (int i = 0; i < dayTimePart.size(); i++) {

                index = (int) ((dayTimePart.keyAt(i) - tStart) / tInterval);
                if (index >= counts.length) {
                    L.i(TAG, "err . 构建明细数据出错，数组越界");
                } else {
                    counts[index] = dayTimePart.valueAt(i);
                }
            }

            String arrayStr = Arrays.toString(counts);
            strDetail = arrayStr.substring(1, arrayStr.length() - 1);
            L.i(TAG, tagCurr + "," + strDetail);
        }

        final String tag = tagCurr;
        if (strDetail != null) {
            String date = sdfDay.format(TimeTools
                    .getTimeMillisByDayTag(tagCurr));
            NetRequest.uploadSleepDetail(mContext, date, strDetail,
                    new HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            if (httpBaseRespone != null) {
                                L.i(TAG, httpBaseRespone.toString());
                                UserData.put(mContext,
                                        "uploadSleepDetailTag", tag);
                            } else {
                                L.i(TAG, "访问失败");
                            }
                        }
                    });
        }

    }

    /**
     * 更新上传的时间戳
     */
    protected void markTimeStamp() {
        // Writes the same lastUploadTime key that checkNeedUpdate reads and that r writes after a
        // successful upload.
        UserData.put(mContext, "lastUploadTime",
                System.currentTimeMillis() + "");
    }

    /**
     * 判断是否需要去上传
     */
    protected static boolean checkNeedUpdate(Context context) {

        if (BraceletUtils.lenovoid == null
                || BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
            L.i(TAG, "BraceletUtils.lenovoid = "
                    + BraceletUtils.lenovoid);
            return false;
        }
        // A missing value reads as 0, so a first run passes the half-day test.
        long lastUploadTime = Long.parseLong(UserData.get("lastUploadTime",
                "0"));
        L.i(TAG, "lastUploadTime : "
                + TimeUtils.sdf_ymdhmsS.format(lastUploadTime));
        // DAY / 2 is 43,200,000 ms, which is 12 hours.
        if (System.currentTimeMillis() - lastUploadTime < (DAY / 2)) {
            return false;
        }
        return true;
    }

    static Runnable r = new Runnable() {

        @Override
        public void run() {
            // Drops any other pending copy of this runnable from the upload handler, so a queued
            // duplicate does not run after this one.
            uploadHandler.removeCallbacks(this);

            if (BraceletUtils.lenovoid == null
                    || BraceletUtils.lenovoid
                    .equals(UserFiled.sp_default_user)) {
                // Releases the lock on this early exit as well; otherwise no later broadcast could
                // schedule an upload.
                lock = false;
                return;
            }

            int NetType = NetUtils.getNetType(WifiMonitor.mContext);
            L.i(TAG, NetUtils.getNetTypeString(NetType));

            // User and goal info go out whenever getNetType returns anything other than 0, even
            // without the 16384 permission that the history upload also needs.
            if (NetType != 0) {
                L.Note(TAG, "uploadData");
                WifiMonitor.uploadUserData();
            }

            if (NetType != 0
                    && DeviceActionReceiver.hasPermission(
                    WifiMonitor.mContext, 16384)) {
                L.Note(TAG, "uploadData");
                // lastUploadTime moves forward only when uploadData returns true, and that starts
                // the next half-day wait.
                if (uploadData()) {
                    UserData.put(WifiMonitor.mContext, "lastUploadTime",
                            System.currentTimeMillis() + "");
                } else {
                    L.i(TAG, "Net Unavailable , task exec failed.");
                }

            } else {
                L.Note(TAG, "没有网络或云备份开关关闭, 不上传历史数据!");
            }

            // Released after the upload methods return, so the next eligible broadcast can
            // schedule again.
            lock = false;
        }
    };

    ;


}
