/*
 * Button handler for the notification dialog that only closes it: it removes the pending countdown
 * tick, resets the static countdown to 3 so the next countdown starts from there, and dismisses
 * the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class NotificationClickListener implements DialogInterface.OnClickListener
{
  final SUSNotificationActivity activity;

  NotificationClickListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int arg1)
  {
    if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      this.activity.handler.removeCallbacks(this.activity.countdownTask);
    SUSNotificationActivity.countdown = Integer.valueOf(3);
    dialog.dismiss();
  }
}
