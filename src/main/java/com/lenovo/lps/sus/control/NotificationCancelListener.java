/*
 * Handles cancellation of the notification dialog: it removes any pending countdown tick from the
 * activity's handler, resets the shared static countdown to 3 and dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class NotificationCancelListener implements DialogInterface.OnCancelListener
{
  final SUSNotificationActivity activity;

  NotificationCancelListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void onCancel(DialogInterface arg0)
  {
    if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      this.activity.handler.removeCallbacks(this.activity.countdownTask);
    SUSNotificationActivity.countdown = Integer.valueOf(3);
    arg0.dismiss();
  }
}
