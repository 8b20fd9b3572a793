/*
 * Handles cancellation of the prompt dialog by setting the SUSPromptActivity's cancelled and
 * finished flags to true, then dismissing the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class PromptCancelListener implements DialogInterface.OnCancelListener
{
  final SUSPromptActivity activity;

  PromptCancelListener(SUSPromptActivity activity)
  {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialog)
  {
    this.activity.cancelled = true;
    this.activity.finished = true;
    dialog.dismiss();
  }
}
