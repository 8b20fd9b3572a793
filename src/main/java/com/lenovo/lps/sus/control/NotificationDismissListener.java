/*
 * Handles dismissal of the notification dialog, which also follows the dismiss calls in the
 * cancel, click and confirm handlers. It logs the dialog and context, removes any pending
 * countdown tick, resets the static countdown to 3 and finishes the host activity.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.content.DialogInterface;

import com.lenovo.lps.sus.protocol.SusLog;

class NotificationDismissListener
  implements DialogInterface.OnDismissListener
{
  final SUSNotificationActivity activity;

  NotificationDismissListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void onDismiss(DialogInterface arg0)
  {
    SusLog.debug("SUSNotificationActivity popupPromptionDialog onDismiss myCustomDialog=" + SUSNotificationActivity.dialog + "; myContext=" + this.activity.context);
    if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      this.activity.handler.removeCallbacks(this.activity.countdownTask);
    SUSNotificationActivity.countdown = Integer.valueOf(3);
    if (this.activity.context != null)
      ((Activity)this.activity.context).finish();
  }
}
