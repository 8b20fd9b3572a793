/*
 * Installs a downloaded APK on a background thread in one of four ways chosen by installType.
 * Silent installs run pm install -r and count as successful only if the command's output ends in a
 * "Success" line; the other paths hand the file to CommonUtils helpers. The silent-install modes
 * report their outcome back through SusManager. Mode 0 posts nothing, and values outside 0 to 3 do
 * nothing at all.
 */
package com.lenovo.lps.sus.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.EventCodes;

import java.io.IOException;
import java.io.InputStream;

public class InstallThread extends Thread {


    private long affairId = -1;

    private Context context = null;

    private String filePath = null;

    /**
     * Set by every mode that reports a result; run posts SUS_SILENCEINSTALL_RESULT only when this
     * is true.
     */
    private boolean handled = false;

    private boolean installSuccess = false;

    private int installType = 0;

    public InstallThread(Context context, long affairId, String filePath, int installType) {
        this.context = context;
        this.affairId = affairId;
        this.filePath = filePath;
        this.installType = installType;

        SusLog.debug("InstallThread constructor,InstallType=" + this.installType + "; filePath=" + this.filePath + "; affairId=" + this.affairId);
    }

    /**
     * Reads the command's standard output in 256-byte chunks. After each chunk it checks whether
     * the last line of all output so far equals "Success", ignoring case; once the flag is set it
     * stays true. Any exception stops reading and returns the flag as it stands, and the stream is
     * closed in finally.
     */
    public static boolean installSilently(final String apk) {
        InputStream pmProcess = null;
        boolean succeed = false;

        SusLog.debug("pm install -r " + apk);
        try {
            pmProcess = Runtime.getRuntime().exec(new String[] { "pm", "install", "-r", apk }).getInputStream();
            byte[] buffer = new byte[256];
            StringBuilder output = new StringBuilder();
            while (true) {
                int count = pmProcess.read(buffer);
                if (-1 == count) {
                    // 到达结尾
                    break;
                }

                output.append(new String(buffer, 0, count));
                String state = output.toString().trim();
                if ("Success".equalsIgnoreCase(state.substring(state.lastIndexOf('\n') + 1).trim())) {
                    SusLog.debug("OK! cmd=pm install -r " + apk + "\n; state=" + state);
                    succeed = true;
                }
            }

        } catch (IOException e1) {
        } catch (Exception e2) {
        } finally {
            if (pmProcess != null) {
                try {
                    pmProcess.close();
                } catch (IOException e3) {
                }
            }
        }

        return succeed;
    }


    /**
     * Returns false without running pm when CommonUtils.isValidFile rejects the path.
     */
    public boolean verifyAndInstall(String apk) {
        if (!CommonUtils.isValidFile(apk)) {
            return false;
        }

        return installSilently(apk);
    }

    @Override
    public void run() {
        SusLog.debug("run InstallThread affairId=" + affairId);
        boolean havePermission = false;
        // Mode 0 only calls CommonUtils.installApk. Mode 1 installs silently only when
        // INSTALL_PACKAGES is granted. Mode 2 tries silently without a permission check and shows
        // an install notification on failure. Mode 3 checks the permission, tries silently, and
        // falls back to installApk when that fails or was not attempted.
        switch (installType) {
            case 0:
                CommonUtils.installApk(context, filePath);
                break;

            case 1:
                havePermission = (PackageManager.PERMISSION_GRANTED == context
                        .checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")) ? true
                        : false;

                handled = true;
                if (havePermission) {
                    installSuccess = verifyAndInstall(filePath);
                }
                break;

            case 2:
                handled = true;
                installSuccess = verifyAndInstall(filePath);
                if (!installSuccess) {
                    CommonUtils.showInstallNotification(context, filePath);
                }
                break;

            case 3:
                handled = true;
                havePermission = (PackageManager.PERMISSION_GRANTED == context
                        .checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")) ? true
                        : false;
                if (havePermission) {
                    installSuccess = verifyAndInstall(filePath);
                }
                if (!installSuccess) {
                    CommonUtils.installApk(context, filePath);
                }
                break;
        }

        if (handled) {
            Message msg = new Message();
            msg.what = EventCodes.getCode(EventCodes.SUS_SILENCEINSTALL_RESULT);
            // The affair id travels as a Long in obj and the outcome under
            // "bSilenceInstallSuccessFlag". SusManager.dispatchMessage turns these into
            // SUS_SILENCEINSTALL_FINISH or SUS_SILENCEINSTALL_FAIL for that affair's listener.
            msg.obj = Long.valueOf(affairId);
            msg.getData().putBoolean("bSilenceInstallSuccessFlag", installSuccess);
            SusManager.sendMessage(msg);
        }
    }
}
