/*
 * The public fields are filled before startDownload, and the worker threads' results arrive later
 * through onDownloadRequest, onDownloadProgress, onDownloadComplete and onDownloadException.
 * downloadThread and infoThread are the only handles on the workers: isWorking checks the first,
 * and every callback clears it before deciding whether to retry, finish or fail. Every failure
 * path ends in fail or SusManager.removeAffair. completeDownload, release and fail all cancel the
 * progress notification, whose id is derived from affairId.
 */
package com.lenovo.lps.sus.query;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSPatchUtil;
import com.lenovo.lps.sus.control.SUSCustdefNotificationActivity;
import com.lenovo.lps.sus.control.SUSNotificationActivity;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.Md5Util;
import com.lenovo.lps.sus.protocol.SusConstants;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.DownloadThread;
import com.lenovo.lps.sus.task.FileInfoThread;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;
import com.lenovo.lps.sus.task.UpdatePrompts;

import java.io.File;

/**
 * The download of one update affair. It runs a FileInfoThread when the file name or size is not
 * known yet, then a DownloadThread, and reports to the affair's listener: SUS_DOWNLOADSTART,
 * SUS_DOWNLOADPROGRESS (a Bundle with "rate" in percent and "filesize"), SUS_DOWNLOADCOMPLETE
 * (through UpdateAffair) and, on failure, SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST,
 * SUS_FAIL_INSUFFICIENTSTORAGESPACE or SUS_FAIL_DOWNLOAD_EXCEPTION. A failed transfer is resumed
 * up to SusConstants.MAX_RETRY_COUNT - 1 times.
 */
public class AffairCallback {
    public long affairId = -1;
    public boolean noSusUrl = false;
    public boolean notifyByMessage = false;
    /** Shows the SDK's progress notification (unless SUSConfig.notificationProgressDisableFlag). */
    public boolean foreground = false;

    public String packageName = null;
    public String appKey = null;
    public String channelKey = null;
    public String oldVerCode = null;
    public String newVerCode = null;
    public String channel = null;
    public String deviceId = null;

    /** What the DownloadThread fetches: the full package, or the patch on the patch path. */
    public String downloadUrl = null;
    public String fileName = null;
    public long fileSize = 0L;
    /** The full package the download ends in. */
    public String downloadFileName = null;
    public String fullPkgId = null;
    public long fullPkgSize = 0L;
    public String fullPkgMd5 = null;

    public boolean patchUpdateEnabled = false;
    public String patchId = null;
    /** Package the patch applies to. */
    public String sourcePackage = null;
    public String patchUrl = null;

    /** True when the download folder, free space and reserve were set by the user. */
    public boolean customDownloadPath = false;
    /** The download folder. */
    public String downloadPath = null;
    /** Free bytes in the download folder. */
    public long availableSize = 0L;
    /** Bytes that must stay free there. */
    public long reservedSize = 0L;

    private DownloadThread downloadThread = null;
    private FileInfoThread infoThread = null;
    /**
     * started makes SUS_DOWNLOADSTART go out once per affair, however many times beginDownload
     * runs for retries and resumes.
     */
    private boolean started = false;
    private boolean paused = false;
    /**
     * Counts failed transfers and is handed to every new DownloadThread.
     */
    private int failNum = 0;

    /**
     * Starts (or keeps running) the download. Returns the affair id, or -1 when it can't start.
     */
    public long startDownload() {
        // A running transfer, or a FileInfoThread still looking up the file, counts as started, so
        // repeated calls return the id without starting a second thread.
        if (isWorking() || (infoThread != null && infoThread.isAlive())) {
            return affairId;
        }
        if (downloadUrl == null || downloadUrl.length() == 0) {
            return -1;
        }
        if (fileName == null || fileSize <= 0) {
            // Name and size come from the server's headers first, then onDownloadRequest.
            infoThread = new FileInfoThread(affairId, downloadUrl);
            infoThread.start();
            return affairId;
        }
        return beginDownload();
    }

