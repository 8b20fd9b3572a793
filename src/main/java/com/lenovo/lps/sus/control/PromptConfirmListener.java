/*
 * Confirm handler for the prompt dialog: it sets finished to true and cancelled to false, unlike
 * the cancel and negative handlers, then dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class PromptConfirmListener implements DialogInterface.OnClickListener
{
  final SUSPromptActivity activity;

  PromptConfirmListener(SUSPromptActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int arg1)
  {
    this.activity.cancelled = false;
    this.activity.finished = true;
    dialog.dismiss();
  }
}
