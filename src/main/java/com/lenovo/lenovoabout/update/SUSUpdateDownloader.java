/*
 * Downloads an update APK through the SUS SDK and reports through its own UpdateDownloader
 * callbacks, which here only log. If a file of the expected size already sits in the SDK's
 * download folder, start reports it as complete straight away. Otherwise start marks the package's
 * UpdateStatus as downloading, registers itself as the SDK listener, and downloads using the query
 * result saved in UpdatePrefHelper. onUpdateNotification maps SDK events onto onStart, onProgress
 * and onComplete. It clears the downloading mark on completion or on any of four failure events,
 * and passes null to onComplete on failure.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

import java.io.File;
import java.io.IOException;

public class SUSUpdateDownloader implements UpdateDownloader, SUSListener {

    Context mContext;

    public final static String DIR_UPDATE = "/mnt/sdcard/SUSdownload/";

    /**
     * Throws IllegalArgumentException when FileName resolves outside the SDK's download folder,
     * e.g. "../x.apk".
     */
    public File getDownloadedFile(UpdateInfo new_update_info) {
        File file = new File(SUS.getDownloadPath(), new_update_info.FileName);
        if (!isInsideUpdateDir(file)) {
            throw new IllegalArgumentException("invalid update file name");
        }
        return file;
    }

    private static boolean isInsideUpdateDir(File file) {
        try {
            // The trailing separator keeps out a sibling folder whose name only starts with the
            // base, e.g. base /a/dl/ rejects /a/dl2/x.apk.
            String base = new File(SUS.getDownloadPath()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside, and getDownloadedFile
            // throws.
            return false;
        }
    }

    UpdateStatus mUpdateStatus;
    UpdatePrefHelper mUpdatePrefHelper;

    public SUSUpdateDownloader(Context context) {
        this(context, context.getPackageName());
    }

    public SUSUpdateDownloader(Context context, String package_name) {
        // Keeping the application context means the listener registration does not hold on to a
        // caller's activity.
        mContext = context.getApplicationContext();
        mUpdateStatus = UpdateStatus.getInstance(package_name);
        mUpdatePrefHelper = new UpdatePrefHelper(mContext);
    }

    File mDownloaded;

    @Override
    public void start(UpdateInfo new_update_info) {
        // Only one SDK download runs at a time; a second start returns with no callbacks.
        if (SUS.isVersionUpdateStarted()) {
            Log.e("SUSUpdateDownloader", "start: already downloading.");
            return;
        }

        try {
            // Set before either branch, so the SDK's own prompt stays off on the
            // already-downloaded path too.
            SUS.setSDKPromptDisableFlag(true);
            // Size is parsed as a decimal byte count; a non-numeric value throws, is caught below,
            // and nothing starts.
            long apkSize = Long.parseLong(new_update_info.Size);
            File downloaded = getDownloadedFile(new_update_info);
            // An earlier complete file short-circuits: onComplete runs synchronously and
            // UpdateStatus is never marked.
            if (downloaded.exists() && downloaded.length() == apkSize) {
                Log.e("SUSUpdateDownloader", "start: already download.");
                onComplete(downloaded);
            } else {
                mUpdateStatus.markDownloadingUpdate();
                // first send start event
                onStart();

                // Stored so the SUS_DOWNLOADCOMPLETE event can report this file, since that event
                // passes no path here.
                mDownloaded = getDownloadedFile(new_update_info);
                // The listener is registered before the download call, so events from the download
                // reach this object.
                SUS.setSUSListener(this);
                // The SDK's progress notification is turned off; progress arrives through
                // onProgress instead.
                SUS.setNotificationProgressDisableFlag(true);
                // The download uses the last stored query result, not new_update_info, so both
                // must describe the same update.
                SUS.downloadAppExt(mContext, mUpdatePrefHelper
                        .getLastUpdateInfo().query_result);
            }
        } catch (Exception e) {
            Log.e("SUSUpdateDownloader", "start: error happens.");
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpdateNotification(EventType eventtype, String expid,
            Object reserveParam, long advid) {
        switch (eventtype) {
        // All four failure events clear the downloading mark and report null in place of a file.
        case SUS_FAIL_NETWORKUNAVAILABLE:
        case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
        case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
        case SUS_FAIL_DOWNLOAD_EXCEPTION:
            mUpdateStatus.markDownloadingUpdateFinished();
            onComplete(null);
            break;
        case SUS_DOWNLOADSTART:
            // onStart can fire twice per download: once from start and again when the SDK reports
            // its own start.
            this.onStart();
            break;
        case SUS_DOWNLOADCOMPLETE:
            mUpdateStatus.markDownloadingUpdateFinished();
            onComplete(mDownloaded);
            break;
        case SUS_DOWNLOADPROGRESS:
            // Progress comes in a Bundle with keys rate and filesize; progress events without a
            // Bundle are ignored.
            if (reserveParam != null) {
                Bundle bundle = (Bundle) reserveParam;
                int progress_rate = bundle.getInt("rate");
                long file_size = bundle.getLong("filesize");
                onProgress(progress_rate, file_size);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onStart() {
        Log.d("SUSUpdateDownloader", "start");
    }

    @Override
    public void onProgress(int progress_rate, long file_size) {
    }

    @Override
    public void onComplete(File downloaded) {
        Log.d("SUSUpdateDownloader", "onComplete");
    }
}
