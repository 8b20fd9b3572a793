/*
 * Key listener for the notification dialog that always returns false, so every key event continues
 * to the dialog's default handling.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NotificationKeyListener implements DialogInterface.OnKeyListener
{
  final SUSNotificationActivity activity;

  NotificationKeyListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return false;
  }
}
