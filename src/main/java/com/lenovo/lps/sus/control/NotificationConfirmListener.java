package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

import com.lenovo.lps.sus.manager.UpdateManager;
import com.lenovo.lps.sus.utils.SUSLogger;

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
    // Stop the pending tick first so the countdown cannot dismiss or relabel the dialog while the
    // affair is being finished.
    if ((this.activity.handler != null) && (this.activity.countdownTask != null))
      this.activity.handler.removeCallbacks(this.activity.countdownTask);
    SUSLogger.log("user finishUpdateAffair id=" + this.activity.affairId);
    UpdateManager.finishUpdateAffair(this.activity.affairId);
    SUSNotificationActivity.countdown = Integer.valueOf(3);
    dialog.dismiss();
  }
}
