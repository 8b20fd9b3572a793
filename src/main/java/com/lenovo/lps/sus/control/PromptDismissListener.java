/*
 * When the prompt dialog is dismissed, finishes the activity held in SUSPromptActivity's activity
 * field; if that field is null, nothing is finished.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.content.DialogInterface;

class PromptDismissListener implements DialogInterface.OnDismissListener
{
  final SUSPromptActivity activity;

  PromptDismissListener(SUSPromptActivity activity)
  {
    this.activity = activity;
  }

  public void onDismiss(DialogInterface arg0)
  {
    if (this.activity.activity != null)
      this.activity.activity.finish();
  }
}
