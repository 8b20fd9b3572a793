/*
 * Translates DfuService broadcasts and the device-state broadcast into upgrade events, using the
 * static state held in VB10DFUManager. Progress codes reach the stored listener or finish the run.
 * Errors raise the shared failCount and, for some codes, schedule a check of where the device
 * went. The state broadcast starts the scan that leads to jumpToDFU.
 */
package com.lenovo.vb10sdk.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lenovo.vb10sdk.scan.ScanUtils;
import com.lenovo.vb10sdk.utils.LogSDK;

class DfuUpdateReceiver extends BroadcastReceiver {
    @Override
    final public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
            // -6 finishes the run as a success, -1 and -2 report connecting and ready, and 1 to 99
            // are percentages; any other code is only stored, for the failure message.
            final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
            if (VB10DFUManager.mDfuListner != null) {
                VB10DFUManager.progressCount = progress;
                if (progress == -6) {
                    VB10DFUManager.successful();
                } else if (progress == -1) {
                    VB10DFUManager.mDfuListner.onConnectimgDFU();
                } else if (progress == -2) {
                    VB10DFUManager.mDfuListner.onReadyDFU();
                } else if (progress > 0 && progress < 100) {
                    VB10DFUManager.mDfuListner.onProgram(progress);
                }
            }
        } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
            final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
            LogSDK.e(VB10DFUManager.TAG, "error  =============" + error);
            VB10DFUManager.failCount++;
            // Only codes 129 and 133 are retried, at most five times; the sixth error fails the
            // run once, and later errors are ignored.
            if (VB10DFUManager.failCount <= 5) {
                if (error == 129 || error == 133) {
                    // The check starts 2 s later, and checkIsJumpOutDFU waits 3 s more: about 5 s
                    // in all, with the receiver's thread left free.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VB10DFUManager.checkIsJumpOutDFU();
                        }
                    }, 2000);
                }
            } else {
                if (VB10DFUManager.failCount == 6) {
                    VB10DFUManager.fail("DfuBaseService.BROADCAST_ERROR , the progress or the type is " + VB10DFUManager.progressCount);
                }
            }


            // Runs for every error, whether it was retried or not.
            new Handler().postDelayed(new NotificationCancelRunnable(this),200);
        } else if ("com.vb10.bluetooth.state.nonefenda".equals(action)) {
            // Only the first state broadcast after execute starts the scan, and setting the flag
            // also disarms the 35 s timeout.
            if (!VB10DFUManager.isCutDown) {
                VB10DFUManager.isCutDown = true;
                Log.e(VB10DFUManager.TAG, "-------------------------BroadcastConsts.BROADCAST_BLUETOOTH_STATE_NONE.equals(action)----------------------------");
                ScanUtils.waitForDFU(VB10DFUManager.mContext, new DfuJumpReadyListener(this));
            }
        }
    }

}
