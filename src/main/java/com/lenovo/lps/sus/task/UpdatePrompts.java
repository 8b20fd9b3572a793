/*
 * Static helpers that show update UI and report outcomes. They launch the prompt activity with the
 * version details, show string resources as toasts, and pass network and pending states to
 * listeners through SusManager. setContext must be called before startUpdatePrompt, which uses the
 * stored context without checking it; showUpdatePrompt does check it. Some helpers start an update
 * only when the SDK is enabled and no update, download, install or single-instance run is active,
 * and they cancel any pending update first.
 */
package com.lenovo.lps.sus.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.control.SUSPromptActivity;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.PatchTask;
import com.lenovo.lps.sus.query.SUSConfig;

import java.net.URLEncoder;

public final class UpdatePrompts {

	// Context for start activity
	private static Context context = null;

	private UpdatePrompts(){}
	
	public static void startUpdatePrompt(long affairId, int usersettings, String versioninfo, int newversioncode, String description, boolean ifshowCheckBox) {
		Intent intent = new Intent();
		intent.setClass(context, SUSPromptActivity.class);
		intent.putExtra("actiontype", "UPDATEPROMPT");//提示类型
		intent.putExtra("versioninfo", versioninfo);//提升提示的版本信息
		intent.putExtra("showUserSettingsEnable", ifshowCheckBox);
		intent.putExtra("UpdateAffairId", affairId);
		intent.putExtra("usersettings", usersettings);
		intent.putExtra("newversioncode", newversioncode);
		// An empty description is left out, so the activity receives no UPDATE_DESC extra.
		if (description != null && description.length() > 0) {
			intent.putExtra("UPDATE_DESC", description);
		}
		// Required when starting an activity from a context that is not an activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts with the first argument true; notifyPending uses the same gate but passes false.
	 */
	public static void startUpdateIfAllowed(long affairId)  {
		if ((!CommonUtils.isUpdateInProgress()) && (SUSConfig.isSdkEnabled()) && (!SUSConfig.isSingleInstanceRunning())
				&& (!SUSConfig.isDownloading()) && (!SUSConfig.isInstalling())) {
			CommonUtils.cancelPending();
			CommonUtils.startUpdate(true, affairId);
		}
	}

	public static void showToast(String name) {
		// Uses the controller's application context, not the one given to setContext. All toasts
		// are suppressed while the SDK is disabled, silent, downloading or installing.
		Context appContext = SusController.getAppContext();
		if ((!SUSConfig.isSdkEnabled()) || (SUSConfig.isSilentMode()) 
				|| (SUSConfig.isInstalling()) || (SUSConfig.isDownloading()) 
				|| (appContext == null) || (name == null)) {
			//if the SDK is disabled, all the toast should be disabled
			return;  
		}
		
		// name is looked up as a string resource; a null or empty result shows nothing.
		String message = CommonUtils.getStringResource(appContext, name);
		if (message != null && message.length() > 0) {
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * useAffairListener chooses the listener registered for the affair over the one passed in; the
	 * toast does not depend on which one is notified.
	 */
	public static void notifyNoWlan(long affairId, SUSListener listener, boolean useAffairListener, boolean showPrompt) {
		SusLog.debug("Please open the WLAN!");
		
		if (showPrompt)
			showToast("SUS_MSG_FAIL_NOWLANCONNECTED");
			
		if (useAffairListener)
			SusManager.notifyAffairListener(affairId, EventType.SUS_FAIL_NOWLANCONNECTED, "Please open the WLAN!", null);
		else
			SusManager.notifyListener(affairId, listener, EventType.SUS_FAIL_NOWLANCONNECTED, "Please open the WLAN!", null);
	}

	public static void notifyNetworkUnavailable(long affairId, SUSListener listener, boolean useAffairListener, boolean showPrompt) {
		SusLog.debug("Network unavailable!");
		
		if (showPrompt)
			showToast("SUS_MSG_FAIL_NETWORKUNAVAILABLE");
		if (useAffairListener)
			SusManager.notifyAffairListener(affairId, EventType.SUS_FAIL_NETWORKUNAVAILABLE, "Network unavailable!", null);
		else
			SusManager.notifyListener(affairId, listener, EventType.SUS_FAIL_NETWORKUNAVAILABLE, "Network unavailable!", null);
	}

	
	/**
	 * Unlike the other notifiers, this one may also restart the update, when restartUpdate is set
	 * and the same gate as startUpdateIfAllowed passes. The listeners hear of the pending state
	 * either way.
	 */
	public static void notifyPending(long affairId, SUSListener listener, boolean useAffairListener, boolean restartUpdate) {
		SusLog.debug("Update pengding!");

		if ((restartUpdate) && (!CommonUtils.isUpdateInProgress()) && (SUSConfig.isSdkEnabled()) 
				&& (!SUSConfig.isSingleInstanceRunning()) && (!SUSConfig.isDownloading()) && (!SUSConfig.isInstalling())) {
			CommonUtils.cancelPending();
			CommonUtils.startUpdate(false, affairId);
		}
		
		if (useAffairListener)
			SusManager.notifyAffairListener(affairId, EventType.SUS_WARNING_PENDING, "Update pengding!", null);
		else
			SusManager.notifyListener(affairId, listener, EventType.SUS_WARNING_PENDING, "Update pengding!", null);
	}

	public static void showPendingWarning() {
		SusLog.debug("Update pengding!");
		showToast("SUS_MSG_WARNING_PENDING");
	}

	public static void setContext(Context appContext) {
		context = appContext;
	}

	public static void showUpdatePrompt(PatchTask patchTask, int userSettings, boolean showUserSettings) {
		if (context != null && patchTask != null) {
			String update_desc = patchTask.description;//升级描述 
			// Falls back to the version code when no version name is set.
			String vername = String.valueOf(patchTask.versionCode);//升级的版本名
			if (patchTask.versionName != null && patchTask.versionName.length() > 0) {
				vername = patchTask.versionName;
			}
			// Three lines: the name label with the version, the size label with the formatted
			// size, then the WLAN note.
			String versioninfo = CommonUtils.getStringResource(context, "SUS_UPDATEVERPROMPT_VERNAME") + vername + "\n"
							+ CommonUtils.getStringResource(context, "SUS_UPDATEVERPROMPT_VERSIZE")
							+ CommonUtils.formatSize(Long.valueOf(patchTask.fileSize).longValue()) 
							+ "\n" + CommonUtils.getStringResource(context, "SUS_UPDATESIZEPROMPT_WLAN");
			
			// The literal "No" counts as no description.
			if (update_desc != null && "No".equals(update_desc))
				update_desc = null;
			if (update_desc != null && update_desc.length() > 0) {
				// The description gets a title prefix and is URL-encoded only when the title
				// resource is non-empty; title Desc and text Fix bug become Desc%0AFix+bug.
				// Otherwise it is passed on unencoded.
				String descTitle = CommonUtils.getStringResource(context, "SUS_UPDATEDESC");//将版本描述格式化
				if (descTitle != null && descTitle.length() > 0)
					update_desc = URLEncoder.encode(descTitle + "\n" + update_desc);
			}
			startUpdatePrompt(patchTask.affairId, userSettings, versioninfo, Integer.valueOf(patchTask.versionCode).intValue(), update_desc, showUserSettings);
		}
	}
}
