/*
 * Runnable that counts down and then hides the notification dialog. Each run lowers the static
 * countdown that the activity's listeners share and reset. At zero it dismisses the static dialog
 * and resets the count to 3. Otherwise it writes the remaining count into the dialog's prompt text
 * view and reposts itself on the activity's handler 1.5 seconds later.
 */
package com.lenovo.lps.sus.control;

import android.widget.TextView;

import com.lenovo.lps.sus.protocol.CommonUtils;

class NotificationCountdownTask
  implements Runnable
{
  final SUSNotificationActivity activity;

  NotificationCountdownTask(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    // The guard keeps the count from going below zero; from 3, successive runs give 2, 1 and then
    // 0, so the dialog closes on the third run.
    if (SUSNotificationActivity.countdown.intValue() > 0)
      SUSNotificationActivity.countdown = Integer.valueOf(-1 + SUSNotificationActivity.countdown.intValue());
    if (SUSNotificationActivity.countdown.intValue() == 0)
    {
      if (this.activity.handler != null)
        this.activity.handler.removeCallbacks(this.activity.countdownTask);
      if ((SUSNotificationActivity.dialog != null) && (this.activity.context != null) && (SUSNotificationActivity.dialog != null))
      {
        SUSNotificationActivity.dialog.dismiss();
        SUSNotificationActivity.countdown = Integer.valueOf(3);
      }
    }else{
      String countdownsStr = SUSNotificationActivity.countdown.toString();
      if ((countdownsStr != null) && (countdownsStr.length() > 0) && (SUSNotificationActivity.dialog != null) && (this.activity.context != null))
      {
        String before = CommonUtils.getStringResource(this.activity.context, "SUS_NOTIFICATION_AUTOHIDPROMPTINFO_1");
        String behind = CommonUtils.getStringResource(this.activity.context, "SUS_NOTIFICATION_AUTOHIDPROMPTINFO_2");
        if (before == null)
          before = "";
        if (behind == null)
          behind = "";
        // For a count of 2 this gives before + " 2 " + behind; a missing string resource becomes
        // empty, leaving only the number and its spaces.
        String text = before + " " + countdownsStr + " " + behind;
        TextView infoTextView = (TextView)SUSNotificationActivity.dialog.findViewById(CommonUtils.getResourceId(this.activity.context, SUSNotificationActivity.resourceType, "SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW"));
        if ((infoTextView != null) && (text != null) && (text.length() > 0))
          infoTextView.setText(text);
      }
      // Schedule the next countdown tick.
      if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      {
        // Removing before posting keeps at most one tick pending on the handler.
        this.activity.handler.removeCallbacks(this.activity.countdownTask);
        this.activity.handler.postDelayed(this.activity.countdownTask, 1500L);
      }
    }
  }
}
