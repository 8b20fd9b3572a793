/*
 * Keeps one instance per package name in a static map, created on first request. The two flags
 * live in memory only and start false in every new process.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

/**
 * Whether a check or a download of a package is running, shared in the process.
 */
public class UpdateStatus {
	private static final HashMap<String, UpdateStatus> sInstances = new HashMap<String, UpdateStatus>();

	boolean mCheckingUpdate = false;
	boolean mDownloadingUpdate = false;

	private UpdateStatus() {
	}

	/**
	 * Synchronized on the class, so two threads asking for the same new package get the same
	 * object.
	 */
	public static synchronized UpdateStatus getInstance(String package_name) {
		UpdateStatus status = sInstances.get(package_name);
		if (status == null) {
			status = new UpdateStatus();
			sInstances.put(package_name, status);
		}
		return status;
	}

	/**
	 * Every accessor is synchronized on the instance, so a flag set on one thread is seen on
	 * another.
	 */
	public synchronized void markCheckingUpdate() {
		mCheckingUpdate = true;
	}

	public synchronized void markCheckingUpdateFinished() {
		mCheckingUpdate = false;
	}

	public synchronized boolean isCheckingUpdate() {
		return mCheckingUpdate;
	}

	public synchronized void markDownloadingUpdate() {
		mDownloadingUpdate = true;
	}

	public synchronized void markDownloadingUpdateFinished() {
		mDownloadingUpdate = false;
	}

	public synchronized boolean isDownloadingUpdate() {
		return mDownloadingUpdate;
	}
}
