/*
 * Negative-button handler for the prompt dialog: it sets the same flags as the cancel handler,
 * cancelled and finished both true, then dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class PromptNegativeListener implements DialogInterface.OnClickListener
{
  final SUSPromptActivity activity;

  PromptNegativeListener(SUSPromptActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int arg1)
  {
    this.activity.cancelled = true;
    this.activity.finished = true;
    dialog.dismiss();
  }
}
