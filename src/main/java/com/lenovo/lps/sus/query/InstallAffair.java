/*
 * Starts the installation of a downloaded package file for one affair and chooses how it is
 * installed. startInstall reads the instance fields filePath, installType and affairId, sets the
 * file's mode to 644, and hands off to the static installByType. installByType checks the install
 * permission, then either starts an InstallThread or calls CommonUtils.installApk. The affair is
 * always removed from SusManager before startInstall returns, whether or not an install was
 * started.
 */
package com.lenovo.lps.sus.query;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.InstallThread;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

import java.io.File;

/**
 * This class is for installing downloaded packages.
 */
public class InstallAffair {
	/**
	 * The affairId is used for store Affair's Id.
	 */
	public long affairId = -1;

	/**
	 * The filePath is used for store downloaded file's path.
	 */
	public String filePath = null;

	/**
	 * The installType is the type of installing.
	 */
	public int installType = 0;
	/**
	 * Install downloaded package.
	 *
	 * @param affairId The id of the affair that needs to be dealt with.
	 * @param file the file for installing.
	 * @param installType The installType for installing.
	 * @param isOnlySilentInstall The flag for setting only SilentInstall is required.
	 * @return the affair id, or -1 if installing can not be started.
	 */
	public static long installByType(final long affairId, final String file,
			final int installType, final boolean isOnlySilentInstall) {
		// Stays -1 for every early return, so callers can tell an install that never started from
		// one that did.
		long flag = -1;
		SusLog.debug("installPackageByInstallType reqInstallType="
				+ installType + "; affairId=" + affairId);

		// Nothing can be installed without the context stored by SusController.init, so a missing
		// context returns -1.
		final Context context = SusController.getAppContext();
		if (context == null) {
			return flag;
		}

		SusLog.debug(
				"installfile =" + file + "; IType" + installType
				+ "; isOnlySilentInstall" + isOnlySilentInstall);

		boolean hasInstallPackagePermission = false;
		// Types 1 to 4 need to know whether the install permission is granted.
		if (1 == installType
				|| 2 == installType
				|| 3 == installType
				|| 4 == installType) {
			hasInstallPackagePermission = context.checkCallingOrSelfPermission(
					"android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED;
			SusLog.debug("permissionflag =" + hasInstallPackagePermission);
		}

		// Type 1 requires the permission outright, while types 2 and 3 go on without it and only
		// log the result of the check.
		if (1 == installType) {
			if (!hasInstallPackagePermission) {
				return flag;
			}
		}

		int realInstallType = installType;
		// Type 4 falls back to type 1 with permission, else to the normal install.
		if (4 == installType) {
			if (hasInstallPackagePermission) {
				realInstallType = 1;
			} else {
				realInstallType = 0;
			}
		}

		// Every nonzero type up to 4, negatives included, runs on an InstallThread; 0 and anything
		// above 4 go to CommonUtils.installApk. For example, type 4 without the permission becomes
		// 0 and takes the second path.
		if (0 != realInstallType && realInstallType <= 4) {
			final InstallThread installThread = new InstallThread(context,
					affairId, file, realInstallType);
			installThread.start();
		} else {
			CommonUtils.installApk(context, file);
		}
		// The affair id is returned as soon as the install is handed off, not once it completes.
		return affairId;
	}

	/**
	 * When installing has finished, show the Log.
	 */
	public void onInstallFinish() {
		SusLog.debug("install finish affairId=" + affairId);
	}

	/**
	 * Start installing the downloaded file and remove the affair.
	 *
	 * @return the result of installByType, or -1 if the file is missing.
	 */
	public long startInstall() {
		long result = -1;

		SusLog.debug("install start affairId=" + affairId);
		final String filename = filePath;
		if (filename != null && filename.length() > 0) {
			SusLog.debug("install,file=" + filename);

			SusLog.debug("chmod 644,filename=" + filename);
			// The mode is applied before the existence check, so it is also tried on a path that
			// does not exist.
			CommonUtils.chmod("644", filename);

			final File twoRelay = new File(filename);
			if (twoRelay != null && twoRelay.exists()) {
				result = installByType(affairId, filename, installType, false);
			}
			// The affair is removed right after installByType returns, while an InstallThread it
			// started may still be running.
			SusManager.removeAffair(affairId);
		} else {
			SusManager.removeAffair(affairId);
		}
		return result;
	}

	/**
	 *  Get the code of installing's result.
	 *
	 *  @return the code value for result, in default, it is 0.
	 */
	public long getResultCode() {
		// Always 0; no field or state feeds into the result.
		final long ret = 0;

		return ret;
	}
}
