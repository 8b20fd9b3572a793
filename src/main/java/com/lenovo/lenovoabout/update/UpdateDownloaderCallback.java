/*
 * Listener for one download, from its start through its progress to the finished file.
 */
package com.lenovo.lenovoabout.update;

import java.io.File;

/**
 * Progress of one update download; onComplete(null) means it failed.
 */
public interface UpdateDownloaderCallback {
	void onStart();

	/**
	 * @param rate percent done, 0 to 100
	 */
	void onProgress(int rate, long fileSize);

	void onComplete(File downloaded);
}
