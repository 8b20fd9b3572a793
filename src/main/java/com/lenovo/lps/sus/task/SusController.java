/*
 * Static entry point that holds the SDK's shared state and gates the creation of update affairs.
 * init must run first: it stores the application context (or a custom activity context),
 * initializes the device id, app info, prompt and manager helpers, and reads optional property
 * files that toggle the test, debug, patch and disable flags. createAffair calls init on first use
 * and then checks readiness, the user disable flag, single-instance and maximum affair counts, and
 * network, WLAN and pending state before building an UpdateAffair. All fields are static, so every
 * caller in the process shares one configuration.
 */
package com.lenovo.lps.sus.task;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.SUSSetting;
import com.lenovo.lps.sus.query.AffairConfig;
import com.lenovo.lps.sus.query.AppInfo;
import com.lenovo.lps.sus.query.AppInfo2;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.query.UpdateAffair;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.DeviceIdProvider;
import com.lenovo.lps.sus.protocol.SusLog;

import java.io.File;
import java.util.Properties;

/**
 * The class is the SUS controller.
 * It defines the controllers for setting SUS module.
 */
public final class SusController {

	/**
	 * The TRUE_VALUE is the String format of boolean type with true value.
	 */
	static final String TRUE_VALUE = "true";

	/**
	 * The FALSE_VALUE is the String format of boolean type with false value.
	 */
	static final String FALSE_VALUE = "false";

	/**
	 * Get and set the NotificationManager for show Notification Message.
	 */
	private static NotificationManager notificationManager = null;

	/**
	 * The appContext is the application context for set/get value.
	 */
	private static Context appContext = null;

	/**
	 * The sdkDisabledByUser is to establish if user want to close the SUS SDK service.
	 */
	private static boolean sdkDisabledByUser = false;

	/**
	 * The sdkInitialized is to establish if SUS SDK is initialized.
	 */
	private static boolean sdkInitialized = false;

	/**
	 * The initFailed is used to deal with failure about initializing the SUS SDK.
	 */
	private static boolean initFailed = false;

	/**
	 * The sdkUnavailable is used to deal with failure about initializing the SUS SDK.
	 */
	private static boolean sdkUnavailable = false;

	/**
	 * The maxAffairNum refer to the max number of Affairs.
	 */
	private static int maxAffairNum = 1;

	/**
	 * The custActivityContextEnabled indicate that context for initializing SUS SDK is specified only in Activity.
	 */
	private static boolean custActivityContextEnabled = false;

	/**
	 * The custActivityContext is used as the SDK context
	 * in case of custActivityContextEnabled is true.
	 */
	private static Context custActivityContext = null;

	/**
	 * The checkNetworkMode indicate the service of checking Network.
	 */
	private static int checkNetworkMode = 0;

	/**
	 * The checkNetworkFlag indicate the flag for checking Network.
	 */
	private static boolean checkNetworkFlag = false;

	/**
	 * Only 1 and 2 are valid modes for setCheckNetworkMode, which stores 0 to mark an invalid
	 * mode.
	 */
	private static final int CHECK_NETWORK_MODE_OFF = 1;
	private static final int CHECK_NETWORK_MODE_ON = 2;
	private SusController() {
	}

