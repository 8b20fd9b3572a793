/*
 * Implemented by SusUpdateInspector. enableToast decides whether check results are announced by
 * toasts, and getLocalAppInfo gives the installed version that is checked against.
 */
package com.lenovo.lenovoabout.update;

/**
 * Checks the update server for a newer version of one package.
 */
public interface UpdateInspector {
	void enableToast(boolean enable);

	/**
	 * Checks in the background. A newer version is stored (UpdatePrefHelper) and then shown as a
	 * dialog when show_dialog is set, else as a notification when show_notification is set.
	 */
	void asyncCheckUpdate(boolean show_notification, boolean show_dialog);

	LocalAppInfo getLocalAppInfo();
}
