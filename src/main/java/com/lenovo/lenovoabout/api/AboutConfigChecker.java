/*
 * Builds a list of configuration and manifest checks for the host app and shows it in the log or
 * in a dialog. check() must run first: it clears the list, records the cmcc, row and background
 * data flags, adds each label and value the ClassInvoker reports from AboutConfig, then looks up
 * activities, receivers, meta-data keys and permissions through an AndroidManifestChecker. Each
 * entry is a CheckResult whose level marks it red or normal; printResults() and showResultDialog()
 * only render that list.
 */
package com.lenovo.lenovoabout.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.lenovoabout.update.base.AndroidManifestChecker;
import com.lenovo.lenovoabout.update.base.ClassInvoker;
import com.lenovo.lenovoabout.update.base.MyLog;

import java.util.ArrayList;

public class AboutConfigChecker {
    private static final String TAG = "AboutConfigChecker";
    AboutConfig mAboutConfig;
    ClassInvoker mClassInvoker = new ClassInvoker();
    Activity mActivity;
    PackageManager mPackageManager;
    AndroidManifestChecker mAndroidManifestChecker;
    /**
     * Filled by check() and read by the two output methods; empty until check() has run.
     */
    ArrayList<CheckResult> mResults = new ArrayList<CheckResult>();

    public AboutConfigChecker(Activity activity) {
        mActivity = activity;
        mAboutConfig = new AboutConfig(activity);
        mPackageManager = mActivity.getPackageManager();
        mAndroidManifestChecker = new AndroidManifestChecker(mActivity);
    }

    public void check() throws Exception {
        // Clearing first means a second check() replaces the list instead of appending to it.
        mResults.clear();
        // Cmcc and row are red when true and background data when false: these are the states that
        // switch features off in AboutConfig.checkConfigs().
        mResults.add(new CheckResult(mAboutConfig.isCmcc() ? CheckResult.LEVEL_RED : CheckResult.LEVEL_NORMAL, "Cmcc: 移动定制版", mAboutConfig.isCmcc() ? "移动定制版, 不显示检查更新，禁止后台检查更新, 联网操作弹窗提示用户." : "false"));
        mResults.add(new CheckResult(mAboutConfig.isRow() ? CheckResult.LEVEL_RED : CheckResult.LEVEL_NORMAL, "row: 海外版", mAboutConfig.isRow() ? "海外版，隐藏检查更新，隐藏意见反馈, 隐藏QQ, 微博" : "false"));
        mResults.add(new CheckResult(mAboutConfig.isBackgroundDataEnabled() ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, "Background Data", mAboutConfig.isBackgroundDataEnabled() ? "允许后台数据" : "禁止后台数据, 自动检查更新失效"));
        // Adds one normal-level entry for each label and value the invoker passes back, titled
        // with an AboutConfig. prefix.
        mClassInvoker.invokeAllNonParamMethod(mAboutConfig, new ClassInvoker.InvokeNonParamListener() {
            @Override
            public void onResult(String label, String object) {
                mResults.add(new CheckResult(CheckResult.LEVEL_NORMAL, "AboutConfig." + label, object));
            }
        });

        // Set up for this app's package before the lookups below, which all query
        // mAndroidManifestChecker.
        mAndroidManifestChecker.init(mActivity.getPackageName());
        checkActivity("com.lenovo.lenovoabout.LenovoAboutActivity");
        checkActivity("com.lenovo.lenovoabout.LenovoUpdateInfoActivity");
        checkReceiver("com.lenovo.lenovoabout.LenovoNetReceiver");
        checkReceiver("com.lenovo.lenovoabout.UpdateAlarmReceiver");
        checkReceiver("com.lenovo.feedback.FeedbackBroadcastReceiver");
        checkActivity("com.lenovo.feedback.feedback.FeedbackActivity");
        checkActivity("com.lenovo.feedback.feedback.query.MyFeedbackActivity");
        checkActivity("com.lenovo.feedback.setting.SettingsActivity");
        checkActivity("com.lenovo.feedback.editimage.ImageEditActivity");
        checkActivity("com.lenovo.feedback.feedback.im.FeedbackIMActivity");
        checkMeta("SUS_APPKEY");
        checkMeta("SUS_CHANNEL");
        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.ACCESS_WIFI_STATE");
        checkPermission("android.permission.ACCESS_NETWORK_STATE");
        checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission("android.permission.READ_PHONE_STATE");
        checkPermission("android.permission.WAKE_LOCK");
        checkPermission("android.permission.GET_TASKS");
        checkPermission("android.permission.READ_EXTERNAL_STORAGE");
        checkPermission("android.permission.GET_ACCOUNTS");
        checkPermission("android.permission.USE_CREDENTIALS");
        checkPermission("android.permission.READ_LOGS");
    }

    /**
     * Red entries go out at error level and the rest at debug level, between two separator lines.
     */
    public void printResults() {
        Log.d(TAG, "printResults-------------------------------");
        for (CheckResult result : mResults) {
            if (result.level == CheckResult.LEVEL_RED) {
                MyLog.e(TAG, "printResults, %s: %s", result.title, result.content);
            } else {
                MyLog.d(TAG, "printResults, %s: %s", result.title, result.content);
            }
        }
        Log.d(TAG, "printResults-------------------------------");
    }

    public void showResultDialog() {
        // Red entries render in red and the rest in blue, each as a bold title over its content;
        // the scrolling TextView lets a long list fit in the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Check Results");
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setMovementMethod(new ScrollingMovementMethod());
        for (CheckResult result : mResults) {
            if (result.level == CheckResult.LEVEL_RED) {
                textView.append(Html.fromHtml(String.format("<font color=\"#FF0000\"><b>%s</b><br/>%s<br/></font>", result.title, result.content)));
            } else {
                textView.append(Html.fromHtml(String.format("<font color=\"#0000FF\"><b>%s</b><br/>%s<br/></font>", result.title, result.content)));
            }
        }
        textView.setPadding(10, 10, 10, 10);
        builder.setView(textView);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    void checkMeta(String key) {
        String meta = mAndroidManifestChecker.getMetaData(key);
        boolean ok = !TextUtils.isEmpty(meta);
        // A missing or empty value is red; concatenating with an empty string turns a null into
        // the text null.
        mResults.add(new CheckResult(ok ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, key, "" + meta));
    }

    /**
     * The entry is red when the checker reports the name as not declared, with the text true or
     * false as content; the permission and activity checks below follow the same pattern.
     */
    void checkReceiver(String name) {
        boolean b = mAndroidManifestChecker.isReceiverExited(name);
        mResults.add(new CheckResult(b ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + b));
    }

    void checkPermission(String name) {
        boolean b = mAndroidManifestChecker.isPermissionExited(name);
        mResults.add(new CheckResult(b ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + b));
    }

    void checkActivity(String name) {
        boolean b = mAndroidManifestChecker.isActivityExited(name);
        mResults.add(new CheckResult(b ? CheckResult.LEVEL_NORMAL : CheckResult.LEVEL_RED, name, "" + b));
    }

    /**
     * One row of output: level is LEVEL_NORMAL (0) or LEVEL_RED (1), title names what was checked
     * and content holds its value or explanation.
     */
    public static class CheckResult {
        public static final int LEVEL_NORMAL = 0;
        public static final int LEVEL_RED = 1;
        public int level = LEVEL_NORMAL;
        public String title, content;

        public CheckResult(int level, String title, String content) {
            this.level = level;
            this.title = title;
            this.content = content;
        }
    }
}
