/*
 * Callback contract for three activity lifecycle events: create, pause and resume.
 */
package com.lenovo.lenovoabout.ui;

public interface ActivityCallback {
	void onCreate();

	void onPause();

	void onResume();
}
