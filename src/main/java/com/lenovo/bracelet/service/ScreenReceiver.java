/*
 * When the screen turns off and the enable flag is true, stops note logging and compresses the
 * logs folder into archives. It then checks the network type and, on type 1 or 4, posts a Runnable
 * that uploads every archive and crash log to an OSS bucket. Each file is deleted locally once its
 * resumable background upload succeeds. The OSS service and bucket are static fields that
 * onReceive sets lazily, so the upload methods rely on onReceive having run first.
 * registerListener and unregisterListener share one static receiver reference.
 */
package com.lenovo.bracelet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.net.NetUtils;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.GZipUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;

public class ScreenReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenReceiver";
	private static final boolean DEBUG = true;

	static BroadcastReceiver mScreenReceiver;

	/**
	 * Accepts only names ending in "tar.gz", so subfolders such as logs and crashLog and
	 * uncompressed files are skipped.
	 */
	static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith("tar.gz");
		}
	};

	/**
	 * Runs on the Handler's thread, which is the thread that called onReceive. It builds the
	 * remote folder prefix, uploads each archive, and then uploads every entry of the crashLog
	 * subfolder.
	 */
	static Runnable r = new Runnable() {

		@Override
		public void run() {

			File file = new File(vbTestLog);
			if (file.exists()) {
				File[] files = file.listFiles(filter);

				String str = null;
				// The user id goes into the prefix only when it is set and differs from the
				// default-user marker; otherwise the prefix is
				// version-BRAND-PRODUCT-release-type-serial.
				if (BraceletUtils.lenovoid != null && !BraceletUtils.lenovoid.equals(UserFiled.sp_default_user)) {
					str = VBApp.appVersionName + "-" + BraceletUtils.lenovoid + "-" + Build.BRAND + "-" + Build.PRODUCT + "-" + Build.VERSION.RELEASE
							+ "-" + Build.TYPE + "-" + Build.SERIAL;
				} else {
					str = VBApp.appVersionName + "-" + Build.BRAND + "-" + Build.PRODUCT + "-" + Build.VERSION.RELEASE + "-" + Build.TYPE + "-"
							+ Build.SERIAL;
				}

				for (int i = 0; i < files.length; i++) {
					Log.i(TAG, "\n \n" + TimeUtils.sdf_ymdhmsS.format(System.currentTimeMillis()));
					Log.i(TAG, files[i].getAbsolutePath() + " : " + files[i].length());
					String file_name = files[i].getName();
					// The archive whose name matches the last path segment of L.mainLogFileName,
					// ignoring case, is treated as the main log and gets the size check; other
					// archives upload unconditionally.
					if (file_name.equalsIgnoreCase(L.mainLogFileName.substring(
							L.mainLogFileName.lastIndexOf("/") + 1,
							L.mainLogFileName.length()))) {

						// The limit is 1024*1024 = 1048576 bytes, so a 600 KB main archive stays
						// on disk until a later screen-off finds it larger.
						if (files[i].length() >= 1024 * 1024) {// 文件大于1M时，才听上传
							Log.i(TAG, "mainLogFileName = " + L.mainLogFileName + " , " + files[i].getAbsolutePath()
									+ " : " + files[i].length());

							resumableUpload(str, files[i].getName());
						} else {
							Log.i(TAG, "当前文件，数据量较小，暂不上传");
						}

					} else {
						resumableUpload(str, files[i].getName());
					}
				}

				// Crash logs are listed without the filter, so every entry is uploaded under a
				// "crashLog/" key segment.
				file = new File(vbTestLog, "crashLog");
				if (file.exists()) {
					File[] files2 = file.listFiles();
					for (int i = 0; i < files2.length; i++) {
						resumableUploadCrashLog(str, files2[i].getName());
					}
				}
			}
		}
	};

	/**
	 * Shared with the upload methods; both must be non-null before r runs, which onReceive ensures
	 * before posting it.
	 */
	private static OSSService ossService;
	private static OSSBucket bucket;
	/**
	 * The app's external files directory, where compressed archives live; the raw logs sit in its
	 * "logs" child.
	 */
	static String vbTestLog = Environment.getExternalStorageDirectory() + File.separator
			+ "Android/data/com.lenovo.bracelet/files";

	/**
	 * onReceive does no work unless this is true, and it starts false.
	 */
	private boolean enable = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i(TAG, "" + intent.getAction());

		if (enable && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			L.stopNote();

			String dir = Environment.getExternalStorageDirectory() + File.separator
					+ "Android/data/com.lenovo.bracelet/files/logs";

			GZipUtils.compressFolder(dir);
			VBApp.scannerPath(new File(dir).getParent());

			File file = new File(vbTestLog);

			// Returns early when the directory is missing or holds no archive, so no network
			// check, OSS setup or upload happens.
			if (file.exists()) {
				File[] files = file.listFiles(filter);
				if (files != null && files.length != 0) {

				} else {
					L.Note(TAG, "nothing to do .");
					return;
				}
			} else {
				return;
			}

			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

				int netType = NetUtils.getNetType(context);
				Log.i(TAG, "" + NetUtils.getNetTypeString(netType));
				// Only network types 1 and 4 trigger an upload; on other types the archives stay
				// for a later screen-off.
				if (netType == 1 || netType == 4) {

					if (null == ossService) {
						ossService = OSSServiceProvider.getService();
					}

					if (null == bucket) {
						bucket = ossService.getOssBucket("vb-logs");
					}
					// A Handler created here binds to the current thread's Looper, which is the
					// main thread for a context-registered receiver; the transfers themselves run
					// in the background through the SDK.
					Handler handler = new Handler();
					handler.post(r);

				}
			}
		}
	}

	/**
	 * Creates a fresh receiver on every call, and the static field keeps only the newest one. That
	 * is the one unregisterListener removes.
	 */
	public static void registerListener(final Context mContext)

	{
		if (DEBUG)
			L.i(TAG, "registerListener");
		mScreenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public static void unregisterListener(final Context mContext)

	{
		// Android throws when the receiver is not registered; the exception is logged and ignored.
		try {
			mContext.unregisterReceiver(mScreenReceiver);
		} catch (Exception e) {
			L.e(TAG, e.getMessage() + "");

			return;
		}
	}

	/**
	 * The object key is str + "/" + fileName, read from vbTestLog/fileName, for example
	 * "prefix/a.tar.gz".
	 */
	public static void resumableUpload(String str, String fileName) {

		final String mobileDirectory = str;

		OSSFile bigfFile = ossService.getOssFile(bucket, mobileDirectory + "/" + fileName);
		Log.i(TAG, " " + bigfFile.getBucketName() + ", " + bigfFile.getObjectKey());
		try {
			Log.i(TAG, " " + vbTestLog + "/" + fileName);
			bigfFile.setUploadFilePath(vbTestLog + "/" + fileName, "raw/binary");

			bigfFile.ResumableUploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Log.i(TAG, "[onSuccess] - " + objectKey + " upload success!");
					// The local file is rebuilt from the key's last segment and deleted, so a
					// successful archive is not uploaded again, while failed ones stay for a
					// retry.
					File file = new File(vbTestLog,
							objectKey.substring(objectKey.lastIndexOf("/") + 1, objectKey.length()));
					file.delete();
					Log.i(TAG, file.getAbsolutePath() + " exists = " + file.exists());

				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.i(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());

				}
			});
		} catch (FileNotFoundException e) {
			// Raised by setUploadFilePath when the local file is absent; that file is simply
			// skipped.
			Log.i(TAG, "FileNotFoundException");
		}
	}

	/**
	 * Same flow as resumableUpload, but the key and local path both gain a crashLog segment.
	 */
	public static void resumableUploadCrashLog(String str, String fileName) {

		final String mobileDirectory = str;

		OSSFile bigfFile = ossService.getOssFile(bucket, mobileDirectory + "/crashLog/" + fileName);
		Log.i(TAG, " " + bigfFile.getBucketName() + ", " + bigfFile.getObjectKey());
		try {
			Log.i(TAG, " " + vbTestLog + "/" + fileName);
			bigfFile.setUploadFilePath(vbTestLog + "/crashLog/" + fileName, "raw/binary");

			bigfFile.ResumableUploadInBackground(new SaveCallback() {

				@Override
				public void onSuccess(String objectKey) {
					Log.i(TAG, "[onSuccess] - " + objectKey + " upload success!");
					// Deletes from the crashLog subfolder, matching the path used for the upload.
					File file = new File(vbTestLog + "/crashLog",
							objectKey.substring(objectKey.lastIndexOf("/") + 1, objectKey.length()));
					file.delete();
					Log.i(TAG, file.getAbsolutePath() + " exists = " + file.exists());

				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.i(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());

				}
			});
		} catch (FileNotFoundException e) {
			Log.i(TAG, "FileNotFoundException");
		}
	}
}