    private long beginDownload() {
        File dir = new File(downloadPath);
        // mkdirs also creates missing parents; a failure means the folder is neither present nor
        // creatable.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            SusManager.notifyAffairListener(affairId, EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST,
                    "Download folder does not exist!", downloadPath);
            return -1;
        }
        // Bytes already on disk from an earlier transfer count as downloaded, and File.length is 0
        // when the file does not exist. Example: fileSize 50 MB with 20 MB present needs 30 MB
        // beyond reservedSize, so availableSize 100 MB with reservedSize 10 MB leaves 90 MB and
        // passes.
        long partial = new File(dir, fileName).length();
        if (availableSize - reservedSize < fileSize - partial) {
            if (notifyByMessage) {
                UpdatePrompts.showToast("SUS_MSG_INSUFFICIENTSTORAGESPACE");
            }
            SusManager.notifyAffairListener(affairId, EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE,
                    "Insufficient storage space!", null);
            return -1;
        }
        // Cleared here so resumeDownload works again only after a new pause.
        paused = false;
        downloadThread = new DownloadThread(affairId, failNum, downloadPath, downloadUrl, fileSize, fileName);
        downloadThread.start();
        if (!started) {
            started = true;
            SusManager.notifyAffairListener(affairId, EventType.SUS_DOWNLOADSTART, downloadFileName, null);
        }
        return affairId;
    }

    public boolean isWorking() {
        return downloadThread != null && downloadThread.isAlive();
    }

    public long pauseDownload() {
        if (!isWorking()) {
            return -1;
        }
        // The thread is asked to finish and dropped at once; resumeDownload then starts a new
        // DownloadThread on the same file name.
        paused = true;
        downloadThread.finish();
        downloadThread = null;
        return affairId;
    }

    public long resumeDownload() {
        if (!paused) {
            return -1;
        }
        return beginDownload();
    }

    /** FileInfoThread found the name and size. */
    public void onDownloadRequest(Message message) {
        // These replace the unknown name and size, while downloadFileName and fullPkgSize take
        // them only when they were not set before.
        fileSize = message.getData().getLong("fileSize");
        fileName = message.getData().getString("fileName");
        if (downloadFileName == null) {
            downloadFileName = fileName;
        }
        if (fullPkgSize <= 0) {
            fullPkgSize = fileSize;
        }
        // A transfer that is already running is left alone.
        if (isWorking()) {
            return;
        }
        // beginDownload has already told the listener why it failed, so only the affair is removed
        // here.
        if (beginDownload() == -1) {
            SusManager.removeAffair(affairId);
        }
    }

    public void onDownloadProgress(Message message) {
        // rate is the worker's percentage and is passed on both as the event text and under
        // "rate"; downloadsize is copied through unchanged.
        int rate = message.getData().getInt("progress");
        long total = message.getData().getLong("filesize");
        Bundle progress = new Bundle();
        progress.putInt("rate", rate);
        progress.putLong("filesize", total);
        progress.putLong("downloadsize", message.getData().getLong("downloadsize"));
        SusManager.notifyAffairListener(affairId, EventType.SUS_DOWNLOADPROGRESS, String.valueOf(rate), progress);
        showProgressNotification(rate);
    }

    /**
     * The DownloadThread finished. A patch is applied to the installed package first; with verify
     * set, the full package must match fullPkgMd5 when the server gave one.
     */
    public void onDownloadComplete(Message message, String savedFile, boolean verify) {
        // Cleared first so that isWorking is false whatever the outcome below.
        downloadThread = null;
        String result = savedFile;
        Context context = SusController.getAppContext();
        if (patchUpdateEnabled) {
            // On the patch path the worker saved the patch, and xdelta rebuilds the full package
            // at downloadPath/downloadFileName from the installed sourcePackage APK plus the
            // patch.
            result = downloadPath + "/" + downloadFileName;
            File source = CommonUtils.getApkFile(context, sourcePackage);
            // A missing source APK counts as a failed patch (-1), and any non-zero result fails.
            int patched = (source == null) ? -1
                    : SUSPatchUtil.doXdeltaPatch(source.getAbsolutePath(), savedFile, result);
            // The patch file is deleted whether or not applying it worked.
            new File(savedFile).delete();
            if (patched != 0) {
                // Recording the failure for this old/new version pair makes later updates of that
                // pair skip the patch path.
                CommonUtils.disablePatchUpdate(context, packageName, channelKey, oldVerCode, newVerCode);
                fail("patch fail!");
                return;
            }
        }
        // Checked only with verify set and a non-empty fullPkgMd5; case is ignored, so hex digits
        // in either case match. A mismatching file is deleted.
        if (verify && fullPkgMd5 != null && fullPkgMd5.length() > 0
                && !fullPkgMd5.equalsIgnoreCase(Md5Util.getFileMd5(result))) {
            new File(result).delete();
            fail("md5 mismatch!");
            return;
        }
        // Success is not told to the listener here: a SUS_DOWNLOAD_COMPLETE_EVENT message carrying
        // the file path and the affair id goes to SusManager instead.
        Message complete = new Message();
        complete.what = EventCodes.getCode(EventCodes.SUS_DOWNLOAD_COMPLETE_EVENT);
        complete.obj = result;
        complete.getData().putLong("UpdateAffairId", affairId);
        SusManager.sendMessage(complete);
    }

    /** A transfer ended early; killed means it was paused or released on purpose. */
    public void onDownloadException(Message message) {
        downloadThread = null;
        // Boolean.TRUE in obj marks a deliberate stop, which neither counts as a failure nor
        // restarts the transfer.
        if (Boolean.TRUE.equals(message.obj)) {
            return;
        }
        failNum++;
        SusLog.debug("download exception affairId=" + affairId + "; failNum=" + failNum);
        // Once the count reaches MAX_RETRY_COUNT the affair fails; below that, the transfer begins
        // again, and the folder and free space are checked again.
        if (failNum >= SusConstants.MAX_RETRY_COUNT) {
            fail("download exception!");
        } else if (beginDownload() == -1) {
            SusManager.removeAffair(affairId);
        }
    }

    /**
     * Shared end of every download failure: the notification is removed, the optional toast is
     * shown, the listener is told, and the affair is dropped, in that order.
     */
    private void fail(String reason) {
        cancelNotification();
        if (notifyByMessage) {
            UpdatePrompts.showToast("SUS_MSG_UPDATE_EXCEPTION");
        }
        SusManager.notifyAffairListener(affairId, EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, reason, null);
        SusManager.removeAffair(affairId);
    }

    public void completeDownload() {
        cancelNotification();
    }

    public void release() {
        if (downloadThread != null) {
            downloadThread.terminate();
            downloadThread = null;
        }
        cancelNotification();
    }

    /**
     * Fits the long id into an int: ids below Integer.MAX_VALUE keep their value,
     * Integer.MAX_VALUE + 5 becomes 5, and a negative id stays negative.
     */
    private int notificationId() {
        return (int) (affairId % Integer.MAX_VALUE);
    }

    private void showProgressNotification(int rate) {
        Context context = SusController.getAppContext();
        // foreground and the global flag both gate the notification, and without an app context
        // nothing is shown.
        if (!foreground || SUSConfig.notificationProgressDisableFlag || context == null) {
            return;
        }
        Class<?> activity = SUSConfig.customDefineNotificationActivityFlag
                ? SUSCustdefNotificationActivity.class : SUSNotificationActivity.class;
        Intent intent = new Intent(context, activity);
        intent.putExtra("UpdateAffairId", affairId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every progress call of one affair uses the same id, so each call replaces the previous
        // notification instead of adding one; FLAG_UPDATE_CURRENT likewise refreshes the extras of
        // the pending intent.
        manager.notify(notificationId(), CommonUtils.notificationBuilder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(CommonUtils.getStringResource(context, "SUS_NOTIFICATION_TITLE"))
                .setContentText(downloadFileName)
                .setProgress(100, rate, false)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private void cancelNotification() {
        Context context = SusController.getAppContext();
        // Uses the same id as showProgressNotification, so only this affair's notification is
        // removed.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId());
        }
    }
}