	/**
	 * Get NotificationManager.
	 * If NotificationManager has not been initialised, then NotificationManager
	 * will get the SystemService for notification.
	 *
	 * @return the NotificationManager.
	 */
	public static NotificationManager getNotificationManager() {
		// Created on first use and cached. Before init has stored a context this returns null, and
		// the lookup is tried again on the next call.
		if (notificationManager == null && appContext != null) {
			notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	/**
	 * This method is used to create the {@link UpdateAffair}. If SUS SDK is not initialized,
	 * The method will call init() to initialize SUS first if the parameter context is valid.
	 * Then use the multi parameters to establish the {@link UpdateAffair} task.
	 *
	 * @param context the context is the Activity Object.
	 * @param listener the listener is used to determine some actions according to the result of updating.
	 * @param config the config is AffairConfig object.
	 * @return the instance of UpdateAffair.
	 */
	public static UpdateAffair createAffair(final Context context,
			final SUSListener listener, final AffairConfig config) {
		UpdateAffair susObj = null;
		// A null context or config returns null without notifying any listener, unlike the network
		// checks below.
		if (context == null || config == null) {
			SusLog.debug("invalid params=" + config);
			return susObj;
		}
		// Initialize SUS first
		if (!isSDKInitialized()) {
			// init sets sdkInitialized even when it fails, so it runs only once here. After a
			// failed init, isSDKReady stays false and every later call returns null at the next
			// check.
			init(context);
		}

		if (!isSDKReady()) {
			SusLog.debug("SDKReadyFlag=" + isSDKReady());
			return susObj;
		}
		// If the SDK is disabled by the user, return susObj directly.
		if (isSDKDisableByUser()) {
			SusLog.debug("abort! bSDKDisableByUserFlag="
					+ isSDKDisableByUser());
			return susObj;
		}

		// If the affair requires a single instance
		// and a single instance affair is already running.
		if (config.singleInstance && SusManager.hasSingleInstanceAffair()) {
			SusLog.debug("SingleInstanceAffairNum=1");
			return susObj;
		}

		// Check if the affair number reach the max value.
		if (SusManager.countAffairs() >= getAffairMaxNum()) {
			SusLog.debug("AffairsNum>=MaxNum");
			return susObj;
		}

		// Set the affair id of the config if it is not set yet.
		if (0 >= config.affairId) {
			config.affairId = CommonUtils.getCurrentTime(); // Set the start time of this querying process.
		}
		long startTime = config.affairId;
		// Each failing check shows a prompt through UpdatePrompts, sends an event with id -1 to
		// SusManager's listeners, and returns null. The checks run in the order network, WLAN,
		// pending, so only the first failure is reported.
		if (config.checkNetwork && !AppInfo2.isNetworkConnected(context)) { // Network is required but unavailable.
			UpdatePrompts.notifyNetworkUnavailable(startTime, listener, false, config.notifyByMessage);
			SusManager.notifyListener(-1, SUSConfig.eventSource,
					EventType.SUS_FAIL_NETWORKUNAVAILABLE,
					"Network unavailable!", null);
			return susObj;
		}

		// The WLAN check applies only when the config asks for it and SUSConfig is in WLAN-only
		// mode.
		if (config.checkWlan && SUSConfig.isWlanOnly()
				&& !AppInfo2.isWlanConnected(context)) {
			UpdatePrompts.notifyNoWlan(startTime, listener, false, config.notifyByMessage);
			SusManager.notifyListener(-1, SUSConfig.eventSource,
					EventType.SUS_FAIL_NOWLANCONNECTED,
					"Please open the WLAN!", null);
			return susObj;
		}

		// If the pending check is requested and the manager reports a pending state,
		// notify the pending message.
		if (config.checkPending && SusManager.isPending(false)) {
			UpdatePrompts.notifyPending(startTime, listener, false, config.notifyByMessage);
			SusManager.notifyListener(-1, SUSConfig.eventSource,
					EventType.SUS_WARNING_PENDING,
					"Update pengding!", null);
			return susObj;
		}

		susObj = new UpdateAffair(listener, config);
		return susObj;
	}

	/**
	 * Set the LogLevel using new Log.
	 *
	 * @param level the logLevel for logging.
	 */
	public static void setLogLevel(final int level) {
		CommonUtils.setLogLevel(level);
	}

	/**
	 * Set the checkNetworkMode and checkNetworkFlag.
	 *
	 * @param mode the mode to set for the CheckNetworkMode.
	 * @param flag the flag to set for the CheckNetworkFlag.
	 */
	public static void setCheckNetworkMode(final int mode, final boolean flag) {
		// Any mode outside 1 and 2 stores mode 0 and clears the flag, whatever flag was passed;
		// for example (3, true) leaves mode 0 and flag false.
		if (mode < CHECK_NETWORK_MODE_OFF || mode > CHECK_NETWORK_MODE_ON) {
			checkNetworkMode = 0; // 0 - invalid
			checkNetworkFlag = false;
		} else {
			checkNetworkMode = mode;
			checkNetworkFlag = flag;
		}
		SusLog.debug("CheckNetworkMode mode=" + mode + "; flag=" + flag);
	}

	/**
	 * Initiate the SUS SDK. Initiate all parameters for this affair.
	 *
	 * @param context the context is the Activity Object.
	 */
	public static void init(final Context context) {
		SusLog.debug("SUS SDK version=2.1.0");

		// With a custom activity context enabled, the context argument is ignored and
		// custActivityContext is used as stored, even if it is null.
		if (isCustActivityContextEnabled()) { //如果允许自定义的activity context，则只使用自定就的activity context
			appContext = custActivityContext;
			SusLog.debug("context=" + context);
		}
		else {
			// A null context keeps any earlier appContext, so a repeated init with null still
			// works from the previous context.
			if (null != context) {
				appContext = context.getApplicationContext();
			}
			SusLog.debug("AppContext=" + appContext);
		}

		if (null != appContext) {
			initFailed = false;
			// Failures in these helper inits are swallowed; only the result of SusManager.init
			// decides initFailed.
			try {

				DeviceIdProvider.init(appContext);
				AppInfo.init(appContext);
				UpdatePrompts.setContext(appContext);
				AppInfo2.init(appContext);
			} catch (final Exception e) {
				// Ignore any exception.
			}
			initFailed = !SusManager.init(appContext);
		} else {
			initFailed = true;
		}

		// sdkUnavailable is set here and nothing in this class clears it, so once init fails
		// isSDKReady stays false even after a later successful init.
		if (initFailed) { // After initiate the SUS, whether this SDK is unavailable.
			sdkUnavailable = true;
		}
		// Here check the setting of the config file
		try {
			final boolean mounted = Environment.getExternalStorageState()
					.equals(
							android.os.Environment.MEDIA_MOUNTED);
			// Config files are read only while external storage is mounted, even though both paths
			// lie under the app's files directory.
			if (mounted) {
				final File sdDir = appContext.getFilesDir();// 获取应用私有存储
				// 的目录对象
				String sdLongPathName = sdDir.getParent();
				// Rejoining parent and name gives the files directory's own path, for example
				// parent P and name files give P/files.
				sdLongPathName = sdLongPathName + "/"
						+ sdDir.getName();
				final String configFileName1 = sdLongPathName + "/"
						+ "sussdk2.0_configfile.dat";
				// The file in the files directory is applied first and the per-package file
				// second, so a key present in both takes the second file's value.
				applyConfigFile(context, configFileName1);
				//应用程序目录下的文件优先使用
				final String configFileName2 = sdLongPathName
						+ "/" + appContext.getPackageName() + "/"
						+ "sussdk2.0_configfile.dat";
				applyConfigFile(context, configFileName2);
			}
		} catch (final Exception e) {
			// Ignore any exception.
		}

		// Set the flag of SUS SDK initialization.
		sdkInitialized = true;
	}

	private static void applyConfigFile(final Context context,
			final String fileName) {
		// When no properties are loaded, the method returns without changing any setting.
		final Properties properties = CommonUtils.loadProperties(context, fileName);
		if (null == properties) {
			return;
		}

		String testModeValue = null;
		String debugModeValue = null;
		String patchUpdateValue = null;
		String sdkDisableValue = null;
		testModeValue = (String) properties
				.get("testModeEnableFlag");
		debugModeValue = (String) properties
				.get("debugModeEnableFlag");
		patchUpdateValue = (String) properties
				.get("patchUpdateEnableFlag");
		sdkDisableValue = (String) properties
				.get("SUSSDKDisableFlag");
		SusLog.debug("executeSUSConfigFileSetting entry, fileName="
				+ fileName);

		// Each flag changes only on a case-insensitive true or false. A missing key or any other
		// text leaves the current setting in place.
		if (TRUE_VALUE.equalsIgnoreCase(testModeValue)) {
			CommonUtils.setTestMode(true);
		} else if (FALSE_VALUE.equalsIgnoreCase(testModeValue)) {
			CommonUtils.setTestMode(false);
		}
		if (TRUE_VALUE.equalsIgnoreCase(debugModeValue)) {
			SUSSetting.setDebugModeFlag(true);
		} else if (FALSE_VALUE.equalsIgnoreCase(debugModeValue)) {
			SUSSetting.setDebugModeFlag(false);
		}
		if (TRUE_VALUE.equalsIgnoreCase(patchUpdateValue)) {
			SUSSetting.setPatchUpdateEnableFlag(true);
		} else if (FALSE_VALUE.equalsIgnoreCase(patchUpdateValue)) {
			SUSSetting.setPatchUpdateEnableFlag(false);
		}
		if (TRUE_VALUE.equalsIgnoreCase(sdkDisableValue)) {
			SUSSetting.setSDKDisableFlag(true);
		} else if (FALSE_VALUE.equalsIgnoreCase(sdkDisableValue)) {
			SUSSetting.setSDKDisableFlag(false);
		}

		SusLog.debug("executeSUSConfigFileSetting exit, fileName="
				+ fileName);
	}

	/**
	 * Set the flag for log.
	 *
	 * @param flag the flag to set for whether refer to log.
	 */
	public static void setLogEnabled(final boolean flag) {
		SusLog.setDebugEnabled(flag);
	}

	/**
	 * Set the flag for activity context and the value of activity context.
	 *
	 * @param flag the flag to set for whether refer to Activity context.
	 * @param context the context will be reset if flag is true.
	 */
	public static void setCustActivityContext(final boolean flag,
			final Context context) {
		// The stored context is used only by the next init; turning the flag off also drops the
		// stored context.
		custActivityContextEnabled = flag;
		if (custActivityContextEnabled) {
			custActivityContext = context;
		} else {
			custActivityContext = null;
		}

		SusLog.debug("isCustDefActivityContextEnableFlag="
				+ custActivityContextEnabled + "; context="
				+ custActivityContext);
	}

	/**
	 * When quit the SUS SDK, release the resources and finish all affairs.
	 */
	public static void release() {
		// CommonUtils is reset before the affairs are finished, and DeviceIdProvider is released
		// last. sdkInitialized stays set, so createAffair will not call init again afterwards.
		CommonUtils.reset();
		SusManager.finishAllAffairs();
		DeviceIdProvider.release();
	}

	/**
	 * Set the maxAffairNum.
	 *
	 * @param maxNum the number of max Affair Running at one time.
	 */
	public static void setAffairMaxNum(final int maxNum) {
		// The accepted range is 1 to 199: 0 and 200 both store 1, while 5 is kept.
		if (maxNum < 1 || maxNum >= 200) {
			maxAffairNum = 1; // default value
		} else {
			maxAffairNum = maxNum;
		}
		SusLog.debug("updateAffairConMaxNum=" + maxAffairNum);
	}

	/**
	 * Set the sdkDisabledByUser.
	 *
	 * @param isDisable the flag to set sdkDisabledByUser.
	 */
	public static void setSDKDisableByUser(final boolean isDisable) {
		// createAffair checks this on every call, so a change applies to the next request.
		sdkDisabledByUser = isDisable;
		SusLog.debug("isSDKDisableByUserFlag=" + sdkDisabledByUser);
	}

	/**
	 * Finish all single instance affairs running.
	 */
	public static void finishAllSingleInstanceAffair() {
		SusLog.debug("SUSController finishAllSingleInstanceAffair entry");
		// Uses the same reset and release steps as release(), but finishes only single-instance
		// affairs.
		CommonUtils.reset();
		SusManager.finishSingleInstanceAffairs();
		DeviceIdProvider.release();
	}

	/**
	 * Get the current flag for CheckNetworkFlag.
	 *
	 * @return  the current flag for CheckNetworkFlag.
	 */
	public static boolean getCheckNetworkFlag() {
		return checkNetworkFlag;
	}

	/**
	 * Get the current mode for CheckNetworkMode.
	 *
	 * @return  the current mode for CheckNetworkMode.
	 */
	public static int getCheckNetworkMode() {
		return checkNetworkMode;
	}

	/**
	 * Get Context of SUS SDK.
	 *
	 * @return  the current context in SUS SDK.
	 */
	public static Context getAppContext() {
		// Null until init has run with a usable context; InstallAffair.installByType returns -1
		// while it is null.
		return appContext;
	}

	/**
	 * Get the current flag for custActivityContextEnabled.
	 *
	 * @return  true if custActivityContextEnabled is required.
	 */
	public static boolean isCustActivityContextEnabled() {
		return custActivityContextEnabled;
	}

	/**
	 * Get the current status for sdkDisabledByUser.
	 *
	 * @return true if sdkDisabledByUser is required.
	 */
	public static boolean isSDKDisableByUser() {
		return sdkDisabledByUser;
	}

	/**
	 * Get the current status of the number for Affair when running at one time.
	 *
	 * @return  the number of max Affair Running at one time.
	 */
	public static int getAffairMaxNum() {
		return maxAffairNum;
	}

	/**
	 * Get the current flag for sdkInitialized.
	 *
	 * @return true if sdkInitialized is required.
	 */
	public static boolean isSDKInitialized() {
		return sdkInitialized;
	}

	/**
	 * Get the current status for SDK.
	 *
	 * @return true if SDK is ready.
	 */
	public static boolean isSDKReady() {
		// Ready only when init has run, SusManager.init succeeded, and the SDK has never been
		// marked unavailable.
		return sdkInitialized && !initFailed && !sdkUnavailable;
	}
}
