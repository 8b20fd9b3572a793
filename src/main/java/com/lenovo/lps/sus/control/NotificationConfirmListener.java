/*
 * Confirm-button handler for the notification dialog: it stops the countdown tick, logs the
 * activity's affairId and removes that affair through SusManager, then resets the static countdown
 * to 3 and dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

import com.lenovo.lps.sus.task.SusManager;
import com.lenovo.lps.sus.protocol.SusLog;

class NotificationConfirmListener
  implements DialogInterface.OnClickListener
{
  final SUSNotificationActivity activity;

  NotificationConfirmListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int arg1)
  {
    if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      this.activity.handler.removeCallbacks(this.activity.countdownTask);
    SusLog.debug("user finishUpdateAffair id=" + this.activity.affairId);
    SusManager.removeAffair(this.activity.affairId);
    SUSNotificationActivity.countdown = Integer.valueOf(3);
    dialog.dismiss();
  }
}
