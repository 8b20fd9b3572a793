/*
 * Holds the SDK's process-wide switches and paths as public static fields and answers state
 * questions from them. The is-methods combine these flags with SusController and SusManager state,
 * and the two thread checks scan every live thread in the process.
 */
package com.lenovo.lps.sus.query;

import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.task.DownloadThread;
import com.lenovo.lps.sus.task.InstallThread;
import com.lenovo.lps.sus.task.SusController;
import com.lenovo.lps.sus.task.SusManager;

/**
 * Process-wide settings of the SDK. The SUS and SUSSIM setters write these fields; affairs read
 * them when they are built.
 */
public final class SUSConfig {
    private SUSConfig() {
    }

    /** Listener of the affairs started through SUS and SUSSIM. */
    public static SUSListener listener = null;
    /** Listener of SDK-wide events sent with id -1 (no affair was built); none unless set. */
    public static SUSListener eventSource = null;

    /** User download folder; null means the default folder. */
    public static String downloadPath = null;
    public static long availableSize = 0L;
    public static long reservedSize = 0L;

    /**
     * Read through getInstallType, and 0 until a setter writes it.
     */
    public static int installType = 0;

    public static boolean isOnlyWLANFlag = false;
    public static boolean interactiveUpdateFlag = false;
    public static boolean ignoreUserSettings = false;
    public static boolean silentUpdateEnableFlag = false;
    public static boolean notificationProgressDisableFlag = false;
    public static boolean updateDescribeDisableFlag = false;
    public static boolean allPromptDisableFlag = false;
    public static boolean toastPromptDisableFlag = false;
    public static boolean customDefineNotificationActivityFlag = false;
    public static boolean sdkRetry2ErrorInfoActivityPromptDisableFlag = false;

    public static int getInstallType() {
        return installType;
    }

    /**
     * Installs go without the update prompt (SUS/SUSSIM.silentUpdateEnable or
     * SUS.setAllPrompt2ActivityDisableFlag).
     */
    public static boolean isSilentInstall() {
        return silentUpdateEnableFlag;
    }

    /** No toasts: the toast or all prompts are disabled. */
    public static boolean isSilentMode() {
        return toastPromptDisableFlag || allPromptDisableFlag;
    }

    public static boolean isWlanOnly() {
        return isOnlyWLANFlag;
    }

    public static boolean isSdkEnabled() {
        // Both conditions must hold: the SDK reports ready and the user has not disabled it.
        return SusController.isSDKReady() && !SusController.isSDKDisableByUser();
    }

    public static boolean isSingleInstanceRunning() {
        return SusManager.hasSingleInstanceAffair();
    }

    public static boolean isDownloading() {
        return hasLiveThread(DownloadThread.class);
    }

    public static boolean isInstalling() {
        return hasLiveThread(InstallThread.class);
    }

    private static boolean hasLiveThread(Class<?> type) {
        // getAllStackTraces takes a snapshot of every live thread with its stack, so each call
        // costs time in proportion to the thread count. isInstance also matches subclasses of the
        // given class.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The isAlive check drops threads that ended after the snapshot was taken.
            if (type.isInstance(thread) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
