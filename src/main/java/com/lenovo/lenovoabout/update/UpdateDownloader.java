/*
 * Starts a download of the given update and reports its progress to itself.
 */
package com.lenovo.lenovoabout.update;

import com.lenovo.lenovoabout.utils.UpdateInfo;

public interface UpdateDownloader extends UpdateDownloaderCallback {
	void start(UpdateInfo new_update_info);
}
