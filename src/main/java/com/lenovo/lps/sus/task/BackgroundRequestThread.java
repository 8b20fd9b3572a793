/*
 * Sends one request to the given URL on its own thread and ignores the reply; a null or empty URL
 * sends nothing.
 */
package com.lenovo.lps.sus.task;

import com.lenovo.lps.sus.protocol.CommonUtils;

public class BackgroundRequestThread extends Thread {
	
	private String url = null;
	
	public BackgroundRequestThread(String requestUrl) {
		super();
		url = requestUrl;
	}

	@Override
	public void run() {
		if (url != null && url.length() > 0) {
			CommonUtils.sendRequest(url, false, 5000);
		}
	}
}
